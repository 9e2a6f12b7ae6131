/*
 * Feeds a RecyclerView whose first row is a sign-in header and whose other rows are daily tasks,
 * one per element of the list given to the constructor. Position 0 always maps to view type 0 and
 * a SignHolder. Every later position p binds task p - 1, so the row count is the task count plus
 * one. The header's title, button image and reward list come from setSignInRewardBeanList and are
 * copied into a nested horizontal list on each bind. Taps on either kind of row go to KeyFlagStore
 * along with the adapter's context and the bound data.
 */
package com.callevex.video.home.task;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.liquid.box.R;
import com.callevex.video.home.task.entity.TaskEntity;

import app.core.KeyFlagStore;
import app.core.ImageLoader;
import app.core.Logger;

import java.util.ArrayList;
import java.util.List;

public class DailyTaskAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "DailyTaskAdapter";

    /**
     * 签到部分数据
     */
    private List<TaskEntity.SignInListBean> signInRewardBeanList;
    private String sign_in_title, sign_in_btn;

    /**
     * Only stores the three values and refreshes nothing, so they appear the next time position 0
     * is bound; until a non-null list is set, the header keeps its inflated look.
     */
    public void setSignInRewardBeanList(String sign_in_title, String sign_in_btn, List<TaskEntity.SignInListBean> signInRewardBeanList) {
        this.signInRewardBeanList = signInRewardBeanList;
        this.sign_in_btn = sign_in_btn;
        this.sign_in_title = sign_in_title;
    }


    private Context mContext;
    private List<TaskEntity.DailyTaskListBean> dailyTaskListBeans;

    public interface ItemClickListener {

    }

    private ItemClickListener mOnItemClickListener = null;

    public void setOnItemClickListener(ItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    /**
     * The context may be null here; onCreateViewHolder then takes it from the parent before any
     * holder is built.
     */
    public DailyTaskAdapter(Context context, List<TaskEntity.DailyTaskListBean> dailyTaskListBeans) {
        mContext = context;
        this.dailyTaskListBeans = dailyTaskListBeans;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Falls back to the parent's context when none was given; SignHolder's layout manager and
        // nested adapter also read this field, so it must be set before a holder is constructed.
        if (mContext == null) {
            mContext = parent.getContext();
        }

        if (viewType == 0) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.daily_sign_item, parent, false);
            return new SignHolder(view);
        }

        View view = LayoutInflater.from(mContext).inflate(R.layout.task_item_type_daily, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Any exception while binding is logged and swallowed, so one malformed row is left partly
        // filled instead of stopping the list.
        try {
            if (position == 0) {
                handleSignTask(holder);
            } else {
                handleDailyTask(holder, position);
            }
        } catch (Exception e) {
            Logger.log(TAG, "DailyTaskAdapter error=" + e.getMessage());
        }
    }

    private void handleSignTask(RecyclerView.ViewHolder holder) {
        if (signInRewardBeanList == null) return;
        SignHolder signHolder = ((SignHolder) holder);
        signHolder.tv_sign_title.setText(sign_in_title);
        ImageLoader.loadImage(signHolder.iv_get_reward, sign_in_btn);
        // Refills the holder's own list in place rather than replacing it, because the nested
        // SignListAdapter was built over that same list object.
        signHolder.signlist.clear();
        signHolder.signlist.addAll(signInRewardBeanList);
        signHolder.signListAdapter.notifyDataSetChanged();
        // The listener reads the adapter's signInRewardBeanList field at tap time, so it passes
        // whatever list was set last.
        signHolder.iv_get_reward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyFlagStore.onSignInClick(mContext, signInRewardBeanList);
            }
        });
    }

    private void handleDailyTask(RecyclerView.ViewHolder holder, int position) {

        if (dailyTaskListBeans == null) return;
        ViewHolder viewHolder = (ViewHolder) holder;
        // Shifts by one because position 0 is the header: with three tasks there are four rows,
        // and position 2 shows task index 1.
        TaskEntity.DailyTaskListBean dailyTaskListBean = dailyTaskListBeans.get(position - 1);
        viewHolder.tv_task_title.setText(dailyTaskListBean.getDesc());
        viewHolder.tv_reward_num.setText("x" + dailyTaskListBean.getReward());
        ImageLoader.loadImage(viewHolder.ib_task_btn, dailyTaskListBean.getIcon(), R.drawable.not_complete);

        viewHolder.tv_progress.setText("" + dailyTaskListBean.getFishing_num());
        viewHolder.tv_progress_all.setText("/" + dailyTaskListBean.getTotal_num());
        viewHolder.task_progress.setMax(dailyTaskListBean.getTotal_num());

        // The bar turns green once the count reaches or passes the total and stays yellow
        // otherwise; the bar value is clamped to the total, so 5 done of 3 shows "5", "/3" and a
        // full green bar.
        int drawable = R.drawable.progress_yellow;
        if (dailyTaskListBean.getFishing_num() >= dailyTaskListBean.getTotal_num())
            drawable = R.drawable.progress_gree;

        viewHolder.task_progress.setProgressDrawable(mContext.getResources().getDrawable(drawable));

        viewHolder.task_progress.setProgress(dailyTaskListBean.getFishing_num() >= dailyTaskListBean.getTotal_num() ? dailyTaskListBean.getTotal_num() : dailyTaskListBean.getFishing_num());
        viewHolder.iv_coin_icon.setBackgroundResource(R.drawable.coin_icon);
        // The listener captures this row's bean, so a tap reports the task that was bound to the
        // row at that moment.
        viewHolder.ib_task_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyFlagStore.onDailyTaskClick(mContext, dailyTaskListBean);
            }
        });
    }


    @Override
    public int getItemCount() {
        // With a null task list only the header row is counted.
        if (dailyTaskListBeans != null) {
            return dailyTaskListBeans.size() + 1;
        }
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is reserved for the header at position 0; every other position is a task row of
        // type 1.
        if (position == 0) {
            return 0;
        }
        return 1;
    }

    public final class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView ib_task_btn;
        public TextView tv_progress;
        public TextView tv_progress_all;
        public TextView tv_task_title;
        public TextView tv_reward_num;
        public ImageView iv_coin_icon;

        public ProgressBar task_progress;

        public ViewHolder(View itemView) {
            super(itemView);
            ib_task_btn = itemView.findViewById(R.id.ib_task_btn);
            tv_progress = itemView.findViewById(R.id.tv_progress);
            tv_progress_all = itemView.findViewById(R.id.tv_progress_all);
            tv_task_title = itemView.findViewById(R.id.tv_task_title);
            tv_reward_num = itemView.findViewById(R.id.tv_reward_num);
            iv_coin_icon = itemView.findViewById(R.id.iv_coin_icon);
            task_progress = itemView.findViewById(R.id.task_progress);
        }
    }

    /**
     * Each header holder owns signlist and the horizontal nested adapter built over it, using the
     * outer adapter's mContext.
     */
    public final class SignHolder extends RecyclerView.ViewHolder {
        public ImageView iv_get_reward;
        public ImageView iv_coin_icon;
        public TextView tv_sign_title;//签到的标题
        public RecyclerView sign_recycler;//daily_sign_item中动态加载的部分
        public List<TaskEntity.SignInListBean> signlist;
        public SignListAdapter signListAdapter;

        public SignHolder(View itemView) {
            super(itemView);
            iv_get_reward = itemView.findViewById(R.id.iv_get_reward);
            tv_sign_title = itemView.findViewById(R.id.tv_sign_title);
            sign_recycler = itemView.findViewById(R.id.sign_recycler);
            iv_coin_icon = itemView.findViewById(R.id.iv_coin_icon);

            signlist = new ArrayList<>();
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            layoutManager.setOrientation(RecyclerView.HORIZONTAL);
            sign_recycler.setLayoutManager(layoutManager);
            signListAdapter = new SignListAdapter(mContext, signlist);
            sign_recycler.setAdapter(signListAdapter);

        }

    }
}
