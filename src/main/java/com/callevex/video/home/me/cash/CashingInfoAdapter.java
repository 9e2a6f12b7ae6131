/*
 * Binds each denomination's title into a cell coloured by whether its index equals selectedIdx. A
 * click only reports the position to the listener; the owner moves the highlight by calling
 * setSelectedIdx.
 */
package com.callevex.video.home.me.cash;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.callevex.video.home.me.entity.WithdrawItemData;
import com.liquid.box.R;

import java.util.List;

/** The me page's grid of withdraw denominations; the selected one is highlighted. */
public class CashingInfoAdapter extends RecyclerView.Adapter<CashingInfoAdapter.CashingHolder> {
    private final Context mContext;
    private final List<WithdrawItemData> data;
    /**
     * Starts at 0, so the first cell is highlighted before any call; an index outside the list
     * highlights nothing.
     */
    private int selectedIdx = 0;
    private OnItemClickListener onItemClickListener;

    public CashingInfoAdapter(Context context, List<WithdrawItemData> data) {
        this.mContext = context;
        this.data = data;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setSelectedIdx(int selectedIdx) {
        this.selectedIdx = selectedIdx;
        // Rebinds every cell, since both the old and the new selected cell change colour.
        notifyDataSetChanged();
    }

    @Override
    public CashingHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CashingHolder(LayoutInflater.from(mContext).inflate(R.layout.item_cashing_info, parent, false));
    }

    @Override
    public void onBindViewHolder(CashingHolder holder, int position) {
        WithdrawItemData item = data.get(position);
        holder.title.setText(item.getTitle());
        boolean selected = position == selectedIdx;
        // Both states are set on every bind because holders are reused; setting only the selected
        // case would leave stale orange cells.
        holder.title.setBackgroundColor(Color.parseColor(selected ? "#FA6400" : "#FFF1E6"));
        holder.title.setTextColor(Color.parseColor(selected ? "#FFFFFF" : "#333333"));
        holder.itemView.setOnClickListener(v -> {
            // Reads the position at click time rather than the bound one, so a moved item reports
            // where it is now; this can be -1 once the item has left the adapter.
            if (onItemClickListener != null) onItemClickListener.onItemClick(holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows an empty grid, and onBindViewHolder is then never called.
        return data == null ? 0 : data.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    static final class CashingHolder extends RecyclerView.ViewHolder {
        final TextView title;

        CashingHolder(View view) {
            super(view);
            title = view.findViewById(R.id.tv_cashing_title);
        }
    }
}
