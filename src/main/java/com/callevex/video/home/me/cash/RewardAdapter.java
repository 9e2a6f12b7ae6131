/*
 * Binds a RecyclerView of reward rows, one per RewardInfoEntity, into two holder kinds. Entities
 * with withdraw_type 1 or 2 become countdown rows backed by WithdrawHolder, and withdraw_type 3
 * becomes a lottery row backed by LotteryHolder. Each countdown row starts a one-second
 * CountDownTimer stored on its holder; the timer rewrites the title and progress bar, and when it
 * finishes it removes the entity from the shared list and redraws every row. Countdown rows also
 * show a pulsing hand guide that the row's button hides. onViewRecycled cancels a holder's timer
 * and pulse so they stop writing into a reused view.
 */
package com.callevex.video.home.me.cash;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.liquid.box.R;
import com.liquid.box.message.PersonRefreshMessageEvent;
import com.liquid.box.x5Webview.X5WebViewActivity;
import com.callevex.video.home.me.entity.RewardInfoEntity;

import app.core.AppConfig;
import app.core.DensityUtil;
import app.core.EventTracker;
import app.core.KeyFlagStore;
import app.core.Logger;
import org.greenrobot.eventbus.EventBus;
import core.SharedPrefs;
import app.core.SpanTextBuilder;
import app.core.TaskManager;
import app.core.TimeFormatter;

import java.util.ArrayList;
import java.util.List;

