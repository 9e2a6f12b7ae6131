/*
 * Lists ranking entries as rows showing place, avatar, nickname and win count. Row positions are
 * shifted by FIRST_LISTED_PLACE, so the first row shows place 4.
 */
package com.callevex.video.home.play.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.callevex.video.home.play.entity.RankingEntity;
import com.liquid.box.R;

import java.util.List;

import app.core.ImageLoader;

/**
 * The ranking below the first three (whom the dialog shows on its podium): places start at 4.
 */
public class RankingListAdapter extends RecyclerView.Adapter<RankingListAdapter.RankHolder> {
    /**
     * Position 0 shows "4" and position 6 shows "10".
     */
    static final int FIRST_LISTED_PLACE = 4;

    private final Context mContext;
    private final List<RankingEntity.DataBean.RankListBean> rankList;

    public RankingListAdapter(Context context, List<RankingEntity.DataBean.RankListBean> rankList) {
        this.mContext = context;
        this.rankList = rankList;
    }

    @NonNull
    @Override
    public RankHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RankHolder(LayoutInflater.from(mContext).inflate(R.layout.item_ranking, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RankHolder holder, int position) {
        RankingEntity.DataBean.RankListBean bean = rankList.get(position);
        // The place is converted to text because setText with an int would be taken as a string
        // resource id.
        holder.rank.setText(String.valueOf(position + FIRST_LISTED_PLACE));
        ImageLoader.loadImage(holder.head, bean.getHead(), R.drawable.avatar_default);
        holder.name.setText(bean.getNick_name());
        // The win count is likewise converted with String.valueOf, so it is not read as a resource
        // id.
        holder.count.setText(String.valueOf(bean.getWin_game_count()));
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return rankList == null ? 0 : rankList.size();
    }

    /**
     * Caches the four views of a row so binding does no view lookups.
     */
    static class RankHolder extends RecyclerView.ViewHolder {
        final TextView rank;
        final ImageView head;
        final TextView name;
        final TextView count;

        RankHolder(View itemView) {
            super(itemView);
            rank = itemView.findViewById(R.id.tv_rank);
            head = itemView.findViewById(R.id.iv_head);
            name = itemView.findViewById(R.id.tv_name);
            count = itemView.findViewById(R.id.tv_count);
        }
    }
}
