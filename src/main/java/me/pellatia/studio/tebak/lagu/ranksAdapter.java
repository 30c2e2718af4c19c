/*
 * Binds the ranking list to RecyclerView rows, showing each player's position, name, score and
 * profile picture, and tints the signed-in player's row. It keeps the list passed in rather than a
 * copy, so the activity appends to that list and calls notifyDataSetChanged to refresh the rows.
 */
package me.pellatia.studio.tebak.lagu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.List;

import me.pellatia.studio.tebak.lagu.kelas.ranks;

public class ranksAdapter extends RecyclerView.Adapter<ranksAdapter.MyViewHolder>{
    private String TAG = "ranksAdapter";
    private Context mContext;
    private List<ranks> ranksList;
    private DataManager datamanager;
    private HashMap<String, String> user;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView ranksNumb, playerName, playerScore;
        public CircleImageView playerImg;
        public LinearLayout playerRow;

        public MyViewHolder(View view) {
            super(view);
            ranksNumb = view.findViewById(R.id.userranks_tv_peringkat);
            playerName = view.findViewById(R.id.userranks_tv_username);
            playerScore = view.findViewById(R.id.userranks_tv_score);
            playerImg = view.findViewById(R.id.userranks_civ_playerpp);
            playerRow = view.findViewById(R.id.userranks_layout_playout);
        }
    }


    /**
     * Reads the signed-in user's details once here, so the highlight in onBindViewHolder compares
     * against that snapshot.
     */
    public ranksAdapter(List<ranks> ranksList, Context mContext) {
        this.ranksList = ranksList;
        this.mContext = mContext;
        datamanager = new DataManager(this.mContext);
        this.user = datamanager.getUserDetail();
    }

    @Override
    public int getItemCount() {
        return ranksList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets its own view type, so RecyclerView never reuses a holder for another
        // row and the highlight background never needs resetting.
        return position;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        ranks rank = ranksList.get(position);
        // The displayed rank is one-based and follows the list order; for example, position 0
        // shows "1".
        holder.ranksNumb.setText(""+(position + 1) );
        holder.playerName.setText(""+rank.getPlayerDispname());
        holder.playerScore.setText(""+rank.getPlayerScore());
        // Double-quote characters are stripped from the stored picture URL before Glide loads it.
        String url = rank.getPlayerPpurl().replace("\"","");
        Glide.with(mContext)
                .load(url)
                .thumbnail(0.5f)
                .transition(DrawableTransitionOptions.withCrossFade())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.playerImg);
        if(rank.getPlayerGid().equals(user.get(DataManager.KEY_USER_NAME))){
            holder.playerRow.setBackgroundColor(mContext.getResources().getColor(R.color.btnShopColor));
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.user_ranks_adapter, parent, false);
        return new MyViewHolder(itemView);
    }

}
