/*
 * Shows a list of news items, one row per entry, using the news holder layout. Each row shows the
 * title, description and date as text, loads the image through Glide, and has a share button that
 * sends the description as plain text through a system chooser. The list given to the constructor
 * is kept by reference and never copied, so it must be non-null, and changes to it appear only
 * after the adapter is notified.
 */
package me.pellatia.studio.tebak.lagu.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.List;

import me.pellatia.studio.tebak.lagu.DataManager;
import me.pellatia.studio.tebak.lagu.R;
import me.pellatia.studio.tebak.lagu.kelas.berita;

public class beritaAdapter extends RecyclerView.Adapter<beritaAdapter.MyViewHolder> {
    private  String TAG = "newsadapter";
    /**
     * Both getItemCount and onBindViewHolder read this list directly, so every bound position must
     * be a valid index into it.
     */
    private List<berita> listBerita;
    private Context mContext;
    private DataManager dataManager;

    public beritaAdapter(List<berita> listBerita, Context mContext) {
        this.listBerita = listBerita;
        this.mContext = mContext;
    }

    @Override
    public int getItemCount() {
        return  listBerita.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the position itself, so every row reports its own view type; onCreateViewHolder
        // ignores the type and always inflates the same layout.
        return position;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_holder_news, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        final berita newsItem = listBerita.get(position);

        holder.newsTitleTxt.setText(newsItem.getNewsTitle());
        holder.newsDescTxt.setText(newsItem.getNewsDesc());
        holder.newsDateTxt.setText(newsItem.getNewsDate());
        // Strips every double-quote character from the stored image URI before loading, so a value
        // stored with surrounding quotes still loads.
        String imgUrl = newsItem.getNewsImgUri().replace("\"","");
        // The thumbnail(0.5f) call first shows the same image at half resolution, then cross-fades
        // to the full one. ALL caches both the fetched source and the resized result on disk, so
        // scrolling back does not refetch.
        Glide.with(mContext)
                .load(imgUrl)
                .thumbnail(0.5f)
                .transition(DrawableTransitionOptions.withCrossFade())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.newsImg);
        // The listener captures this row's final newsItem, and each rebind replaces it, so a
        // recycled holder always shares the item it currently shows.
        holder.shareBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, newsItem.getNewsDesc() + " Unduh di : https://play.google.com/store/apps/details?id=me.pellatia.studio.tebak.lagu");
                // Uses the clicked view's context rather than mContext, so the chooser starts from
                // whatever context the row belongs to.
                v.getContext().startActivity(Intent.createChooser(sendIntent, "Share"));

            }
        });
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView newsTitleTxt,newsDescTxt,newsDateTxt;
        public ImageView newsImg;
        public TextView shareBtn;
        public LinearLayout newsRow;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            newsTitleTxt = itemView.findViewById(R.id.newsholder_tv_newsTitle);
            newsDescTxt = itemView.findViewById(R.id.newsholder_tv_newsdesc);
            newsDateTxt = itemView.findViewById(R.id.newsholder_tv_dtenews);
            newsImg = itemView.findViewById(R.id.newsholder_imgv_imgnews);
            shareBtn = itemView.findViewById(R.id.newsholder_rbtv_shareBtn);
        }
    }

}
