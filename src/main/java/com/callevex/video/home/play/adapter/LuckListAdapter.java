/*
 * Lists reward tiers, each showing progress toward a level, a description and a withdraw button
 * styled by the entry's status code, and handles taps on that button. Status 2 rows run a
 * per-second countdown in tv_time whose end posts a refresh event, and the timers map ties each
 * countdown to its holder so rebinding, recycling, leaving the window or detaching from the list
 * stops it. A tap is rate limited and tracked; then a status 0 tap shows the entry's toast text,
 * status 1 posts the level to the reward endpoint and on success refreshes the answer page and
 * swaps the list dialog for the reward dialog, and status 2 either closes the dialog for the "my"
 * page or reports low balance.
 */
package com.callevex.video.home.play.adapter;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.appbox.baseutils.AesUtils;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.exception.ApiException;
import com.appbox.retrofithttp.request.PostRequest;
import com.google.gson.Gson;
import com.liquid.box.R;
import com.liquid.box.message.AnswerRefreshMessageEvent;
import com.liquid.box.message.MessageEvent;
import com.liquid.box.message.PersonRefreshMessageEvent;
import com.callevex.video.home.play.entity.LuckListEntry;
import com.callevex.video.home.play.entity.LuckRewardEntry;

import org.greenrobot.eventbus.EventBus;
import com.liquid.box.BaseApplication;
import app.core.Logger;
import core.ResponseCallback;
import app.core.EventTracker;
import app.core.AppConfig;
import app.core.DialogHelper;
import app.core.RateLimiter;
import app.core.ToastUtils;
import app.core.TimeFormatter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class LuckListAdapter extends RecyclerView.Adapter<LuckListAdapter.ViewHolder> {
    
    private Context mContext;
    /**
     * The caller's list, stored by reference; a null list shows no rows.
     */
    private List<LuckListEntry.DataBean.DayListBean> entries;
    
    /**
     * The countdown of each holder that shows a status-2 row. It ends when the holder is rebound or
     * recycled; all of them end when the list leaves the window (its dialog is dismissed) or this adapter.
     */
    private final Map<ViewHolder, CountDownTimer> timers = new HashMap<>();
    
    /**
     * Leaving the window ends every countdown even while the adapter stays set on the list.
     */
    private final View.OnAttachStateChangeListener listAttachListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View view) {
        }
        
        @Override
        public void onViewDetachedFromWindow(View view) {
            cancelTimers();
        }
    };
    
    public LuckListAdapter(Context mContext, List<LuckListEntry.DataBean.DayListBean> entries) {
        this.mContext = mContext;
        this.entries = entries;
    }
    
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.luck_list_item, parent, false);
        return new ViewHolder(view);
    }
    
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        LuckListEntry.DataBean.DayListBean dayListBean = entries.get(position);
        // A null entry changes nothing, so a reused holder keeps its previous row's texts and
        // click listener.
        if(null != dayListBean){
            holder.progress.setText(dayListBean.getDay_level());
            holder.total_progress.setText("/" + dayListBean.getReach_level());
            holder.tv_desc.setText(dayListBean.getMiddle_desc());
            int btn_status = dayListBean.getBtn_status();
            // 0 gives a grey button, 1 a red one, 2 a red one with the countdown, 3 a grey
            // timed-out button with the divider line, 4 the withdrawn background; a status outside
            // 0 to 4 changes none of these views, so the holder keeps its previous row's styling
            // and tv_time visibility.
            switch (btn_status) {
                case 0:
                    holder.tv_withdraw.setBackgroundResource(R.drawable.btn_round_grey);
                    holder.tv_withdraw.setText("提现");
                    holder.tv_withdraw.setTextColor(mContext.getResources().getColor(R.color.luck_item_color));
                    holder.tv_time.setVisibility(View.GONE);
                    holder.tv_desc.setTextColor(mContext.getResources().getColor(R.color.luck_item_color));
                    holder.view_line.setVisibility(View.GONE);
                    break;
                case 1:
                    holder.tv_withdraw.setBackgroundResource(R.drawable.btn_round_red);
                    holder.tv_withdraw.setText("提现");
                    holder.tv_withdraw.setTextColor(mContext.getResources().getColor(R.color.white));
                    holder.tv_time.setVisibility(View.GONE);
                    holder.tv_desc.setTextColor(mContext.getResources().getColor(R.color.luck_item_color));
                    holder.view_line.setVisibility(View.GONE);
                    break;
                case 2:
                    holder.tv_withdraw.setBackgroundResource(R.drawable.btn_round_red);
                    holder.tv_withdraw.setText("提现");
                    holder.tv_withdraw.setTextColor(mContext.getResources().getColor(R.color.white));
                    holder.tv_time.setVisibility(View.VISIBLE);
                    holder.tv_desc.setTextColor(mContext.getResources().getColor(R.color.luck_with_color));
                    holder.view_line.setVisibility(View.GONE);
                    break;
                case 3:
                    holder.tv_withdraw.setBackgroundResource(R.drawable.btn_round_grey);
                    holder.tv_withdraw.setText("已超时");
                    holder.tv_withdraw.setTextColor(mContext.getResources().getColor(R.color.white));
                    holder.tv_time.setVisibility(View.GONE);
                    holder.tv_desc.setTextColor(mContext.getResources().getColor(R.color.luck_with_color));
                    holder.view_line.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    
                    holder.tv_withdraw.setBackgroundResource(R.drawable.trasfrom_bg);
                    holder.tv_withdraw.setText("已提现");
                    holder.tv_withdraw.setTextColor(mContext.getResources().getColor(R.color.white));
                    holder.tv_time.setVisibility(View.GONE);
                    holder.tv_desc.setTextColor(mContext.getResources().getColor(R.color.luck_with_color));
                    
                    holder.view_line.setVisibility(View.GONE);
                    break;
            }
            
            // Only status 2 shows tv_time, so only that state starts a countdown; the one this holder
            // ran for the row it showed before stops first.
            cancelTimer(holder);
            if(holder.tv_time.getVisibility() == View.VISIBLE){
                // expire_time is read as seconds: 90 gives a 90000 ms countdown ticking every 1000
                // ms, so tv_time shows TimeFormatter's text for 90, then 89 and so on; at 0 or
                // below, CountDownTimer calls onFinish on start and the refresh event is posted at
                // once.
                long millisInFuture = dayListBean.getExpire_time() * 1000;
                CountDownTimer timer = new CountDownTimer(millisInFuture, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (millisUntilFinished <= 0) {
                            EventBus.getDefault().post(new PersonRefreshMessageEvent(8));
                        } else {
                            String time = TimeFormatter.format(millisUntilFinished / 1000);
                            holder.tv_time.setText(time);
                        }
                    }
                    
                    @Override
                    public void onFinish() {
                        // The row's new state is left to whoever handles
                        // PersonRefreshMessageEvent; this adapter does not change the entry.
                        EventBus.getDefault().post(new PersonRefreshMessageEvent(8));
                    }
                };
                timer.start();
                // Keyed by holder, so the next bind or recycle of it finds and cancels this timer
                // before a countdown for another row could write into the same tv_time.
                timers.put(holder, timer);
            }
            
            
            // position and dayListBean are this bind's values; the status is read again at tap
            // time from the same entry, and statuses 3 and 4 are only tracked.
            holder.tv_withdraw.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps that RateLimiter reports as duplicates for this view id are dropped
                    // before tracking.
                    if (RateLimiter.isDuplicate(view.getId())) {
                        return;
                    }
                    Map<String, String> eventParams = new HashMap<>();
                    eventParams.put("item_id", position + "");
                    eventParams.put("status", dayListBean.getBtn_status() + "");
                    
                    EventTracker.track("u_click_reward_list", eventParams);
    
                    int tapStatus = dayListBean.getBtn_status();
                    switch (tapStatus) {
                        case 0:
                            Toast.makeText(mContext, dayListBean.getToast_desc(), Toast.LENGTH_LONG).show();
                            break;
                        case 1:
                            getRewardData(dayListBean.getReach_level());
                            break;
                        case 2:
                            // tx_small taps close the list dialog and post a MessageEvent for the
                            // "my" page; any other tx_type, null included, only shows the
                            // low-balance toast.
                            if(Objects.equals(dayListBean.getTx_type(), "tx_small")){
                                // 关闭弹窗并跳转到我的页面
                                DialogHelper.dismissLuckListDialog();
                                EventBus.getDefault().post(new MessageEvent(2, "key_my_page"));
                            }else {
                                ToastUtils.showToast(BaseApplication.getContext(), "余额不足，答题赚取余额吧～", Toast.LENGTH_LONG);
                            }
                            break;
                    }
                }
            });
        }
        
    }
    
    /**
     * Sends the tier's level as business_data, the JSON {"level": level}, AES-encrypted when
     * AppConfig.encryptEnabled is on and plain otherwise.
     */
    private void getRewardData(String level) {
        HashMap<String, String> businessData = new HashMap<>();
        businessData.put("level", level);
        String json = AppConfig.encryptEnabled ? AesUtils.encrypt(new Gson().toJson(businessData)) : new Gson().toJson(businessData);
        PostRequest postRequest = RetrofitHttpManager.post("http://api.example/reward/lucky_day")
                .params("business_data", json);
    
        postRequest.execute(new ResponseCallback() {
            @Override
            public void onError(ApiException e) {
                // Errors go to ResponseCallback's own handling; the list dialog stays open.
                super.onError(e);
            }
            
            @Override
            public void onSuccess(Object o) {
                String str = (String) o;
                super.onSuccess(str);
                try {
                    Logger.log("getRewardData", str);
                    Gson gson = new Gson();
                    LuckRewardEntry entry = gson.fromJson(str, LuckRewardEntry.class);
                    // Only code 1 counts as success, and the reward dialog opens before the list
                    // dialog closes; every other code shows the response message as a toast.
                    if (entry.getCode() == 1) {
                        // 刷新答题页面
                        EventBus.getDefault().post(new AnswerRefreshMessageEvent(2));
                        // 奖励弹窗
                        DialogHelper.showLuckRewardAnimDialog(mContext, entry.getData());
                        // 关闭列表弹窗
                        DialogHelper.dismissLuckListDialog();
                    } else {
                        ToastUtils.showToast(BaseApplication.getContext(), entry.getMessage(), Toast.LENGTH_LONG);
                    }
                } catch (Exception e) {
                    // A body that fails to parse, or parses to null, is only logged, with no
                    // toast.
                    Logger.log("getRewardData", e.getMessage());
                }
            }
        });
    }
    
    @Override
    public void onViewRecycled(ViewHolder holder) {
        // Recycling ends this holder's countdown, since the row it counted for is gone.
        cancelTimer(holder);
    }
    
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Registered per attached RecyclerView and removed again in onDetachedFromRecyclerView.
        recyclerView.addOnAttachStateChangeListener(listAttachListener);
    }
    
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        recyclerView.removeOnAttachStateChangeListener(listAttachListener);
        // Detaching also ends every countdown, as no list shows them any more.
        cancelTimers();
    }
    
    private void cancelTimer(ViewHolder holder) {
        // remove rather than get, so the map never keeps a holder whose timer was cancelled; a
        // holder with no timer is a no-op.
        CountDownTimer timer = timers.remove(holder);
        if (timer != null) {
            timer.cancel();
        }
    }
    
    private void cancelTimers() {
        for (CountDownTimer timer : timers.values()) {
            timer.cancel();
        }
        // Clearing after the loop keeps later cancelTimer calls from cancelling already stopped
        // timers again.
        timers.clear();
    }
    
    @Override
    public int getItemCount() {
        return entries == null ? 0 : entries.size();
    }
    
    /**
     * Looks up the row's views once per holder so each bind only sets them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView progress, total_progress, tv_desc, tv_withdraw, tv_time;
        private View view_line;
        
        public ViewHolder(View itemView) {
            super(itemView);
            progress = itemView.findViewById(R.id.progress);
            total_progress = itemView.findViewById(R.id.total_progress);
            tv_desc = itemView.findViewById(R.id.tv_desc);
            tv_withdraw = itemView.findViewById(R.id.tv_withdraw);
            tv_time = itemView.findViewById(R.id.tv_time);
            view_line = itemView.findViewById(R.id.view_line);
        }
    }
}
