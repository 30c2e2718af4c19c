/*
 * Shows a list of berita items fetched from the server's getNews.php endpoint in a RecyclerView.
 * onCreate builds the shared beritaList, its adapter and the layout manager, shows the progress
 * bar, and then calls getNewsOnline. That method queues a Volley GET. On success, each element of
 * the response's "berita" array becomes a berita object appended to beritaList. Either callback
 * then runs setUpDisplay, which attaches the adapter and hides the progress bar; the error
 * callback also shows a toast.
 */
package me.pellatia.studio.tebak.lagu;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.List;

import me.pellatia.studio.tebak.lagu.adapter.beritaAdapter;
import me.pellatia.studio.tebak.lagu.kelas.berita;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsActivity extends AppCompatActivity {
    Context appContext;
    DataManager dataManager;
    ProgressBar loadingProgress;
    TextView header;

    private RecyclerView beritaRv;
    List<berita> beritaList;
    beritaAdapter adapter;

    LinearLayoutManager layoutManager;

    private void getNewsOnline(){
        // Marks any cached copy of this URL as fully expired, so a stale earlier response is not
        // served in place of a fresh one.
        AppController.getInstance().getRequestQueue().getCache().invalidate(DataManager.url + "getNews.php", true);
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, DataManager.url + "getNews.php", null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("ContentValues", response.toString());
                        try {
                            JSONArray jsonArray = response.getJSONArray("berita");

                            // If a JSONException occurs partway through, the items already
                            // appended stay in the list and the remaining elements are skipped.
                            for(int i = 0; i<jsonArray.length(); i++){
                                JSONObject obj = (JSONObject) jsonArray.get(i);
                                String newsTitle = obj.getString("newsTitle");
                                String newsDesc = obj.getString("newsDesc");
                                String newsImgUri = obj.getString("newsImgUri");
                                String newsDate = obj.getString("newsDate");
                                // The constructor takes the date second and the description third,
                                // which is not the order in which the fields are read.
                                berita newBerita = new berita(newsTitle, newsDate, newsDesc, newsImgUri);
                                beritaList.add(newBerita);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // This runs after the catch, so the progress bar is hidden even when
                        // parsing fails. The error path hides it too.
                        setUpDisplay();
                        // Items were appended after the adapter was created in onCreate, so the
                        // RecyclerView must be told the data changed before it shows them.
                        adapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("ContentValues", "Error getcategories: " + error.getMessage());
                setUpDisplay();
                // Uses the application context stored in onCreate rather than the listener's own
                // object.
                Toast.makeText(appContext, R.string.noinetconnectionmsg, Toast.LENGTH_LONG).show();
            }
        }

        );

        // Menambahkan data requestbaru ke belakang antrian
        req.setShouldCache(false);
        // Shouldn't-cache plus the invalidate above means every call goes to the network.
        AppController.getInstance().addToRequestQueue(req);
    }

    /**
     * Shared by both callbacks, so the list is attached and the spinner hidden whether the request
     * succeeds or fails.
     */
    private void setUpDisplay(){
        beritaRv.setLayoutManager(layoutManager);
        beritaRv.setItemAnimator(new DefaultItemAnimator());
        beritaRv.setAdapter(adapter);
        loadingProgress.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        // The list and adapter must exist before getNewsOnline runs, because the response callback
        // appends to and notifies them.
        beritaList = new ArrayList<>();
        adapter = new beritaAdapter(beritaList, this);
        dataManager = new DataManager(this);
        appContext = getApplicationContext();
        loadingProgress = findViewById(R.id.activitynews_pg_loadberita);
        loadingProgress.setVisibility(View.VISIBLE);
        header = findViewById(R.id.activitynews_tv_header);

        beritaRv = findViewById(R.id.activitynews_rv_berita);
        beritaRv.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        // Reverse layout puts item 0 at the bottom, and stack-from-end starts the view at that
        // end, so the last array element shows at the top.
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
        beritaRv.setLayoutManager(layoutManager);

        getNewsOnline();
        
    }

    /**
     * Only calls the superclass; all loading happens in onCreate.
     */
    @Override
    protected void onStart() {
        super.onStart();

    }
}
