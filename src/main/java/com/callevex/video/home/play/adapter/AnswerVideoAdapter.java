/*
 * Feeds a vertically paged list in which each video page carries a two-option quiz, mixed with ad
 * rows. Each bind of a video page fills the holder and builds the correct option from the entry's
 * subject name and the wrong one from its first error answer. It may also start that page's player
 * and sets the bottom content bar. Option taps require login, are passed to the registered
 * listener only while the question is unanswered, and pulse the tapped option; a separate pulsing
 * hand guide can point at the correct option and is removed on tap. Several fields hold whatever
 * the most recent bind or tap left, so they describe the last bound page, not necessarily the one
 * on screen.
 */
package com.callevex.video.home.play.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.appbox.baseutils.GlobalConfig;
import com.liquid.box.R;
import com.callevex.video.home.play.VideoPlayer;
import com.callevex.video.home.play.entity.AnswerModule;
import com.callevex.video.home.play.entity.VideoItemEntity;
import com.callevex.video.home.play.itemholder.DrawAdItemHolder;
import com.callevex.video.home.play.itemholder.VideoItemHolder;

import app.core.Logger;
import core.SharedPrefs;
import app.core.TaskManager;
import app.core.AppConfig;
import app.core.DialogHelper;
import app.core.HtmlTagHandler;
import app.core.TextSpanHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 视频列表数据适配器
 */