public class RewardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "RewardAdapter";
    /**
     * Used to inflate rows, read string resources, convert dp sizes, and launch the lottery and
     * web view screens.
     */
    private Context mContext;

    /**
     * The caller's list is stored by reference, so entries removed here when a timer finishes are
     * also gone from the caller's list; a null list gives zero rows.
     */
    private List<RewardInfoEntity> rewardInfoEntities;

    /**
     * Takes the list first and the context second.
     */
    public RewardAdapter(List<RewardInfoEntity> rewardInfoEntities, Context mContext) {
        this.rewardInfoEntities = rewardInfoEntities;
        this.mContext = mContext;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the root's layout params are not tied to the
        // RecyclerView; this view is built even for type 2 and then dropped.
        View view = LayoutInflater.from(mContext).inflate(R.layout.withdraw_item_type_2, null);
        // Only view type 2 gets LotteryHolder, built from withdraw_item_type_1. Types 0 and 1
        // share WithdrawHolder, built from withdraw_item_type_2, and bindCountDownRow casts to it.
        if (viewType == 2) {
            View lotteryView = LayoutInflater.from(mContext).inflate(R.layout.withdraw_item_type_1, null);

            return new LotteryHolder(lotteryView);

        } else {
            return new WithdrawHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The view type comes from getItemViewType, which maps withdraw_type 1, 2 and 3 to 0, 1
        // and 2.
        int type = getItemViewType(position);
        if (type == 0 || type == 1) {
            bindCountDownRow(holder, position);
        } else if (type == 2) {
            bindLotteryRow(holder, position);
        }
    }

    private void bindLotteryRow(RecyclerView.ViewHolder holder, final int position) {
        LotteryHolder withdrawHolder = (LotteryHolder) holder;

        Logger.log(TAG, "bindLotteryRow");
        // A null entry leaves the holder showing whatever it was last bound to.
        RewardInfoEntity entity = rewardInfoEntities.get(position);
        if (entity == null) {
            return;
        }

        // Type 2 rows show the raw difference as a plain number, without TimeFormatter, and never
        // count down. LotteryHolder has no timer.
        String timeText = "" + (entity.getProgress() - entity.getSecend_progress());
        String originString = String.format(mContext.getResources().getString(R.string.get_reward_text_4), timeText);
        List<SpanTextBuilder.HighlightSpan> spans = new ArrayList<>();
        // The number is highlighted at 13 dp in #F47961 inside the get_reward_text_4 sentence.
        spans.add(new SpanTextBuilder.HighlightSpan(timeText, DensityUtil.dp2px(mContext, 13.0F), Color.parseColor("#F47961"), true));
        withdrawHolder.tv_task_title.setText(SpanTextBuilder.build(mContext, originString, spans));


        // The bar's max is the entity's progress and its value is secend_progress, so it fills by
        // the same ratio the text counts.
        withdrawHolder.task_progress.setMax(entity.getProgress());
        withdrawHolder.task_progress.setProgress(entity.getSecend_progress());
        withdrawHolder.ib_task_btn.setText("抽奖");
        withdrawHolder.tv_extract_tips.setText(entity.getDesc());

        withdrawHolder.ib_task_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes 0 as the time left, since lottery rows run no countdown.
                KeyFlagStore.openLottery(mContext, entity, 0);
            }
        });

        withdrawHolder.tv_extract_tips_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tip image opens AppConfig.WITHDRAW_URL in the web view, with extras for the
                // source, the title and a black title colour.
                X5WebViewActivity.startWebViewActivity(mContext, AppConfig.WITHDRAW_URL, new X5WebViewActivity.IntentConfigurator() {
                    @Override
                    public void configure(Intent intent) {
                        intent.putExtra("from", "p_user");
                        intent.putExtra("title", "抽奖提现活动");
                        intent.putExtra("key_title_color_black", true);
                    }
                });
            }
        });

    }

    private void bindCountDownRow(RecyclerView.ViewHolder holder, int position) {
        Logger.log(TAG, "bindCountDownRow");
        WithdrawHolder withdrawHolder = (WithdrawHolder) holder;

        RewardInfoEntity entity = rewardInfoEntities.get(position);
        if (entity == null) {
            return;
        }

        // withdraw_type 1 shows time only; anything else bound here, in practice withdraw_type 2,
        // also shows the cash amount. The progress setup is the same in both branches.
        if (entity.getWithdraw_type() == 1) {
            countDownTime(withdrawHolder, entity);
            withdrawHolder.task_progress.setMax(entity.getProgress());
            withdrawHolder.task_progress.setProgress(entity.getSecend_progress());
        } else {
            countDownCashAndTime(withdrawHolder, entity);
            withdrawHolder.task_progress.setMax(entity.getProgress());
            withdrawHolder.task_progress.setProgress(entity.getSecend_progress());
        }

        withdrawHolder.ib_task_btn.setText("抽奖");
        withdrawHolder.ib_task_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap hides the guide, records the click under a logged-in or not-logged-in
                // event name, posts a refresh event, then opens the lottery with the entity's
                // remaining milliseconds.
                removeHandGuide(withdrawHolder);
                // Counts as logged in only when TaskManager reports a login that is not a guest.
                if (TaskManager.getInstance().isLoggedIn() && !TaskManager.getInstance().isGuest()) {
                    EventTracker.track("u_click_withdraw1_login", null);
                } else {
                    EventTracker.track("u_click_withdraw1_no_login", null);
                }
                // PersonRefreshMessageEvent(0) goes to the default EventBus before the lottery
                // screen opens.
                EventBus.getDefault().post(new PersonRefreshMessageEvent(0));
                KeyFlagStore.openLottery(mContext, entity, entity.getMillisLeft());
            }
        });

        // Shown on every bind; the key_second_use_step preference that removeHandGuide writes is
        // not read here.
        showHandGuide(withdrawHolder);
    }

    private void removeHandGuide(WithdrawHolder withdrawHolder) {
        // Acts only while the guide is visible, so repeated taps write the preference just once
        // per showing.
        if (withdrawHolder.img_guide_item.getVisibility() == View.VISIBLE) {
            withdrawHolder.img_guide_item.clearAnimation();
            if (withdrawHolder.guideAnim != null) withdrawHolder.guideAnim.cancel();
            withdrawHolder.img_guide_item.setVisibility(View.GONE);
            // Stores false under key_second_use_step in the file_answer_data preferences.
            SharedPrefs.putBoolean("file_answer_data", "key_second_use_step", false);
        }
    }

    /**
     * Runs on every bind of a type 0 or 1 row. Each axis pulses 1.0, then 1.15, then 1.0 over 500
     * ms, and an INFINITE repeat count repeats it without end, so the holder's previous one is
     * cancelled first.
     */
    private void showHandGuide(WithdrawHolder withdrawHolder) {
        withdrawHolder.img_guide_item.setVisibility(View.VISIBLE);
        // Cancelling first stops an old pulse from running alongside the new one on a reused
        // holder.
        if (withdrawHolder.guideAnim != null) withdrawHolder.guideAnim.cancel();
        AnimatorSet animatorSet = new AnimatorSet();
        withdrawHolder.guideAnim = animatorSet;
        ObjectAnimator xObjectAnimator = ObjectAnimator.ofFloat(withdrawHolder.img_guide_item, "scaleX", 1.0f, 1.15f, 1.0f);
        ObjectAnimator yObjectAnimator = ObjectAnimator.ofFloat(withdrawHolder.img_guide_item, "scaleY", 1.0f, 1.15f, 1.0f);
        xObjectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        yObjectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        // The duration set on the AnimatorSet applies to both child animators, so each 1.0 to 1.15
        // to 1.0 cycle takes 500 ms.
        animatorSet.setDuration(500);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.play(xObjectAnimator).with(yObjectAnimator);
        // Raises the guide above its siblings so the pulse is not hidden behind other row views.
        withdrawHolder.img_guide_item.bringToFront();
        animatorSet.start();
    }

    private void countDownTime(WithdrawHolder withdrawHolder, RewardInfoEntity entity) {
        long millisLeft = entity.getMillisLeft();
        // Negative time is clamped to 0, and integer division drops the remainder; for example,
        // 59999 ms shows as 59 s.
        int time = (int) (Math.max(millisLeft, 0) / 1000);
        String timeText = TimeFormatter.format(time);
        String originString = String.format(mContext.getResources().getString(R.string.withdraw_type_1_tips), timeText);
        final List<SpanTextBuilder.HighlightSpan> spans = new ArrayList<>();
        spans.add(new SpanTextBuilder.HighlightSpan(timeText, DensityUtil.dp2px(mContext, 13.0F), Color.parseColor("#FA6400"), true));
        withdrawHolder.tv_task_title.setText(SpanTextBuilder.build(mContext, originString, spans));
        // With no time left, the holder only drops any timer it got from an earlier bind, and the
        // text stays at the formatted zero.
        if (millisLeft <= 0) {
            if (withdrawHolder.cdt != null) {
                withdrawHolder.cdt.cancel();
                withdrawHolder.cdt = null;
            }
        } else {
            // A recycled holder may still carry a timer for another entity, which would overwrite
            // this row's text and progress, so it is cancelled before the new one replaces it.
            if (withdrawHolder.cdt != null) {
                withdrawHolder.cdt.cancel();
                withdrawHolder.cdt = null;
                Logger.log(TAG, "withdrawHolder.cdt");
            }
            // Counts down the time left until the row's end in 1 s ticks, so a rebind goes on from
            // where the last timer was. For example, progress 600 and secend_progress 540 give
            // 60 s, which is 60000 ms, at the reply.
            withdrawHolder.cdt = new CountDownTimer(millisLeft, 1000) {

                @Override
                public void onTick(long l) {
                    // Truncates to whole seconds; a tick at 59400 ms shows 59.
                    int timeLeft = (int) (l / 1000);
                    Logger.log(TAG, "timeLeft=" + timeLeft);
                    // A tick that falls in the last second yields 0 and posts a refresh event
                    // before the timer finishes.
                    if (timeLeft == 0) {
                        EventBus.getDefault().post(new PersonRefreshMessageEvent(0));
                    }

                    if (timeLeft < 0) {
                        return;
                    }

                    // FormatTime
                    String timeText = TimeFormatter.format(timeLeft);
                    String originString = String.format(mContext.getResources().getString(R.string.withdraw_type_1_tips), timeText);
                    // The spans list captured from the outer method is reused, so it is cleared
                    // each tick to hold only the current time span.
                    spans.clear();
                    spans.add(new SpanTextBuilder.HighlightSpan(timeText, DensityUtil.dp2px(mContext, 13.0F), Color.parseColor("#FA6400"), true));


                    // Progress rises as time runs out: progress 600 with 60 s left sets the bar to
                    // 540.
                    withdrawHolder.task_progress.setProgress(entity.getProgress() - timeLeft);
                    withdrawHolder.tv_task_title.setText(SpanTextBuilder.build(mContext, originString, spans));
                }

                @Override
                public void onFinish() {
                    // Removes the entity by equals from the shared list, then redraws all rows,
                    // because later positions shift by one.
                    rewardInfoEntities.remove(entity);
                    notifyDataSetChanged();
                }
            };
            withdrawHolder.cdt.start();
        }
    }

    /**
     * Same countdown as countDownTime, but the text has two placeholders, cash then time. Both
     * are highlighted, so spans holds two entries.
     */
    private void countDownCashAndTime(WithdrawHolder withdrawHolder, RewardInfoEntity entity) {
        long millisLeft = entity.getMillisLeft();
        // Same clamping and truncation as in countDownTime.
        int time = (int) (Math.max(millisLeft, 0) / 1000);
        String timeText = TimeFormatter.format(time);
        // The cash string fills the first placeholder of withdraw_type_2_tips, and the time fills
        // the second.
        String cash = entity.getCash_num();
        String originString = String.format(mContext.getResources().getString(R.string.withdraw_type_2_tips), cash, timeText);
        final List<SpanTextBuilder.HighlightSpan> spans = new ArrayList<>();
        spans.add(new SpanTextBuilder.HighlightSpan(cash, DensityUtil.dp2px(mContext, 13.0F), Color.parseColor("#FA6400"), true));
        spans.add(new SpanTextBuilder.HighlightSpan(timeText, DensityUtil.dp2px(mContext, 13.0F), Color.parseColor("#FA6400"), true));
        withdrawHolder.tv_task_title.setText(SpanTextBuilder.build(mContext, originString, spans));

        // As in countDownTime, no time left means no timer, only cleanup of any earlier one.
        if (millisLeft <= 0) {
            if (withdrawHolder.cdt != null) {
                withdrawHolder.cdt.cancel();
                withdrawHolder.cdt = null;
            }
        } else {
            if (withdrawHolder.cdt != null) {
                withdrawHolder.cdt.cancel();
                withdrawHolder.cdt = null;
            }
            // The timer is rebuilt for each bind, from the time left until the row's end.
            withdrawHolder.cdt = new CountDownTimer(millisLeft, 1000) {

                @Override
                public void onTick(long l) {
                    // Unlike countDownTime, no refresh event is posted at zero here; the row is
                    // refreshed only through onFinish.
                    int timeLeft = (int) (l / 1000);

                    // FormatTime
                    String timeText = TimeFormatter.format(timeLeft);
                    // The cash amount is read again on every tick, so a change to the entity shows
                    // within a second.
                    String cash = entity.getCash_num();
                    String originString = String.format(mContext.getResources().getString(R.string.withdraw_type_2_tips), cash, timeText);
                    spans.clear();
                    spans.add(new SpanTextBuilder.HighlightSpan(cash, DensityUtil.dp2px(mContext, 13.0F), Color.parseColor("#FA6400"), true));
                    spans.add(new SpanTextBuilder.HighlightSpan(timeText, DensityUtil.dp2px(mContext, 13.0F), Color.parseColor("#FA6400"), true));

                    // Same progress rule as in countDownTime: total progress minus whole seconds
                    // left.
                    withdrawHolder.task_progress.setProgress(entity.getProgress() - timeLeft);
                    withdrawHolder.tv_task_title.setText(SpanTextBuilder.build(mContext, originString, spans));
                }

                @Override
                public void onFinish() {
                    // Same removal and full redraw as in countDownTime.
                    rewardInfoEntities.remove(entity);
                    notifyDataSetChanged();
                }
            };
            withdrawHolder.cdt.start();
        }

    }

    /**
     * A recycled holder stops its countdown and its guide animation; so do all of them once the
     * list's adapter is removed as the page goes.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // LotteryHolder has no timer or animation, so only WithdrawHolder needs this cleanup.
        if (holder instanceof WithdrawHolder) {
            WithdrawHolder withdrawHolder = (WithdrawHolder) holder;
            if (withdrawHolder.cdt != null) {
                withdrawHolder.cdt.cancel();
                withdrawHolder.cdt = null;
            }
            // guideAnim is cancelled but not cleared; the next showHandGuide cancels it again and
            // replaces it.
            if (withdrawHolder.guideAnim != null) withdrawHolder.guideAnim.cancel();
        }
    }

    @Override
    public int getItemCount() {
        return rewardInfoEntities == null ? 0 : rewardInfoEntities.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (rewardInfoEntities == null) {
            return 0;
        }
        // Maps withdraw_type 1 to view type 0, 2 to 1 and 3 to 2. Any other value falls through to
        // 0 and is shown as a time-only countdown row.
        if (rewardInfoEntities.get(position).getWithdraw_type() == 1) {
            return 0;
        } else if (rewardInfoEntities.get(position).getWithdraw_type() == 2) {
            return 1;
        } else if (rewardInfoEntities.get(position).getWithdraw_type() == 3) {
            return 2;
        }
        return 0;
    }

    /**
     * Used for view types 0 and 1. cdt is the countdown currently driving this holder's views, or
     * null when none is running; guideAnim is the pulse of its hand guide.
     */
    public final class WithdrawHolder extends RecyclerView.ViewHolder {
        /**
         * Title text, rewritten on every countdown tick.
         */
        public TextView tv_task_title;
        /**
         * Action button; both row kinds label it 抽奖.
         */
        public TextView ib_task_btn;
        public ProgressBar task_progress;
        /**
         * Pulsing hand guide shown over the button area.
         */
        public ImageView img_guide_item;
        public CountDownTimer cdt = null;
        public AnimatorSet guideAnim;

        public WithdrawHolder(View view) {
            super(view);
            // Views are looked up in the withdraw_item_type_2 layout that onCreateViewHolder
            // inflates for view types 0 and 1.
            tv_task_title = view.findViewById(R.id.tv_task_title);
            ib_task_btn = view.findViewById(R.id.ib_task_btn);
            task_progress = view.findViewById(R.id.task_progress);
            img_guide_item = view.findViewById(R.id.img_guide_item);
        }
    }

    /**
     * Holder for view type 2, inflated from withdraw_item_type_1; it adds a tip text and a tip
     * image that opens the withdraw web page.
     */
    public final class LotteryHolder extends RecyclerView.ViewHolder {
        public TextView tv_task_title;
        public TextView ib_task_btn;
        public ProgressBar task_progress;
        public TextView tv_extract_tips;
        public ImageView tv_extract_tips_img;

        public LotteryHolder(View view) {
            super(view);
            // A view ID missing from withdraw_item_type_1 would leave its field null and make
            // binding fail when it is used.
            tv_task_title = view.findViewById(R.id.tv_task_title);
            ib_task_btn = view.findViewById(R.id.ib_task_btn);
            task_progress = view.findViewById(R.id.task_progress);
            tv_extract_tips = view.findViewById(R.id.tv_extract_tips);
            tv_extract_tips_img = view.findViewById(R.id.tv_extract_tips_img);
        }
    }
}
