/*
 * Shows the sign-in rewards as a horizontal run of items joined by connector lines, each with an
 * icon or coin animation, a time label and a reward amount. onBindViewHolder styles each item from
 * its status: -2 and -1 are greyed, 1 plays the coin animation, and any other value uses the
 * normal colours. A click is first filtered by RateLimiter and recorded with EventTracker, then
 * sends a guest or logged-out user to the login dialog. A logged-in user with a status 1 item
 * claims the reward through KeyFlagStore, while the other known statuses only show a toast.
 */
package com.callevex.video.home.task;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.liquid.box.BaseApplication;
import com.liquid.box.R;
import com.callevex.video.customview.StrokeTextView;
import com.callevex.video.home.task.entity.TaskEntity;

import app.core.DialogHelper;
import app.core.EventTracker;
import app.core.ImageLoader;
import app.core.KeyFlagStore;
import app.core.RateLimiter;
import app.core.TaskManager;
import app.core.ToastUtils;

import java.util.HashMap;
import java.util.List;

public class SignListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * Kept by reference from the constructor and may be null, in which case getItemCount reports 0
     * and binds return early.
     */
    private List<TaskEntity.SignInListBean> signInRewardBeanList;

    public SignListAdapter(Context mContext, List<TaskEntity.SignInListBean> signInRewardBeanList) {
        this.signInRewardBeanList = signInRewardBeanList;
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.sign_item_layout1, parent, false);
        return new SignItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (signInRewardBeanList == null) {
            return;
        }
        // A null entry leaves the recycled holder showing whatever it last displayed.
        TaskEntity.SignInListBean item = signInRewardBeanList.get(position);
        if (item == null) {
            return;
        }
        SignItemHolder itemHolder = (SignItemHolder) holder;
        ImageLoader.loadImage(itemHolder.iv_sign_icon, item.getIcon());
        itemHolder.tv_sign_desc.setText(item.getTime());
        // The right connector is hidden on the last item and the left one on the first, so with
        // three items the middle one shows both; a single item shows neither.
        if (position == signInRewardBeanList.size() - 1) {
            itemHolder.view_right.setVisibility(View.GONE);
        } else {
            itemHolder.view_right.setVisibility(View.VISIBLE);
        }
        if (position == 0) {
            itemHolder.view_left.setVisibility(View.GONE);
        } else {
            itemHolder.view_left.setVisibility(View.VISIBLE);
        }
        // An item whose task_order_num is 4 shows no reward text; any other shows "+" and the
        // reward, for example "+50".
        if(item.getTask_order_num() == 4){
            itemHolder.tv_reward.setVisibility(View.GONE);
        }else {
            itemHolder.tv_reward.setVisibility(View.VISIBLE);
            itemHolder.tv_reward.setText("+" +item.getReward());
        }

        // Both branches set every view that changes, so a recycled holder never keeps the
        // animation or colours of an item with another status.
        if(item.getStatus() == -2 || item.getStatus() == -1){
            itemHolder.lottie_coin.setVisibility(View.GONE);
            itemHolder.iv_sign_icon.setVisibility(View.VISIBLE);
            ColorStateList colorStateList = mContext.getResources().getColorStateList(R.color.sign_reward_disable);
            itemHolder.tv_sign_desc.setTextColor(colorStateList);
            itemHolder.tv_reward.setTextColor(mContext.getResources().getColor(R.color.sign_reward_disable));
            itemHolder.tv_reward.strokeText.setTextColor(mContext.getResources().getColor(R.color.white));

        }else{
            //只有领奖才有动画
            if(item.getStatus() == 1){
                ColorStateList colorStateList = mContext.getResources().getColorStateList(R.color.can_reward_color);
                itemHolder.lottie_coin.setVisibility(View.VISIBLE);
                itemHolder.iv_sign_icon.setVisibility(View.GONE);
                itemHolder.tv_reward.setTextColor(mContext.getResources().getColor(R.color.sign_rewarding));
                itemHolder.tv_reward.strokeText.setTextColor(mContext.getResources().getColor(R.color.white));
                itemHolder.tv_sign_desc.setTextColor(colorStateList);
            }else{
                itemHolder.lottie_coin.setVisibility(View.GONE);
                itemHolder.iv_sign_icon.setVisibility(View.VISIBLE);
                ColorStateList colorStateList = mContext.getResources().getColorStateList(R.color.sign_reward_enable);
                itemHolder.tv_sign_desc.setTextColor(colorStateList);
                itemHolder.tv_reward.setTextColor(mContext.getResources().getColor(R.color.sign_rewarding));
                itemHolder.tv_reward.strokeText.setTextColor(mContext.getResources().getColor(R.color.white));

            }
        }
        // A new listener is set on each bind, so a click acts on the status the item had when it
        // was last bound.
        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks that RateLimiter flags as repeats are dropped before tracking, so they
                // are neither counted nor acted on.
                if(RateLimiter.isDuplicate()){
                    return;
                }
                HashMap<String,String>  map  = new HashMap<>();
                map.put("type","sign");
                map.put("tab","1");
                EventTracker.track("b_click_task_item",map);

                // Login is checked before status, so a guest is sent to the login dialog even for
                // an item already claimed or expired.
                if (TaskManager.getInstance().isGuest() || !TaskManager.getInstance().isLoggedIn()) {
                    DialogHelper.showWxLoginDialog(mContext);
                } else {
                    if (item.getStatus() == 1) {//点击领取
                        // The order number goes to KeyFlagStore as a string, for example 3 becomes
                        // "3".
                        KeyFlagStore.claimReward(mContext, item.getTask_order_num()+"");
                    }else if(item.getStatus() == -1){
                        ToastUtils.showToast(BaseApplication.getContext(), "该时段奖励已领取", Toast.LENGTH_SHORT);
                    }else if(item.getStatus() == -2){
                        ToastUtils.showToast(BaseApplication.getContext(), "该时段奖励已过期", Toast.LENGTH_SHORT);
                    }else if(item.getStatus() == 0){
                        ToastUtils.showToast(BaseApplication.getContext(), "未到领奖时间，请稍后", Toast.LENGTH_SHORT);
                    }

                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return signInRewardBeanList == null ? 0 : signInRewardBeanList.size();
    }

    /**
     * Fields are filled once from sign_item_layout1 and reused across binds; tv_reward's
     * strokeText gets its colour on every bind.
     */
    public final class SignItemHolder extends RecyclerView.ViewHolder {
        public TextView tv_sign_desc;
        public ImageView iv_sign_icon;

        public StrokeTextView tv_reward;
        public View view_right;
        public View view_left;
        public LottieAnimationView lottie_coin;


        public SignItemHolder(@NonNull View view) {
            super(view);
            this.iv_sign_icon = view.findViewById(R.id.iv_sign_icon);
            this.tv_sign_desc = view.findViewById(R.id.tv_sign_desc);
            this.view_left = view.findViewById(R.id.view_left);
            this.view_right = view.findViewById(R.id.view_right);
            this.lottie_coin = view.findViewById(R.id.lottie_coin);
            this.tv_reward = view.findViewById(R.id.tv_reward);
        }
    }
}