public class AnswerVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    
    private static final String TAG = "AnswerVideoAdapter";
    
    /**
     * The caller's list itself, stored by reference and returned by getData, so the caller's later
     * changes to it are what the adapter binds from.
     */
    private List<VideoItemEntity> mVideoList;
    
    /**
     * Scratch list cleared and refilled with the two options by each setAnswerData call.
     */
    private List<AnswerModule> answerListBeanList = new ArrayList<>();
    
    /**
     * Position whose player starts on its first bind; reset to -1 once used so a later rebind of
     * the same page does not restart it.
     */
    private int mInitPosition;
    
    /**
     * One-shot flag: the next video page bound starts its player, whatever its position, and
     * clears the flag.
     */
    private boolean isRefresh;
    
    /**
     * Last VideoItemHolder bound.
     */
    private VideoItemHolder tempHolder;
    
    /**
     * Position of the most recent bind, -1 before any; RecyclerView also binds pages that are not
     * yet on screen, so this can differ from the visible page.
     */
    private int currentPosition = -1;
    
    /**
     * Last pulse set started for the first and for the second option, kept so a new tap can cancel
     * a pulse still running.
     */
    private AnimatorSet anim1;
    private AnimatorSet anim2;
    
    /**
     * Latest scale animators, overwritten by both setAnim1 and setAnim2.
     */
    private ObjectAnimator scaleX;
    private ObjectAnimator scaleY;
    /**
     * Last bound video holder; the bottom bar check at the end of onBindViewHolder reads it.
     */
    private VideoItemHolder videoItemHolder;
    /**
     * Optional; when null, a valid tap still hides the guide and pulses the option.
     */
    private OnAnswerItemClickListener onAnswerItemClickListner;
    /**
     * Set that pulses the one hand guide currently shown; replaced by each showHandGuide call.
     */
    private AnimatorSet handGuideAnim;
    /** The guide view that handGuideAnim pulses. */
    private View handGuideView;
    
    /**
     * Used to inflate ad rows, to fill holders, and for toasts and the login dialog.
     */
    private Context mContext;
    
    public AnswerVideoAdapter(Context context, List<VideoItemEntity> videoList) {
        this.mContext = context;
        this.mVideoList = videoList;
    }
    
    public void setInitPosition(int position) {
        // Must be set before that page is bound for its player to start on its own.
        this.mInitPosition = position;
    }
    
    public int getCurrentPosition() {
        return currentPosition;
    }
    
    public List<VideoItemEntity> getData() {
        return mVideoList;
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        
        View itemview = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_pager, parent, false);
        // Ad rows get their own holder and layout; every other view type gets a VideoItemHolder on
        // the pager page layout.
        if (viewType == VideoItemEntity.SHORT_VIDEO_AD_TYPE) {
            View itemViewAd = LayoutInflater.from(mContext).inflate(R.layout.draw_ad_item_layout, parent, false);
            return new DrawAdItemHolder(itemViewAd);
        }
        return new VideoItemHolder(itemview);
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Any exception in the bind is logged and ends the bind, leaving the holder as far as it
        // got.
        try {
            Logger.log(TAG, " onBindViewHolder:" + position);
            // Recorded before the empty check, so it changes even when a null or empty list binds
            // nothing.
            currentPosition = position;
            if (mVideoList == null || mVideoList.size() == 0) {
                return;
            }
            if (holder instanceof VideoItemHolder) {
                tempHolder = (VideoItemHolder) holder;
                
                // Each page fills the whole height of the list.
                holder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                videoItemHolder = (VideoItemHolder) holder;
                videoItemHolder.setData(mVideoList.get(position), mContext);
                setAnswerData(videoItemHolder, position);
                
                // Both flags are consumed by the first page that matches, so autoplay happens once
                // per setInitPosition or setIsRefresh call.
                if (position == mInitPosition || isRefresh) {
                    isRefresh = false;
                    mInitPosition = -1;
                    // The player starts only when the first child of videoLayout is a VideoPlayer;
                    // otherwise the flags are still cleared and nothing plays.
                    if (videoItemHolder.videoLayout.getChildAt(0) != null
                            && videoItemHolder.videoLayout.getChildAt(0) instanceof VideoPlayer) {
                        VideoPlayer videoPlayer = (VideoPlayer) videoItemHolder.videoLayout.getChildAt(0);
                        videoPlayer.startVideo();
                    }
                }
                
                // Any mode other than "d" hides the bar at first; only page 0 brings it back,
                // sliding it up from one bar height below into place over 400 ms after a 2000 ms
                // delay.
                if (!AppConfig.bottomContentMode.equals("d")) {
                    
                    videoItemHolder.bottom_content_view.setVisibility(View.GONE);
                    
                    if (position == 0) {
                        final View bottomContentView = videoItemHolder.bottom_content_view;
                        // The delayed task sets the bar visible 2000 ms later, whatever the check
                        // at the end of this bind chose.
                        bottomContentView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                TranslateAnimation animation = new TranslateAnimation(
                                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                                        Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                                animation.setDuration(400);
                                bottomContentView.setVisibility(View.VISIBLE);
                                bottomContentView.startAnimation(animation);
                            }
                        }, 2000);
                    }
                } else {
                    videoItemHolder.bottom_content_view.setVisibility(View.VISIBLE);
                }
                
            } else if (holder instanceof DrawAdItemHolder) {
                ((DrawAdItemHolder) holder).setData(mVideoList.get(position), mContext);
                // Ad rows return here, before the bottom bar check below.
                return;
            }
            
            // This check runs last and sets the final bottom_content_view visibility for a video
            // page's bind; an ad row has no such view.
            if (AppConfig.bottomContentSwitch == 1 && GlobalConfig.getInstance().getChannel().equals("kuaishou-kh")) {
                videoItemHolder.bottom_content_view.setVisibility(View.GONE);
            } else {
                videoItemHolder.bottom_content_view.setVisibility(View.VISIBLE);
            }
            
        } catch (Exception e) {
            Logger.logError(TAG, "AnswerVideoAdapter error:" + e.getMessage());
        }
        
    }
    
    /**
     * 设置答题数据
     */
    private void setAnswerData(VideoItemHolder videoItemHolder, int position) {
        // Failures, such as an entry with no error answer where get(0) throws, are logged and stop
        // filling the options and title, but the tap listeners below are still attached.
        try {
            answerListBeanList.clear();
            // 正确答案
            AnswerModule rightAnswer = new AnswerModule();
            // The correct option carries an empty id and wrong_status 0, while the wrong option
            // takes the id and name of the first error answer and wrong_status 1.
            rightAnswer.setAnswer_id("");
            rightAnswer.setAnswer_name(mVideoList.get(position).videoEntity.getSubject_name());
            rightAnswer.setWrong_status(0);
            rightAnswer.setWrong_mask(0);
            rightAnswer.setItem_select(false);
            answerListBeanList.add(rightAnswer);
            // 错误答案
            AnswerModule wrongAnswer = new AnswerModule();
            wrongAnswer.setAnswer_id(mVideoList.get(position).videoEntity.getError_answer().get(0).getAnswer_id());
            wrongAnswer.setAnswer_name(mVideoList.get(position).videoEntity.getError_answer().get(0).getAnswer_name());
            wrongAnswer.setWrong_status(1);
            wrongAnswer.setWrong_mask(0);
            wrongAnswer.setItem_select(false);
            answerListBeanList.add(wrongAnswer);
            Logger.log(TAG, " isetHandGuide currentPosition " + currentPosition + " position " + position);
            // 除第一个外打乱答案顺序
            if (position != 0) {
                Collections.shuffle(answerListBeanList);
            }
            videoItemHolder.item1.setAnswer(answerListBeanList.get(0));
            videoItemHolder.item2.setAnswer(answerListBeanList.get(1));
            videoItemHolder.tvTitle.setText(TextSpanHelper.fromHtml(mVideoList.get(position).videoEntity.getQuestion(), new HtmlTagHandler()));
        } catch (Exception e) {
            Logger.log(TAG, " isetHandGuide Exception " + e.getMessage());
        }
    
        // Both listeners use this holder; a tap is passed on only while neither option reports
        // isAnswered, and after that every tap shows a toast instead.
        videoItemHolder.item1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-out users get the login dialog and the tap is otherwise dropped, with no
                // listener call, guide change or pulse.
                if (!TaskManager.getInstance().isLoggedIn()) {
                    DialogHelper.showWxLoginDialog(mContext);
                    return;
                }
                if (!videoItemHolder.item1.isAnswered() && !videoItemHolder.item2.isAnswered()) {
                    if (onAnswerItemClickListner != null) {
                        // Index 0 names item1 here and 1 names item2 in the other listener,
                        // whichever answer the shuffle put there.
                        onAnswerItemClickListner.onAnswerItemClick(0, videoItemHolder.item1.getSelectAnswerId());
                    }
                    // 隐藏手势
                    removeHandGuide(videoItemHolder.img_guide_item_1);
                    setAnim1(videoItemHolder.item1);
                } else {
                    Toast.makeText(mContext, "本题答过了，滑动下一个视频继续吧", Toast.LENGTH_SHORT).show();
                }
            }
        });
        videoItemHolder.item2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TaskManager.getInstance().isLoggedIn()) {
                    DialogHelper.showWxLoginDialog(mContext);
                    return;
                }
                if (!videoItemHolder.item2.isAnswered() && !videoItemHolder.item1.isAnswered()) {
                    if (onAnswerItemClickListner != null) {
                        onAnswerItemClickListner.onAnswerItemClick(1, videoItemHolder.item2.getSelectAnswerId());
                    }
                    // 隐藏手势
                    removeHandGuide(videoItemHolder.img_guide_item_2);
                    setAnim2(videoItemHolder.item2);
                } else {
                    Toast.makeText(mContext, "本题答过了，滑动下一个视频继续吧", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    
    /**
     * 选择动画1
     */
    private void setAnim1(View item1) {
        // Each tap gets a new AnimatorSet, so only the tapped option pulses; cancel stops the previous
        // run if it is still in progress.
        if (anim1 != null) {
            anim1.cancel();
        }
        anim1 = new AnimatorSet();
        // The option scales from 0.8 up to 1.1 and settles at 1 over 200 ms, slowing toward the
        // end.
        scaleX = ObjectAnimator.ofFloat(item1, "scaleX", 0.8f, 1.1f, 1);
        scaleY = ObjectAnimator.ofFloat(item1, "scaleY", 0.8f, 1.1f, 1);
        anim1.setDuration(200);// 设置动画时间
        anim1.setInterpolator(new DecelerateInterpolator());
        anim1.play(scaleX).with(scaleY);// 两个动画同时开始
        anim1.start();
    }
    
    /**
     * 选择动画2
     */
    private void setAnim2(View item2) {
        // Same pulse as setAnim1 for the second option, kept in its own set so the two options
        // never cancel each other.
        if (anim2 != null) {
            anim2.cancel();
        }
        anim2 = new AnimatorSet();
        scaleX = ObjectAnimator.ofFloat(item2, "scaleX", 0.8f, 1.1f, 1);
        scaleY = ObjectAnimator.ofFloat(item2, "scaleY", 0.8f, 1.1f, 1);
        anim2.setDuration(200);// 设置动画时间
        anim2.setInterpolator(new DecelerateInterpolator());
        anim2.play(scaleX).with(scaleY);// 两个动画同时开始
        anim2.start();
    }
    
    @Override
    public int getItemCount() {
        return mVideoList == null ? 0 : mVideoList.size();
    }
    
    @Override
    public int getItemViewType(int position) {
        // A null list or null entry maps to 0; any other entry supplies its own type, which
        // onCreateViewHolder compares with SHORT_VIDEO_AD_TYPE.
        return (mVideoList == null || mVideoList.get(position) == null) ? 0 : mVideoList.get(position).type;
    }
    
    /**
     * Converts dp to whole pixels by multiplying by the screen density and adding 0.5 before
     * truncating, so positive values round to nearest: 10 dp at density 2.75 gives 27.5 + 0.5 = 28
     * px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
    
    public void setIsRefresh(boolean isRefresh) {
        this.isRefresh = isRefresh;
    }
    
    public void setOnAnswerItemClickListner(OnAnswerItemClickListener onAnswerItemClickListner) {
        // Replaces any earlier listener; null turns off only the callback.
        this.onAnswerItemClickListner = onAnswerItemClickListner;
    }
    
    public interface OnAnswerItemClickListener {
        /**
         * position is the option index, 0 or 1, not the adapter position; selectAnswerId comes
         * from the tapped option.
         */
        void onAnswerItemClick(int position, String selectAnswerId);
    }
    
    /**
     * 显示手势动画
     */
    public void showHandGuide(View view) {
        view.setVisibility(View.VISIBLE);
        // One guide pulses at a time: the set of the guide shown before is cancelled, not added to.
        if (handGuideAnim != null) {
            handGuideAnim.cancel();
        }
        handGuideAnim = new AnimatorSet();
        // Recorded so removeHandGuide cancels this set only for the guide it drives.
        handGuideView = view;
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(view, "scaleX", 1, 1.15f, 1);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, "scaleY", 1, 1.15f, 1);
        // The guide pulses 1 to 1.15 to 1 every 500 ms until a remove or hide below cancels it.
        animatorX.setRepeatCount(ValueAnimator.INFINITE);
        animatorY.setRepeatCount(ValueAnimator.INFINITE);
        handGuideAnim.setDuration(500);// 设置动画时间
        handGuideAnim.setInterpolator(new DecelerateInterpolator());
        handGuideAnim.play(animatorX).with(animatorY);// 两个动画同时开始
        // Raised above its siblings so the guide draws over the option it points at.
        view.bringToFront();
        handGuideAnim.start();
    }
    
    /**
     * Points the guide at each option whose name equals the entry's subject name, the correct
     * answer, and is not selected, and removes it from an option failing either test; position
     * must index mVideoList.
     */
    public void setHandGuide(int position, VideoItemHolder videoItemHolder) {
        if (null == videoItemHolder) return;
        if (mVideoList.get(position).videoEntity.getSubject_name().equals(videoItemHolder.item1.getItemName()) && !videoItemHolder.item1.isSelected()) {
            showHandGuide(videoItemHolder.img_guide_item_1);
        } else {
            removeHandGuide(videoItemHolder.img_guide_item_1);
        }
        if (mVideoList.get(position).videoEntity.getSubject_name().equals(videoItemHolder.item2.getItemName()) && !videoItemHolder.item2.isSelected()) {
            // If both options matched, this second call cancels the first guide's pulse, leaving
            // that guide visible but still.
            showHandGuide(videoItemHolder.img_guide_item_2);
        } else {
            removeHandGuide(videoItemHolder.img_guide_item_2);
        }
    }
    
    /**
     * 移除手势引导
     */
    private void removeHandGuide(View img_guideCard) {
        // Hidden guides are left alone, so the stored flag is written only when a visible guide is
        // removed.
        if (img_guideCard.getVisibility() == View.VISIBLE) {
            // clearAnimation stops only view Animations; the AnimatorSet pulse needs its own
            // cancel.
            img_guideCard.clearAnimation();
            // handGuideView is set only together with a new handGuideAnim, so the cancel never
            // meets null; removing the other guide leaves the current pulse running.
            if (img_guideCard == handGuideView) {
                handGuideAnim.cancel();
            }
            img_guideCard.setVisibility(View.GONE);
            SharedPrefs.putBoolean( "file_answer_data", "key_second_use_step", false);
        }
    }
    
    /**
     * 隐藏手势
     */
    public void hideHandGuide(VideoItemHolder videoItemHolder) {
        // removeHandGuide, applied to both guide views of the holder.
        if (null == videoItemHolder) return;
        removeHandGuide(videoItemHolder.img_guide_item_1);
        removeHandGuide(videoItemHolder.img_guide_item_2);
    }
}
