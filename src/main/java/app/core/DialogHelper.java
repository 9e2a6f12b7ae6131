/*
 * Builds and shows the app's modal dialogs and custom toasts: answer results, questionnaires,
 * reward videos, withdrawals, login consent, the lucky-draw list and the daily ranking. Each
 * dialog is a ThemedDialog filled from a layout resource and wired with click listeners.
 * Answer-flow dialogs hand control back through AnswerDialogCallback, often after a rewarded video
 * requested from DrawAdLoader and, when the reward is granted, a report sent through AdRewardApi.
 * Static fields carry state between calls: the right-answer and wrong-answer dialogs share
 * countdownSeconds, and the refreshRewardDialog methods act on the dialog that showRewardAdDialog
 * stored, only while it is showing. Several builders return a dialog without showing it, so the
 * caller must call show().
 */
package app.core;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.appbox.baseutils.AesUtils;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.appbox.retrofithttp.request.PostRequest;
import com.google.gson.Gson;
import org.greenrobot.eventbus.EventBus;
import com.liquid.box.BaseApplication;
import com.liquid.box.R;
import com.liquid.box.message.MessageEvent;
import com.liquid.box.message.PersonRefreshMessageEvent;
import com.liquid.box.message.TaskRefreshMessageEvent;
import com.liquid.box.x5Webview.WebViewActivity;
import com.liquid.box.x5Webview.X5WebViewActivity;
import com.liquid.union.sdk.UnionFeedAd;
import com.callevex.video.customview.CustomLinearLayoutManager;
import com.callevex.video.customview.StrokeTextView;
import com.callevex.video.customview.StrokeTextView1;
import com.callevex.video.customview.TitleView;
import com.callevex.video.home.me.withdraw.WithdrawSuccessEntity;
import com.callevex.video.home.me.withdraw.WxWithdrawActivity;
import com.callevex.video.home.play.adapter.LuckListAdapter;
import com.callevex.video.home.play.adapter.QuestionListAdapter;
import com.callevex.video.home.play.adapter.RankingListAdapter;
import com.callevex.video.home.play.entity.AnswerEntity;
import com.callevex.video.home.play.entity.LuckListEntry;
import com.callevex.video.home.play.entity.LuckRewardEntry;
import com.callevex.video.home.play.entity.QuestionnaireEntity;
import com.callevex.video.home.play.entity.RankingEntity;
import com.callevex.video.home.task.QuestionTaskListAdapter;
import com.callevex.video.home.task.entity.TaskEntity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;

/**
 * 对话框管理
 */

public class DialogHelper {
    /**
     * Seconds left before the continue label of the right-answer or wrong-answer dialog accepts
     * clicks. Both dialogs reset it to 3 and decrement it from their own timers, so the most
     * recently opened of the two owns the count. A negative value means the countdown is over, and
     * further ticks leave the label alone.
     */
    private static int countdownSeconds;
    /**
     * The reward dialog most recently built by showRewardAdDialog. refreshRewardDialog,
     * refreshRewardDialogNoDesc and the callbacks set up in showTaskRewardDialog all reach it
     * through this field. Opening a new reward dialog therefore replaces the one those methods
     * update or dismiss.
     */
    private static Dialog rewardDialog;
    /**
     * Context saved by showRewardAdDialog so the refresh methods can play the reward sound without
     * being given a context. It stays set after that dialog closes.
     */
    private static Context currentContext;
    /**
     * Read only by the fail-tag branch of showRewardAdDialog. There, a non-null answer whose
     * dialog type is 2 hides the play image, the timer text and the close image.
     */
    private static AnswerEntity currentAnswer;
    /**
     * Screen width minus 20 pixels. Each showRewardAdDialog call recomputes it and uses it to size
     * the feed ad container and the image area below the content.
     */
    private static int dialogWidth;
    /**
     * Width in pixels of the default display, taken from the metrics that showRewardAdDialog
     * reads.
     */
    private static int screenWidth;
    /**
     * Drives the hour, minute and second digits of the ranking dialog. It is static so that
     * cancelRankingTimers can stop the timer left by an earlier ranking dialog before a new one
     * starts.
     */
    private static CountDownTimer rankingCountdownTimer;
    /**
     * Exists only after the 23:40 cutoff, where it rewrites the ranking title every second until
     * 23:59:59. It is cancelled together with rankingCountdownTimer.
     */
    private static CountDownTimer rankingNewRoundTimer;
    /**
     * Click-type tags. The caller passes one of them to showRewardAdDialog, which compares it with
     * equals to pick the icon, the text shown when the countdown ends and whether the close image
     * appears.
     */
    public static String taskDialogTag = "taskDialog";
    public static String redPackDialogTag = "redPackDialog";
    public static String guaguaDialogTag = "guaguaDialog";
    public static String successDialogTag = "successDialog";
    public static String failDialogTag = "failDialog";
    /**
     * Kept between calls so that showLuckListDialog can refill and reshow the same dialog for the
     * same context instead of building another. dismissLuckListDialog hides it but keeps the
     * reference for reuse.
     */
    public static android.app.Dialog luckListDialog;

    /**
     * Shows a dimmed dialog with a single way out: the confirm button, which dismisses it and then
     * reports onResult(false). Back presses and outside touches are ignored because both cancel
     * options are switched off.
     */
    public static void showAnswerMarketErrorDialog(final Context context, AnswerEntity answerEntity, final AnswerDialogCallback callback) {
        final Dialog dialog = new ThemedDialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_answer_market_error_layout);
        // Removing the decor padding lets the layout reach the window edges. FLAG_DIM_BEHIND with
        // dimAmount 0.8 darkens everything behind the dialog strongly. The attributes are written
        // back so that the dim amount takes effect.
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        lp.dimAmount = 0.8f;
        dialog.getWindow().setAttributes(lp);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        TextView confirmView = dialog.findViewById(R.id.right);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, so whatever the caller shows
                // next is not stacked under this dialog.
                dialog.dismiss();
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        });
        dialog.show();
    }

    /**
     * Same dimmed, non-cancelable setup as showAnswerMarketErrorDialog, with the right-answer
     * layout. Its confirm button also dismisses and reports onResult(false).
     */
    public static void showAnswerMarketRightDialog(final Context context, AnswerEntity answerEntity, final AnswerDialogCallback callback) {
        final Dialog dialog = new ThemedDialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_answer_market_right_layout);
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        lp.dimAmount = 0.8f;
        dialog.getWindow().setAttributes(lp);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        TextView confirmView = dialog.findViewById(R.id.right);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        });
        dialog.show();
    }

    /**
     * Shows the reward message with the reward amount highlighted, and a second line built from a
     * string resource with the next withdrawal amount highlighted. Both buttons only dismiss. The
     * dismiss listener reports onResult(false), so every way of closing reports exactly once.
     */
    public static void showGuideWithdrawDialog(Context context, final AnswerEntity answerEntity, final AnswerDialogCallback callback) {
        Logger.log("DialogHelper", "submitAnswer showGuideWithdrawDialog");

        final Dialog dialog = new ThemedDialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.get_reward_cash);
        View confirmView = dialog.findViewById(R.id.right);
        TextView textView = dialog.findViewById(R.id.content);
        String content = answerEntity.getDialog_info().getStrMessageInfo();
        // SpanTextBuilder.build receives the message and one highlight span for the reward value
        // at 20sp. If building the spans throws, the catch sets the plain message so the dialog
        // still shows text.
        try {
            ArrayList<SpanTextBuilder.HighlightSpan> highlightSpans = new ArrayList<>();
            highlightSpans.add(new SpanTextBuilder.HighlightSpan(
                    "" + answerEntity.getReward(),
                    DensityUtil.sp2px(context, 20), Color.parseColor(""), true));
            textView.setText(SpanTextBuilder.build(context, content, highlightSpans));
        } catch (Exception e) {
            textView.setText(content);
        }
        TextView nextBt = dialog.findViewById(R.id.content_2);
        // The next extract value is formatted into the resource string and passed again as the
        // highlight text, so SpanTextBuilder has the exact substring to style. If building the
        // spans throws, the plain formatted string is used instead.
        String text2 = String.format(context.getResources().getString(R.string.get_reward_text_2), ""+answerEntity.getNext_extract());
        try {
            ArrayList<SpanTextBuilder.HighlightSpan> highlightSpans = new ArrayList<>();
            highlightSpans.add(new SpanTextBuilder.HighlightSpan(
                    "" + answerEntity.getNext_extract(),
                    DensityUtil.sp2px(context, 20), Color.parseColor(""), true));
            nextBt.setText(SpanTextBuilder.build(context, text2, highlightSpans));

        } catch (Exception e) {
            nextBt.setText(text2);
        }

        dialog.findViewById(R.id.left)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The callback sits in the dismiss listener rather than in the button handlers. Closing by
        // either button, or by the back key (the dialog stays cancelable), therefore reaches the
        // caller the same way.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        });
        dialog.show();
    }

    /**
     * Shows a questionnaire that fastjson parses from the JSONArray into QuestionnaireEntity
     * objects. The adapter receives both the parsed questions and a list of blank copies. Submit
     * stays inactive until the adapter reports a selection. The answers are then posted with
     * source "config", and a success response dismisses the dialog, which reports onResult(false)
     * through the dismiss listener. Every other path, including the close image and the back key,
     * also ends in that listener.
     */
    public static void showQuestionnaireDialog(Context context, AnswerEntity answerEntity, final AnswerDialogCallback callback, JSONArray object) {
        Logger.log("DialogHelper", "submitAnswer showQuestionnaireDialog");

        EventTracker.track("u_home_question_popup", null);
        final Dialog dialog = new ThemedDialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_show_question);
        dialog.setCanceledOnTouchOutside(false);
        View confirmView = dialog.findViewById(R.id.right);
        ImageView closeView = dialog.findViewById(R.id.left);

        List<QuestionnaireEntity> list = JSONObject.parseArray(object.toString(), QuestionnaireEntity.class);

        // With exactly one question, the close image is hidden and the tip text is replaced.
        // Leaving then takes an answer or the back key, since only outside touches are disabled.
        if (list != null && list.size() == 1) {
            closeView.setVisibility(View.GONE);
            TextView tipsView = dialog.findViewById(R.id.tip);
            tipsView.setText("为了给您提供更有趣的题目，请回答以下问题");
        }

        // Each copy keeps the id, the multi-select flag and the question text but starts with an
        // empty answer list. Originals and copies go to the adapter together, and getQuestionList
        // later supplies what is submitted.
        List<QuestionnaireEntity> currentList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            QuestionnaireEntity questionnaireEntity = new QuestionnaireEntity();
            questionnaireEntity.setId(list.get(i).getId());
            questionnaireEntity.setIs_many(list.get(i).getIs_many());
            questionnaireEntity.setQuestion(list.get(i).getQuestion());
            questionnaireEntity.setAnswer_list(new ArrayList<>());
            currentList.add(questionnaireEntity);
        }

        RecyclerView recyclerView = dialog.findViewById(R.id.recyclerview_question);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        final QuestionListAdapter listAdapter = new QuestionListAdapter(context, list, currentList);
        recyclerView.setAdapter(listAdapter);
        TextView textView = dialog.findViewById(R.id.content);
        String content = answerEntity.getDialog_info().getStrMessageInfo();
        // The message gets the reward amount highlighted at 20sp. A failure while building the
        // spans falls back to the plain message.
        try {

            ArrayList<SpanTextBuilder.HighlightSpan> highlightSpans = new ArrayList<>();
            highlightSpans.add(new SpanTextBuilder.HighlightSpan(
                    "" + answerEntity.getReward(),
                    DensityUtil.sp2px(context, 20), Color.parseColor(""), true));
            textView.setText(SpanTextBuilder.build(context, content, highlightSpans));

        } catch (Exception e) {
            textView.setText(content);
        }

        TextView nextBt = dialog.findViewById(R.id.content_2);
        // The get_reward_text_4 resource gets the next extract value, which is then highlighted
        // the same way. The catch falls back to the plain formatted text.
        String text2 = String.format(context.getResources().getString(R.string.get_reward_text_4), "" + answerEntity.getNext_extract());
        try {
            ArrayList<SpanTextBuilder.HighlightSpan> highlightSpans = new ArrayList<>();
            highlightSpans.add(new SpanTextBuilder.HighlightSpan(
                    "" + answerEntity.getNext_extract(),
                    DensityUtil.sp2px(context, 20), Color.parseColor(""), true));
            nextBt.setText(SpanTextBuilder.build(context, text2, highlightSpans));

        } catch (Exception e) {
            nextBt.setText(text2);
        }


        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter's question list is turned into a JSON array string. It is handed to
                // AnswerSubmitter.submit and also placed, with source "config", in the parameter
                // map that is posted below. Without a selection, only a toast appears and the
                // dialog stays open.
                if (listAdapter.isSelect()) {
                    String json = com.alibaba.fastjson.JSONArray.parseArray(JSON.toJSONString(listAdapter.getQuestionList())).toString();

                    Map<String, String> params = new HashMap<>();
                    params.put("source", "config");
                    params.put("answer_list", json);
                    AnswerSubmitter.submit(json);
                    String answerListStr;
                    // When AppConfig.encryptEnabled is set, the Gson JSON of the parameter map is
                    // AES-encrypted with AesUtils. Otherwise the plain JSON is sent. Either way it
                    // travels as the single business_data parameter.
                    if (AppConfig.encryptEnabled) {
                        answerListStr = AesUtils.encrypt(new Gson().toJson(params));
                    } else {
                        answerListStr = new Gson().toJson(params);
                    }

                    PostRequest subscribe = RetrofitHttpManager.post("https://api.service.example/behaviors/answer_summit")
                            .params("business_data", answerListStr);
                    subscribe.execute(new SimpleCallBack() {
                        @Override
                        public void onSuccess(Object response) {
                            handleResponse((String) response);
                        }

                        @Override
                        public void onError(ApiException e) {
                            Logger.log("DialogHelper", e.getMessage());
                        }

                        // Only code 1 counts as success: a toast is shown and the dialog is
                        // dismissed. Any other code leaves the dialog open and shows the server's
                        // message when there is one. Malformed JSON is caught and logged, so the
                        // user sees nothing.
                        public void handleResponse(String response) {
                            try {
                                EventTracker.track("u_home_question_submit", null);
                                org.json.JSONObject jsonObject = new org.json.JSONObject(response);
                                if (jsonObject.optInt("code") == 1) {
                                    ToastUtils.showToast(BaseApplication.getContext(), "", Toast.LENGTH_SHORT);
                                    dialog.dismiss();
                                } else {
                                    String msg = jsonObject.optString("message");
                                    if (!TextUtils.isEmpty(msg)) {
                                        ToastUtils.showToast(BaseApplication.getContext(), msg, Toast.LENGTH_SHORT);
                                    }
                                }
                            } catch (Exception ex) {
                                Logger.log("DialogHelper", "error:" + ex.getMessage());
                            }
                        }
                    });

                } else {
                    Toast.makeText(context, "为了向您提供更有趣的题目，请您选择选项后领取红包", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Every close path, including the dismissal after a successful submit, reports
        // onResult(false) here.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        });


        // After each item click the selection is checked again, so the confirm button shows the
        // active drawable only while the adapter reports a complete selection.
        listAdapter.setOnQuestionItemClickListner(new QuestionListAdapter.OnQuestionItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                if (listAdapter.isSelect()) {
                    confirmView.setBackgroundResource(R.drawable.continue_answer);
                } else {
                    confirmView.setBackgroundResource(R.drawable.continue_answer_nor);
                }
            }
        });
        dialog.show();
    }

    /**
     * Shows the full-screen correct-answer dialog. It holds a rotating background, optional level
     * and progress blocks, the total balance, a streak bonus line and two actions. The
     * double-reward button plays a rewarded video. The continue label becomes clickable after a
     * three-second countdown and then either forces a video or reports onSkipped. The dismiss
     * listener stops the countdown timer and the rotation.
     */
    public static void showAnswerRightDialog(final Context context, final AnswerEntity answerEntity, final AnswerDialogCallback callback, int countdown) {

        // getDialog_info is dereferenced here and throughout, so the entity must carry dialog
        // info.
        String msg = answerEntity.getDialog_info().getStrMessageInfo();

        EventTracker.track("b_success_dialog_show", null);
        final Dialog dialog = new ThemedDialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_answer_right_layout);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;   //宽度
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;    //高度
        dialogWindow.setAttributes(lp);

        // refreshCoin is called only when the found view really is a TitleView, so layouts without
        // one are left alone.
        View titleView = dialog.findViewById(R.id.title_view);
        if (titleView instanceof TitleView) {
            ((TitleView) titleView).refreshCoin();
        }


        ImageView imageView = dialog.findViewById(R.id.rose_bg);
        ImageView reward_coin = dialog.findViewById(R.id.reward_coin);

        //匀速转动导入动画
        Animation rotate_anim = AnimationUtils.loadAnimation(context, R.anim.rotate_anim);
        // A linear interpolator keeps the rotation of the background image at constant speed
        // instead of easing in and out.
        LinearInterpolator lir = new LinearInterpolator();
        rotate_anim.setInterpolator(lir);
        if (rotate_anim != null) {
            imageView.startAnimation(rotate_anim);
        } else {
            imageView.setAnimation(rotate_anim);
            imageView.startAnimation(rotate_anim);
        }


        LottieAnimationView lottieAnimationView = dialog.findViewById(R.id.lottie_coin);

        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams dimParams = dialog.getWindow().getAttributes();
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dimParams.dimAmount = 0.8f;
        dialog.getWindow().setAttributes(dimParams);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        TextView tipsView = dialog.findViewById(R.id.tv_tips);
        // The title line is shown only when the server sent a non-empty title. GONE removes its
        // space from the layout.
        if (!TextUtils.isEmpty(answerEntity.getDialog_info().getStrTitleInfo())) {
            tipsView.setText(answerEntity.getDialog_info().getStrTitleInfo());
            tipsView.setVisibility(View.VISIBLE);
        } else {
            tipsView.setVisibility(View.GONE);
        }

        TextView rewardTv = dialog.findViewById(R.id.tv_reward);
        RelativeLayout lv_lay = dialog.findViewById(R.id.lay_levle);
        // The level block is made INVISIBLE, which keeps its space, when there is no level info or
        // when its description or advance is null. Otherwise it shows the level number, the
        // advance as a percent, a progress bar out of 100 and the next-level description parsed as
        // HTML.
        if (answerEntity.getLevel_info() != null) {
            AnswerEntity.LevelInfoBean levelInfoBean = answerEntity.getLevel_info();
            if (levelInfoBean.getLevel_desc() == null || levelInfoBean.getCurrent_advance() == null) {
                lv_lay.setVisibility(View.INVISIBLE);
            } else {
                lv_lay.setVisibility(View.VISIBLE);
                TextView lv = dialog.findViewById(R.id.tv_lv);
                TextView pro_schedule = dialog.findViewById(R.id.pro_schedule);
                TextView next_lv = dialog.findViewById(R.id.tv_next_lv);
                lv.setText("" + levelInfoBean.getCurrent_level());
                pro_schedule.setText(levelInfoBean.getCurrent_advance() + "%");
                next_lv.setText(Html.fromHtml(levelInfoBean.getLevel_desc()));
                ProgressBar lv_progress = dialog.findViewById(R.id.lv_progress);
                lv_progress.setMax(100);
                // The advance is converted to a Double and truncated, so 67.9 becomes a progress
                // of 67.
                int pro = new Double(levelInfoBean.getCurrent_advance()).intValue();
                lv_progress.setProgress(pro);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pro_schedule.getLayoutParams();
                Display display = dialog.getWindow().getWindowManager().getDefaultDisplay();//获取窗口管理器
                // The percent label sits over the bar at the same share of the usable width, 20dp
                // to the left. At 3x density on a 1080px screen, usable width is 1080−168=912; a
                // progress of 50 gives 912*50/100−60=396px, and a negative result is clamped to 0.
                int marginLeft = (display.getWidth() - DensityUtil.dp2px(context, 56) )* pro / 100 - DensityUtil.dp2px(context, 20);

                if (marginLeft < 0) {
                    marginLeft = 0;
                }
                // The label is right-aligned with the bar once less than 42dp of room is left to
                // its right, so it never runs off the end. At 95% the margin is 912*95/100−60=806,
                // which leaves 106px, below 126px, so it is right-aligned. At 50%, 516px is left
                // and the computed left margin is used.
                if (display.getWidth() - DensityUtil.dp2px(context, 56) - marginLeft < DensityUtil.dp2px(context, 42)) {
                    layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.lv_progress);
                } else {
                    layoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.lv_progress);
                    layoutParams.leftMargin = marginLeft;
                }
                pro_schedule.setLayoutParams(layoutParams);
            }
        } else {
            lv_lay.setVisibility(View.INVISIBLE);
        }

        RelativeLayout answer_dialog_progress = dialog.findViewById(R.id.lay_dialog_progress);
        TextView tv_progress_text = dialog.findViewById(R.id.tv_progress_text);
        // The submit-tips block and its text appear only when tips are present and non-empty. The
        // tips text is parsed as HTML, the advance is shown as a percent and drives a bar out of
        // 100, and the description fills the money label.
        if (answerEntity.getSubmit_tips() == null || TextUtils.isEmpty(answerEntity.getSubmit_tips().getTips())) {
            answer_dialog_progress.setVisibility(View.GONE);
            tv_progress_text.setVisibility(View.GONE);
        } else {
            answer_dialog_progress.setVisibility(View.VISIBLE);
            tv_progress_text.setVisibility(View.VISIBLE);

            TextView tv_progress = dialog.findViewById(R.id.tv_progress);
            TextView tv_progress_money = dialog.findViewById(R.id.tv_progress_money);
            ProgressBar progressBar = dialog.findViewById(R.id.dialog_progress);


            tv_progress_text.setText(Html.fromHtml(answerEntity.getSubmit_tips().getTips()));
            tv_progress.setText(answerEntity.getSubmit_tips().getAdvance() + "%");
            tv_progress_money.setText(answerEntity.getSubmit_tips().getDesc());

            progressBar.setProgress((int) answerEntity.getSubmit_tips().getAdvance());
            progressBar.setMax(100);
        }

        // When the reward label is a StrokeTextView, its stroke layer is painted white before the
        // message is set.
        if (rewardTv instanceof StrokeTextView) {
            ((StrokeTextView) rewardTv).strokeText.setTextColor(context.getResources().getColor(R.color.white));
        }
        rewardTv.setText(msg);
        // The reward image is made visible only for the gold reward type. Other types leave it as
        // the layout defines it.
        if (answerEntity.getDialog_info().getReward_type().equals("gold")) {
            dialog.findViewById(R.id.reward_img).setVisibility(View.VISIBLE);
        }

        TextView answerRightBtn = dialog.findViewById(R.id.tv_answer_right_btn);
        TextView tv_get_reward = dialog.findViewById(R.id.tv_get_reward);
        TextView tv_total_money = dialog.findViewById(R.id.tv_total_money);
        // The coin balance is converted at 100000 coins per unit and rounded half-up to two
        // places, then the cash amount is added. For example, 123456 coins give 1.23456, rounded
        // to 1.23, and a cash amount of 0.5 makes 1.73. Because the division is done in float,
        // very large balances lose precision before the rounding.
        BigDecimal coinMoney = new BigDecimal(TaskManager.getInstance().getCoinBalance() / 100000.0f);
        String totalMoney = String.format("", (coinMoney.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()) + TaskManager.getInstance().getCashAmount());
        tv_total_money.setText(totalMoney);
        // Countdown trace: the first tick shows 3 and leaves 2, the next shows 2 and leaves 1,
        // then 1 leaves 0. From that moment a click goes through. The following tick shows 0,
        // swaps in the button description when there is one, and leaves −1, after which ticks
        // return at once.
        countdownSeconds = 3;

        tv_get_reward.setText(String.format("", countdownSeconds));
        // Integer.MAX_VALUE milliseconds is about 24.8 days, so in practice the timer never
        // finishes. It keeps ticking once a second until the dismiss listener cancels it, and
        // onFinish is left empty.
        final CountDownTimer timer = new CountDownTimer(Integer.MAX_VALUE, 1000) {
            @Override
            public void onTick(long l) {
                if (countdownSeconds < 0) {
                    return;
                }
                tv_get_reward.setText(String.format("", countdownSeconds));
                if (countdownSeconds == 0) {
                    if (!TextUtils.isEmpty(answerEntity.getDialog_info().getPBtnsInfo().getDescs())) {
                        tv_get_reward.setText(answerEntity.getDialog_info().getPBtnsInfo().getDescs());
                    }
                }
                countdownSeconds--;
            }

            @Override
            public void onFinish() {
            }
        };
        timer.start();
        // Unless AppConfig.rewardCountdownFlag equals the constant it is compared with, the
        // countdown is skipped. The count is forced to 0 and the timer is cancelled before its
        // first tick can run. The button description is shown at once, so the continue label works
        // immediately.
        if (!Objects.equals(AppConfig.rewardCountdownFlag, "")) {
            countdownSeconds = 0;
            timer.cancel();
            if (!TextUtils.isEmpty(answerEntity.getDialog_info().getPBtnsInfo().getDescs())) {
                tv_get_reward.setText(answerEntity.getDialog_info().getPBtnsInfo().getDescs());
            }
        }
        // Dismissal stops the timer, which would otherwise go on touching a detached label, and
        // clears the background rotation.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (timer != null)
                    timer.cancel();
                if(imageView != null)
                    imageView.clearAnimation();
            }
        });
        // The streak count comes as a string and is parsed with Integer.parseInt, so it must be
        // numeric. Counts below 5 leave the bonus line untouched. Higher counts pick one of four
        // tiers of percentage and progress multiplier.
        String continuous_win = answerEntity.getContinuous_win();
        if (continuous_win != null && Integer.parseInt(continuous_win) > 0) {
            TextView tv_paird_subsidy = dialog.findViewById(R.id.tv_paird_subsidy);
            int number = Integer.parseInt(continuous_win);
            SpannableStringBuilder spannableStringBuilder;
            float reward = answerEntity.getReward();
            String reward_type = answerEntity.getDialog_info().getReward_type();
            String unint = reward_type.equals("cash") ? "" : "";
            // Tiers: 5–14 wins use 10% with 0.09, 15–29 use 20% with 0.17, 30–49 use 30% with
            // 0.25, and 50 or more use 50% with 0.33. A streak of 20 with a reward of 200 coins
            // shows 20% and 34.
            if (number >= 5 && number < 15) {
                spannableStringBuilder = buildPairedRewardText(continuous_win, context, reward, 0.1, 0.09, unint, reward_type);
                tv_paird_subsidy.setText(spannableStringBuilder);
            } else if (number >= 15 && number < 30) {
                spannableStringBuilder = buildPairedRewardText(continuous_win, context, reward, 0.2, 0.17, unint, reward_type);

                tv_paird_subsidy.setText(spannableStringBuilder);
            } else if (number >= 30 && number < 50) {
                spannableStringBuilder = buildPairedRewardText(continuous_win, context, reward, 0.3, 0.25, unint, reward_type);

                tv_paird_subsidy.setText(spannableStringBuilder);
            } else if (number >= 50) {
                spannableStringBuilder = buildPairedRewardText(continuous_win, context, reward, 0.5, 0.33, unint, reward_type);

                tv_paird_subsidy.setText(spannableStringBuilder);
            }


        }
        // The double-reward button dismisses the dialog, shows a toast about the doubled reward
        // and loads a rewarded video on the normal slot. A failed load or a skipped video reports
        // onResult(true). A completed video reports onRewardGranted and posts the reward through
        // AdRewardApi with a null callback.
        answerRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Toast.makeText(BaseApplication.getContext(), "观看视频即可获得翻倍奖励", Toast.LENGTH_LONG).show();
                EventTracker.track("b_click_ad_reward", null);
                DrawAdLoader.getInstance().loadAd(new DrawAdLoader.AdRewardCallback() {
                    @Override
                    public void onAdFailed(final String codeId) {
                        if (callback != null) {
                            callback.onResult(true);
                        }
                    }

                    @Override
                    public void onAdShown(String adid) {
                        HashMap<String, String> paramMap = new HashMap<>();
                        paramMap.put("dialogType", "oldDialog");
                        EventTracker.track("b_show_video", paramMap);
                    }

                    @Override
                    public void onAdClosed(String adid) {

                    }

                    // isReward is false when the video did not grant the reward; a toast is shown
                    // and the caller gets onResult(true). When it is true, the caller is told
                    // first and the reward is then reported to the server with the ad and strategy
                    // ids.
                    @Override
                    public void onRewardResult(final String codeId, final boolean isReward, final String adid,
                                               final String behavior_id, final String strategy_id, boolean ext_flag, boolean time_limit_flag) {
                        if (!isReward) {
                            ToastUtils.showToast(BaseApplication.getContext(), "", Toast.LENGTH_LONG);
                            if (callback != null) {
                                callback.onResult(true);
                            }
                        } else {
                            if (callback != null) {
                                callback.onRewardGranted();
                            }
                            AdRewardApi.postAnswerAdReward(answerEntity, adid, behavior_id, strategy_id, ext_flag, time_limit_flag,null);
                        }

                    }
                }, DrawAdLoader.getAdSlotId(), null);
            }
        });
        // Clicks are ignored while the countdown is above zero. After that the dialog closes, and
        // either a forced video starts through showForceAdReward with isResult true, or onSkipped
        // is reported when force_video is not 1.
        tv_get_reward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (countdownSeconds > 0) {
                    return;
                }
                dialog.dismiss();
                if (answerEntity.getDialog_info().getForce_video() == 1) {
                    showForceAdReward(answerEntity, true, callback);
                } else if (callback != null) {
                    callback.onSkipped();
                }

            }
        });
        dialog.show();
    }

    /**
     * Builds the bonus line for a win streak from the paired_reward string resource. It inserts
     * the streak count, the bonus percentage and, in parentheses, the progress multiplier applied
     * to the reward plus the unit. All three inserted parts are highlighted at 16sp in #F8542F.
     */
    public static SpannableStringBuilder buildPairedRewardText(String number, Context context, float reward, double rewardMultip, double progressRewardMultip, String unint, String reward_type) {

        // Cash rewards are formatted with two decimals and every other type as a whole number. For
        // example, a cash reward of 2.0 with multiplier 0.09 shows 0.18, and a gold reward of 200
        // with 0.17 shows 34.
        DecimalFormat decimalFormat = new DecimalFormat("#0.00");
        if (reward_type.equals("cash")) {
            decimalFormat = new DecimalFormat("#0.00");
        } else {
            decimalFormat = new DecimalFormat("#0");
        }
        DecimalFormat moneyFormat = decimalFormat;
        String numberSp = "" + number;
        DecimalFormat rewardFormat = new DecimalFormat("#0");
        // The "#0" format rounds to a whole percent, so floating results such as
        // 0.3*100=30.000000000000004 still print as 30%.
        String rewardSp = rewardFormat.format(rewardMultip * 100) + "%";
        String progressRewardSp = "(" + moneyFormat.format(progressRewardMultip * reward) + unint + ")";
        String info = String.format(context.getResources().getString(R.string.paired_reward), numberSp, rewardSp, progressRewardSp);
        ArrayList<SpanTextBuilder.HighlightSpan> spans = new ArrayList<>();
        spans.add(new SpanTextBuilder.HighlightSpan(numberSp, DensityUtil.sp2px(context, 16), Color.parseColor("#F8542F"), true));
        spans.add(new SpanTextBuilder.HighlightSpan(rewardSp, DensityUtil.sp2px(context, 16), Color.parseColor("#F8542F"), true));
        spans.add(new SpanTextBuilder.HighlightSpan(progressRewardSp, DensityUtil.sp2px(context, 16), Color.parseColor("#F8542F"), true));

        // SpanTextBuilder applies the three highlights to the filled-in string, so each
        // highlighted piece must appear in it exactly as written here.
        SpannableStringBuilder stringBuilder = SpanTextBuilder.build(context, info, spans);
        return stringBuilder;
    }

    /**
     * Shows a questionnaire for the task screen built from the given answer list. It mirrors
     * showQuestionnaireDialog: copies with empty answers are built, submit waits for a full
     * selection, and a dismiss listener is not installed, so closing reports nothing. Answers are
     * posted with source "task", and success refreshes the user's task data.
     */
    public static void showTaskQuestionDialog(Context context, List<TaskEntity.AnswerListBean> answerList) {
        Logger.log("DialogHelper", "submitAnswer showTaskQuestionDialog");
        EventTracker.track("u_task_question_popup", null);
        final Dialog dialog = new ThemedDialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_show_task_question);
        TextView confirmView = dialog.findViewById(R.id.tv_submit);
        List<QuestionnaireEntity> currentList = new ArrayList<>();
        for (int i = 0; i < answerList.size(); i++) {
            QuestionnaireEntity questionnaireEntity = new QuestionnaireEntity();
            questionnaireEntity.setId(answerList.get(i).getId());
            questionnaireEntity.setIs_many(answerList.get(i).getIs_many());
            questionnaireEntity.setQuestion(answerList.get(i).getQuestion());
            questionnaireEntity.setAnswer_list(new ArrayList<>());
            currentList.add(questionnaireEntity);
        }

        RecyclerView recyclerView = dialog.findViewById(R.id.recyclerview_task_question);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        final QuestionTaskListAdapter listAdapter = new QuestionTaskListAdapter(context, answerList, currentList);
        recyclerView.setAdapter(listAdapter);
        dialog.findViewById(R.id.close)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the home questionnaire, the JSON is not handed to AnswerSubmitter. It
                // only goes into the posted parameters, optionally AES-encrypted.
                if (listAdapter.isSelect()) {

                    String json = com.alibaba.fastjson.JSONArray.parseArray(JSON.toJSONString(listAdapter.getQuestionList())).toString();

                    Map<String, String> params = new HashMap<>();
                    params.put("source", "task");
                    params.put("answer_list", json);
                    String answerListStr;
                    if (AppConfig.encryptEnabled) {
                        answerListStr = AesUtils.encrypt(new Gson().toJson(params));
                    } else {
                        answerListStr = new Gson().toJson(params);

                    }
                    PostRequest subscribe = RetrofitHttpManager.post("https://api.service.example/behaviors/answer_summit")
                            .params("business_data", answerListStr);
                    subscribe.execute(new SimpleCallBack() {
                        @Override
                        public void onSuccess(Object response) {
                            handleResponse((String) response);
                        }

                        @Override
                        public void onError(ApiException e) {
                            Logger.log("DialogHelper", e.getMessage());
                        }

                        // On code 1, the user info is refreshed and a TaskRefreshMessageEvent is
                        // posted on the default EventBus so task screens reload. The reward from
                        // the data object is then shown in a toast and the dialog closes. If data
                        // is missing, the resulting exception is caught and logged and the dialog
                        // stays open.
                        public void handleResponse(String response) {
                            try {
                                EventTracker.track("u_task_question_submit", null);
                                org.json.JSONObject jsonObject = new org.json.JSONObject(response);
                                if (jsonObject.optInt("code") == 1) {
                                    TaskManager.getInstance().refreshUserInfo();
                                    EventBus.getDefault().post(new TaskRefreshMessageEvent());
                                    org.json.JSONObject data = jsonObject.optJSONObject("data");
                                    String reward = data.optString("reward");
                                    String content = data.optString("reward_type").equals("cash")
                                            ? "" + reward + ""
                                            : "" + reward + "";
                                    ToastUtils.showToast(BaseApplication.getContext(), content, Toast.LENGTH_SHORT);
                                    dialog.dismiss();

                                } else {
                                    // Any other code keeps the dialog open and shows the server
                                    // message only when it is non-empty.
                                    String msg = jsonObject.optString("message");
                                    if (!TextUtils.isEmpty(msg)) {
                                        ToastUtils.showToast(BaseApplication.getContext(), msg, Toast.LENGTH_SHORT);
                                    }
                                }
                            } catch (Exception ex) {
                                Logger.log("DialogHelper", "error:" + ex.getMessage());
                            }
                        }
                    });

                } else {
                    Toast.makeText(context, "请完成问卷后再次提交", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The submit button background switches between red and grey as the selection becomes
        // complete or incomplete.
        listAdapter.setOnQuestionItemClickListner(new QuestionTaskListAdapter.OnQuestionItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                if (listAdapter.isSelect()) {
                    confirmView.setBackgroundResource(R.drawable.btn_round_red);
                } else {
                    confirmView.setBackgroundResource(R.drawable.btn_round_grey);
                }
            }
        });
        dialog.show();
    }

    /**
     * Shows a withdraw prompt with the server title and message. The left button and the back key
     * close it, and the dismiss listener reports onResult(false). The confirm button reports the
     * same result directly and then sets the my-page flag in KeyFlagStore.
     */
    public static void showAnswerWithdrawDialog(Context context, final AnswerEntity answerEntity, final AnswerDialogCallback callback) {
        final Dialog dialog = new ThemedDialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.answer_withdraw_dialog);
        TextView confirmView = dialog.findViewById(R.id.right);
        TextView titleView = dialog.findViewById(R.id.title);
        TextView contentView = dialog.findViewById(R.id.tv_desc);
        titleView.setText(answerEntity.getDialog_info().getStrTitleInfo());

        contentView.setText(answerEntity.getDialog_info().getStrMessageInfo());

        dialog.findViewById(R.id.left)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dismiss listener is removed before dismissing, otherwise onResult(false)
                // would be sent twice: once by the listener and once just below.
                dialog.setOnDismissListener(null);
                dialog.dismiss();
                if (callback != null) {
                    callback.onResult(false);
                }

                KeyFlagStore.setFlag("key_my_page");
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        });
        dialog.show();
    }

    /**
     * Starts a forced rewarded video on the force slot, passing the extra true flag to loadAd. A
     * failed load, or a video that did not grant the reward, reports onResult(false), with a toast
     * in the second case only when isResult is true. A granted reward reports onRewardGranted and
     * posts the answer reward with the callback, so AdRewardApi can follow up.
     */
    public static void showForceAdReward(final AnswerEntity answerEntity, boolean isResult, final AnswerDialogCallback callback) {

        // A non-empty force toast message from the server takes priority and is shown as the
        // custom force toast. Otherwise the generic toast about doubled rewards appears only when
        // isResult is true.
        if (!TextUtils.isEmpty(answerEntity.getForce_toast_msg())) {
            showForceRewardToast(answerEntity.getForce_toast_msg());
        } else if (isResult) {
            Toast.makeText(BaseApplication.getContext(), "观看视频即可获得翻倍奖励", Toast.LENGTH_LONG).show();
        }
        EventTracker.track("b_click_ad_reward_force", null);
        DrawAdLoader.getInstance().loadAd(new DrawAdLoader.AdRewardCallback() {
            @Override
            public void onAdFailed(String codeId) {
                if (callback != null) {
                    callback.onResult(false);
                }
            }

            @Override
            public void onAdShown(String adid) {

            }

            @Override
            public void onAdClosed(String adid) {

            }

            @Override
            public void onRewardResult(String codeId, boolean isReward, final String adid, String behavior_id, String strategy_id, boolean ext_flag, boolean time_limit_flag) {
                Logger.log("DialogHelper", "addAdReward isReward " + isReward);

                if (!isReward) {
                    if (isResult) {
                        ToastUtils.showToast(BaseApplication.getContext(), "", Toast.LENGTH_LONG);
                    }
                    if (callback != null) {
                        callback.onResult(false);
                    }

                } else {
                    if (callback != null) {
                        callback.onRewardGranted();
                    }
                    AdRewardApi.postAnswerAdReward(answerEntity, adid, behavior_id, strategy_id, ext_flag, time_limit_flag, callback);
                }
            }
        }, DrawAdLoader.getForceAdSlotId(), null, true);
    }

    /**
     * Same forced-video flow as showForceAdReward, driven by a game id and a caller-supplied toast
     * message. A granted reward is posted with postWinGameAdReward and a null callback, so the
     * caller hears only onRewardGranted. loadAd is called without the extra true flag used by
     * showForceAdReward.
     */
    public static void showForceAdRewardWithToast(final String gameId,String toastMsg, boolean isResult, final AnswerDialogCallback callback) {

        if (!TextUtils.isEmpty(toastMsg)) {
            showForceRewardToast(toastMsg);
        } else if (isResult) {
            Toast.makeText(BaseApplication.getContext(), "观看视频即可获得翻倍奖励", Toast.LENGTH_LONG).show();
        }
        EventTracker.track("b_click_ad_reward_force", null);
        DrawAdLoader.getInstance().loadAd(new DrawAdLoader.AdRewardCallback() {
            @Override
            public void onAdFailed(String codeId) {
                if (callback != null) {
                    callback.onResult(false);
                }
            }

            @Override
            public void onAdShown(String adid) {

            }

            @Override
            public void onAdClosed(String adid) {

            }

            @Override
            public void onRewardResult(String codeId, boolean isReward, String adid, String behavior_id, String strategy_id, boolean ext_flag, boolean time_limit_flag) {
                Logger.log("DialogHelper", "addAdReward isReward " + isReward);

                if (!isReward) {
                    if (isResult) {
                        ToastUtils.showToast(BaseApplication.getContext(), "", Toast.LENGTH_LONG);
                    }
                    if (callback != null) {
                        callback.onResult(false);
                    }

                } else {
                    if (callback != null) {
                        callback.onRewardGranted();
                    }
                    AdRewardApi.postWinGameAdReward(gameId,adid, behavior_id, strategy_id, ext_flag, time_limit_flag, null);
                }
            }
        }, DrawAdLoader.getForceAdSlotId(), null);
    }

    /**
     * Shows a centered, long custom toast built from the toast_force_reward layout. The message is
     * parsed as HTML into the gold label. Nothing is shown when ActivityHolder has no live
     * activity, and any exception while building it is swallowed.
     */
    public static void showForceRewardToast(String msg) {
        try {
            // The activity must exist and be neither destroyed nor finishing, because its
            // LayoutInflater inflates the toast view.
            if (ActivityHolder.getInstance().getActivity() == null || ActivityHolder.getInstance().getActivity().isDestroyed() || ActivityHolder.getInstance().getActivity().isFinishing()) {
                return;
            }
            Toast mToast = new Toast(BaseApplication.getContext());
            LayoutInflater inflater = LayoutInflater.from(ActivityHolder.getInstance().getActivity());
            View view = inflater.inflate(R.layout.toast_force_reward, null);
            TextView tv_desc = view.findViewById(R.id.tv_desc);
            // Which description text is set depends on whether AppConfig.forceToastStyle equals
            // the compared constant.
            if (AppConfig.forceToastStyle.equals("")) {
                tv_desc.setText("");
            } else {
                tv_desc.setText("");
            }
            TextView content = view.findViewById(R.id.tv_reward_gold);
            content.setText(Html.fromHtml(msg));

            mToast.setGravity(Gravity.CENTER, 0, 0);
            mToast.setView(view);
            mToast.setDuration(Toast.LENGTH_LONG);
            mToast.show();
            EventTracker.track("click_daily_reward_dialog_video", new HashMap<String, String>());
        } catch (Exception ex) {
        }
    }

    /**
     * Plays the error sound and shows a full-screen, non-cancelable dialog with an optional
     * message. Its only button dismisses it and reports onResult(true).
     */
    public static void showAnswerExceptionDialog(final Context context, String exceptionTips, final AnswerDialogCallback callback) {
        EventTracker.track("b_show_exception_dialog", null);
        MediaPlayerManager.getMainInstance().playRawResource(context, R.raw.error);
        final Dialog dialog = new ThemedDialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_answer_error_layout_2);
        Window dialogWindow = dialog.getWindow();


        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;   //宽度
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;    //高度
        dialogWindow.setAttributes(lp);
        TextView tv_strTitleInfo = dialog.findViewById(R.id.tv_strTitleInfo);
        // The message replaces the layout's title only when it is non-empty, so the layout's own
        // text stays otherwise.
        if (!TextUtils.isEmpty(exceptionTips)) {
            tv_strTitleInfo.setText(exceptionTips);
        }
        TextView button = dialog.findViewById(R.id.ib_watch_ad);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (callback != null) {
                    callback.onResult(true);
                }
            }
        });
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 答错弹窗
     */
    public static void showAnswerErrorDialog(final Context context, final AnswerEntity answerEntity, final String bizFrom, final AnswerDialogCallback callback) {

        // Shows the wrong-answer dialog. By default it offers a revive video and a continue label
        // gated by the same three-second countdown as the correct-answer dialog. For dialog type 2
        // the streak and prompt parts are hidden and the button becomes a plain next-question
        // button. Time spent on screen is tracked on dismiss. The dialog cannot be cancelled, so
        // only its two controls close it.
        Logger.log("", "showAnswerErrorDialog ConfigFromServer.reward_toast_flag " + AppConfig.rewardToastFlag);
        // Captured before the dialog is built so that the dismiss listener can report how long it
        // stayed open.
        final long startTimeStamp = System.currentTimeMillis();
        EventTracker.track("b_fail_dialog_show", null);
        final Dialog dialog = new ThemedDialog(context, R.style.BaseDialog);


        dialog.setContentView(R.layout.dialog_answer_error_layout);

        TitleView title_view = dialog.findViewById(R.id.title_view);
        title_view.refreshCoin();
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        lp.dimAmount = 0.8f;
        dialog.getWindow().setAttributes(lp);
        TextView tv_total_money = dialog.findViewById(R.id.tv_total_money);
        // The same total as in the correct-answer dialog: coins divided by 100000, rounded half-up
        // to two places, plus the cash amount.
        BigDecimal coinMoney = new BigDecimal(TaskManager.getInstance().getCoinBalance() / 100000.0f);
        String totalMoney = String.format("", (coinMoney.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + TaskManager.getInstance().getCashAmount()));
        tv_total_money.setText(totalMoney);
        dialog.findViewById(R.id.iv_paird_end).setVisibility(View.VISIBLE);
        dialog.findViewById(R.id.layout_paird_prompt).setVisibility(View.VISIBLE);
        TextView next_reward_num = dialog.findViewById(R.id.next_reward_num);
        TextView tv_next_music = dialog.findViewById(R.id.tv_next_music);

        final TextView button = dialog.findViewById(R.id.ib_watch_ad);
        // Dialog type 2 hides the streak-end image, the continue label, the next-reward text and
        // the prompt layout, and turns the button into a next-question button.
        if (answerEntity.getDialog_info().getDialogType() == 2) {
            dialog.findViewById(R.id.iv_paird_end).setVisibility(View.GONE);
            tv_next_music.setVisibility(View.GONE);
            next_reward_num.setVisibility(View.GONE);
            dialog.findViewById(R.id.layout_paird_prompt).setVisibility(View.GONE);
            button.setBackgroundResource(R.drawable.next_question);
            button.setText(R.string.next_question);

        }
        // The message is parsed as HTML into the next-reward label only when it is non-empty.
        if (!TextUtils.isEmpty(answerEntity.getDialog_info().getStrMessageInfo())) {
            next_reward_num.setText(Html.fromHtml(answerEntity.getDialog_info().getStrMessageInfo()));
        }
        // This branch makes the final decision on the prompt layout's visibility, after the
        // earlier defaults and the type-2 block.
        if (answerEntity.getDialog_info().getDialogType() == 2) {
            dialog.findViewById(R.id.layout_paird_prompt).setVisibility(View.GONE);
        } else {
            dialog.findViewById(R.id.layout_paird_prompt).setVisibility(View.VISIBLE);
        }
        button.setVisibility(View.VISIBLE);
        // The count is shared with the correct-answer dialog and runs the same way: 3, 2, 1, then
        // clicks are allowed and the description replaces the number.
        countdownSeconds = 3;

        tv_next_music.setText(String.format("", countdownSeconds));
        final CountDownTimer timer = new CountDownTimer(Integer.MAX_VALUE, 1000) {
            @Override
            public void onTick(long l) {

                if (countdownSeconds < 0) {

                    return;

                }

                tv_next_music.setText(String.format("", countdownSeconds));
                if (countdownSeconds == 0) {
                    if (!TextUtils.isEmpty(answerEntity.getDialog_info().getPBtnsInfo().getDescs())) {
                        tv_next_music.setText(answerEntity.getDialog_info().getPBtnsInfo().getDescs());
                    }

                }
                countdownSeconds--;
            }

            @Override
            public void onFinish() {


            }
        };
        timer.start();
        // As in the correct-answer dialog, unless AppConfig.rewardCountdownFlag equals the
        // compared constant, the countdown is cancelled before its first tick and the continue
        // label works immediately.
        if (!Objects.equals(AppConfig.rewardCountdownFlag, "")) {
            countdownSeconds = 0;
            timer.cancel();
            if (!TextUtils.isEmpty(answerEntity.getDialog_info().getPBtnsInfo().getDescs())) {
                tv_next_music.setText(answerEntity.getDialog_info().getPBtnsInfo().getDescs());
            }
        }
        // Dismissal cancels the endless timer and reports the stay time in milliseconds with type
        // "error". For example, a dialog closed 4500 ms after it was built reports a duration of
        // "4500".
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (timer != null)
                    timer.cancel();
                long stayTime = System.currentTimeMillis() - startTimeStamp;
                Map<String, String> params = new HashMap<>();
                params.put("duration", String.valueOf(stayTime));
                params.put("type", "error");
                EventTracker.track("u_stay_time", params);

            }
        });
        // Clicks wait for the countdown. After it, the dialog closes and either a forced video
        // starts, with no result toast because isResult is false, or onResult(false) is reported.
        tv_next_music.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (countdownSeconds > 0) {
                    return;
                }
                dialog.dismiss();
                if (answerEntity.getDialog_info().getForce_video() == 1) {
                    showForceAdReward(answerEntity, false, callback);
                } else if (callback != null) {
                    callback.onResult(false);
                }
            }
        });
        // For type 2 the button behaves like the continue label: a forced video or
        // onResult(false), and it returns before any revive logic.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (answerEntity.getDialog_info().getDialogType() == 2) {
                    EventTracker.track("b_click_error_next", null);
                    if (answerEntity.getDialog_info().getForce_video() == 1) {
                        showForceAdReward(answerEntity, false, callback);
                    } else if (callback != null) {
                        callback.onResult(false);
                    }

                    return;
                }
                EventTracker.track("b_click_ad_error", null);
                // The wrong answer is reported with level, question, music id and bizFrom before
                // the revive video loads, so the report is sent whatever the video does.
                AnswerSubmitter.reportError(answerEntity.getGame_level(), answerEntity.getQuestion_id(), answerEntity.getMusic_id(), bizFrom);
                DrawAdLoader.getInstance().loadAd(new DrawAdLoader.AdRewardCallback() {
                    @Override
                    public void onAdFailed(final String codeId) {
                        if (callback != null) {
                            callback.onResult(false);
                        }

                    }

                    @Override
                    public void onAdShown(String adid) {
                    }

                    @Override
                    public void onAdClosed(String adid) {

                    }

                    // A skipped revive video shows the revive-failed toast and reports
                    // onResult(false). A completed video reports onCancelled, and a failed load
                    // also reports onResult(false).
                    @Override
                    public void onRewardResult(final String codeId, final boolean isReward, final String adid, String behavior_id, String strategy_id, boolean ext_flag, boolean time_limit_flag) {
                        Logger.log("DialogHelper", "showAnswerErrorDialog onReward");
                        if (!isReward) {
                            ToastUtils.showToast(BaseApplication.getContext(), "跳过视频,复活失败", Toast.LENGTH_LONG);
                            if (callback != null) {
                                callback.onResult(false);
                            }
                        } else if (callback != null) {
                            callback.onCancelled();
                        }


                    }
                }, DrawAdLoader.getAdSlotId(), null);

            }
        });

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    /**
     * Plays the correct sound and opens the reward dialog with the task tag as its click type.
     * Watching the reward dismisses that dialog and hands the answer to TaskRewardHandler. Closing
     * only dismisses it.
     */
    public static void showTaskRewardDialog(final Context context, final AnswerEntity answerEntity, final String clickTypel) {
        Logger.log("", "showTaskRewardDialog  answerEntity " + answerEntity);

        // The ad type goes with the tracking event only when the entity and its ad reward info are
        // both present.
        if (answerEntity != null && answerEntity.getAd_reward_info() != null) {
            HashMap<String, String> paramMap = new HashMap<>();
            paramMap.put("ad_type", answerEntity.getAd_reward_info().getAd_type());
            EventTracker.track("b_show_task_dialog", paramMap);
        } else {
            EventTracker.track("b_show_task_dialog", null);
        }
        // The reward is read both as an int coin count and as a money amount, and the one that
        // does not match the reward type is zeroed. A cash reward of 1.5 leaves money 1.5 and
        // coins 0. A gold reward of 120 leaves coins 120 and money 0, which takes the first branch
        // below.
        int coinReward = (int) answerEntity.getReward();
        double moneyReward = answerEntity.getReward();
        String moneyText = String.format("", moneyReward);

        if ("cash".equals(answerEntity.getDialog_info().getReward_type())) {
            coinReward = 0;
        } else {
            moneyReward = 0;
        }
        String rewardStrTemp;
        if (moneyReward == 0) {
            rewardStrTemp = "+" + coinReward + "";
        } else if (coinReward == 0) {
            rewardStrTemp = "+" + moneyText + "";
        } else {
            rewardStrTemp = "+" + coinReward + "" + moneyText + "";
        }
        MediaPlayerManager.getMainInstance().playRawResource(context, R.raw.right);
        showRewardAdDialog(context, rewardStrTemp, "", clickTypel, new RewardCallback() {
            @Override
            public void onRewardWatched() {
                // Both callbacks close the dialog through the shared rewardDialog field, which at
                // this point holds the dialog opened just below.
                if (rewardDialog != null) {
                    rewardDialog.dismiss();
                }
                TaskRewardHandler.handle(context, answerEntity, clickTypel);
            }

            @Override
            public void onRewardClosed() {
                if (rewardDialog != null) {
                    rewardDialog.dismiss();
                }
            }
        });
    }

    /**
     * Shows a full-screen guide at the top of the window with the current balance highlighted.
     * Closing and confirming both dismiss it, and confirming also posts MessageEvent(2,
     * "key_my_page") on the default EventBus for subscribers elsewhere.
     */
    public static void showNewWithdrawGuideDialog(Context context) {
        EventTracker.track("b_show_new_withdraw_guide", null);
        final Dialog dialog = new ThemedDialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.withdraw_guide_dialog);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;   //宽度
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;    //高度
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.TOP);
        TextView confirmView = dialog.findViewById(R.id.right);
        ImageView closeView = dialog.findViewById(R.id.left);
        TextView textView = dialog.findViewById(R.id.content);

        // The balance is the coin balance divided by 100000, rounded half-up to two places, plus
        // the cash amount. It is formatted once into the resource text and once as the highlight
        // text.
        BigDecimal coinMoney = new BigDecimal(TaskManager.getInstance().getCoinBalance() / 100000.0f);
        Double current_money = coinMoney.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + TaskManager.getInstance().getCashAmount();
        String text1 = String.format(textView.getResources().getString(R.string.get_reward_text_7), String.format("", current_money));
        ArrayList<SpanTextBuilder.HighlightSpan> highlightSpans = new ArrayList<>();
        highlightSpans.add(new SpanTextBuilder.HighlightSpan(
                "" + String.format("", current_money),
                DensityUtil.sp2px(context, 16), Color.parseColor("#F8542F"), true));
        textView.setText(SpanTextBuilder.build(context, text1, highlightSpans));
        dialog.findViewById(R.id.left)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        EventTracker.track("u_click_withdraw_close", null);
                    }
                });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                EventTracker.track("b_withdraw_guide_click", null);
                EventBus.getDefault().post(new MessageEvent(2, "key_my_page"));
            }
        });
        AppConfig.withdrawGuideStyle.equals("");
        dialog.show();
    }

    /*  新手引导*/
    public static void showNewUserGuideDialog(Context context, DialogInterface.OnDismissListener listener) {
        // Shows the first-run guide: the first-task image is loaded from the configured URL with a
        // default drawable as placeholder, and the guide tip is highlighted at 40sp. Its only
        // button dismisses it, and the caller's listener, when given, receives that dismissal.
        final Dialog dialog = new ThemedDialog(context, R.style.BaseDialog);
        EventTracker.track("u_show_new_guid", null);
        dialog.setContentView(R.layout.guide_new_user_dialog2);
        ImageView iv_first_task_url = dialog.findViewById(R.id.first_task_url);
        ImageLoader.loadImage(iv_first_task_url, AppConfig.firstTaskImageUrl, R.drawable.guide_default_img);
        TextView tv_task_guide = dialog.findViewById(R.id.tv_task_guide);
        // The tip is padded with a space on each side inside the text, and the highlight looks for
        // the tip followed by one space, which matches the inserted part.
        String text = String.format(context.getString(R.string.new_guide_tips), " " + AppConfig.guideTipText + " ");
        try {
            ArrayList<SpanTextBuilder.HighlightSpan> highlightSpans = new ArrayList<>();
            highlightSpans.add(new SpanTextBuilder.HighlightSpan(
                    AppConfig.guideTipText + " ",
                    DensityUtil.sp2px(context, 40), Color.parseColor(""), true));
            tv_task_guide.setText(SpanTextBuilder.build(context, text, highlightSpans));
        } catch (Exception e) {
            tv_task_guide.setText(text);
        }
        dialog.findViewById(R.id.right)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventTracker.track("u_click_new_guid", null);
                        dialog.dismiss();

                    }
                });
        // The dialog's own dismiss listener forwards to the caller's listener only when one was
        // given, so a null listener is allowed.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onDismiss(dialog);
                }
            }
        });
        dialog.show();
        // Calling these after show() still takes effect: from then on, outside touches and the
        // back key cannot close the dialog.
        dialog.setCanceledOnTouchOutside(false);  //设置点击屏幕不消失
        dialog.setCancelable(false);

    }

    /**
     * Shows a centered custom toast for a video reward. It parses the JSON's data object into an
     * AnswerEntity with Gson and fills the description and the title from it. A missing data
     * object, bad JSON or a missing activity ends silently, because every exception is swallowed.
     */
    public static void showVideoRewardToast(String jsonStr) {
        try {
            org.json.JSONObject jsonObject = new org.json.JSONObject(jsonStr);
            Gson gson = new Gson();
            AnswerEntity answerEntity = gson.fromJson(jsonObject.optJSONObject("data").toString(), AnswerEntity.class);
            if (answerEntity == null) {
                return;
            }
            // A live activity is required because the toast view is inflated with the activity's
            // LayoutInflater.
            if (ActivityHolder.getInstance().getActivity() == null || ActivityHolder.getInstance().getActivity().isDestroyed() || ActivityHolder.getInstance().getActivity().isFinishing()) {
                return;
            }
            Toast mToast = new Toast(BaseApplication.getContext());
            LayoutInflater inflater = LayoutInflater.from(ActivityHolder.getInstance().getActivity());
            View view = inflater.inflate(R.layout.toast_ad_video_reward, null);

            TextView tv_desc = view.findViewById(R.id.tv_desc);
            tv_desc.setText(answerEntity.getDesc());

            TextView content = view.findViewById(R.id.tv_reward_gold);
            content.setText(answerEntity.getDialog_info().getStrTitleInfo());

            mToast.setGravity(Gravity.CENTER, 0, 0);
            mToast.setView(view);
            // The toast is long when AnalyticsManager.tag equals the compared constant and short
            // otherwise.
            if (Objects.equals(AnalyticsManager.tag, "")) {
                mToast.setDuration(Toast.LENGTH_LONG);
            } else {
                mToast.setDuration(Toast.LENGTH_SHORT);
            }
            mToast.show();
            EventTracker.track("click_daily_reward_dialog_video", new HashMap<String, String>());
        } catch (Exception ex) {
        }
    }

    /**
     * Builds the personal-information consent dialog without showing it, so the caller must call
     * show(). The OK button tracks and dismisses. The cancel button only tracks and calls the
     * callback, leaving the dialog open for the caller to handle. The description links to the
     * privacy policy and the user agreement.
     */
    public static Dialog showProtectedInfoDialog(Context context, final ProtectedInfoCallback callback) {
        final Dialog dialog = new ThemedDialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_open_info_protected_layout);

        TextView enterTV = dialog.findViewById(R.id.dialog_ok);
        enterTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EventTracker.track("b_click_enter", ReportParams.build(null, null, null, null, null));
                dialog.dismiss();
            }
        });

        TextView cancelTV = dialog.findViewById(R.id.dialog_cancel);
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.track("b_click_cancel", ReportParams.build(null, null, null, null, null));
                if (callback != null) {
                    callback.onCancelClicked();
                }
            }
        });

        TextView descTV = dialog.findViewById(R.id.dialog_description9);
        SpannableString spanText1 = new SpannableString(context.getResources().getString(R.string.info_protected_desc9));
        SpannableString and1 = new SpannableString(context.getResources().getString(R.string.and_1));
        SpannableString spanText2 = new SpannableString(context.getResources().getString(R.string.info_protected_agreement_1));
        SpannableString spanText20 = new SpannableString(context.getResources().getString(R.string.info_protected_desc10));

        // The agreement text is made clickable over its whole length. A tap tracks the rule type
        // and opens the privacy policy URL in WebViewActivity, marked as coming from the user page
        // and with a black title.
        spanText2.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Map<String, String> params = new HashMap<>();
                params.put("rule_type", "privacy");
                EventTracker.track("u_watch_rule", params);
                Logger.log("jdoe", "close openPop " + AppConstants.getPrivacyPolicyUrl());

                WebViewActivity.startWebViewActivity(context, AppConstants.getPrivacyPolicyUrl(), new WebViewActivity.IntentConfigurator() {
                    @Override
                    public void configure(Intent intent) {
                        intent.putExtra("from", "p_user");
                        intent.putExtra("title", "");
                        intent.putExtra("key_title_color_black", true);
                    }
                });
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#fffa6400")); // 设置超链接颜色
                ds.setFakeBoldText(true);
            }

        }, 0, spanText2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The user-agreement span works the same way but opens the user agreement URL and tracks
        // the "agreement" rule type.
        SpannableString spanText4 = new SpannableString(context.getResources().getString(R.string.info_protected_user_1));
        spanText4.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Map<String, String> params = new HashMap<>();
                params.put("rule_type", "agreement");
                EventTracker.track("u_watch_rule", params);
                Logger.log("jdoe", "close openPop " + AppConstants.getUserAgreementUrl());
                WebViewActivity.startWebViewActivity(context, AppConstants.getUserAgreementUrl(), new WebViewActivity.IntentConfigurator() {
                    @Override
                    public void configure(Intent intent) {
                        intent.putExtra("from", "p_user");
                        intent.putExtra("title", "");
                        intent.putExtra("key_title_color_black", true);
                    }
                });
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#fffa6400"));
                ds.setFakeBoldText(true);
            }

        }, 0, spanText4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The order of the appends decides the sentence: description, privacy link, joining word,
        // agreement link, closing description.
        descTV.append(spanText1);
        descTV.append(spanText2);
        descTV.append(and1);
        descTV.append(spanText4);
        descTV.append(spanText20);

        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans, and
        // the links would not open.
        descTV.setMovementMethod(LinkMovementMethod.getInstance());
        descTV.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true; // 返回true表示事件被消耗了，不会再弹出菜单栏了
            }
        });
        dialog.setCanceledOnTouchOutside(false);  //设置点击屏幕不消失

        return dialog;
    }

    /**
     * Shows a two-button dialog that downloads a file with UpdateManager when the right button is
     * pressed. The content and description are hidden when empty. The icon shows unless
     * drawableRes is -1 or 0. The caller's dismiss listener is attached only when non-null. The
     * shown dialog is returned so the caller can dismiss it.
     */
    public static android.app.Dialog showLeftRightButtonDialog(Context context, String url, String fileName, int markfalg, String contentStr,
                                                               String desc, String leftButtonStr, String rightButtontStr,
                                                               int drawableRes, DialogInterface.OnDismissListener dismissListener,
                                                               final ButtonCallback callback) {
        final android.app.Dialog dialog = new ThemedDialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_show_left_and_right_btn);
        TextView cont = dialog.findViewById(R.id.content_text);
        TextView cancel = dialog.findViewById(R.id.btn_left);
        TextView update = dialog.findViewById(R.id.btn_right);
        //进度
        RelativeLayout progressLayout = dialog.findViewById(R.id.rl_progress);
        ProgressBar progressBar = dialog.findViewById(R.id.progress);
        TextView tv_progress = dialog.findViewById(R.id.tv_progress);

        if (TextUtils.isEmpty(contentStr)) {
            cont.setVisibility(View.GONE);
        } else {
            cont.setVisibility(View.VISIBLE);
            cont.setText(contentStr);
        }
        cancel.setText(leftButtonStr);
        update.setText(rightButtontStr);


        TextView msg = dialog.findViewById(R.id.desc);
        if (TextUtils.isEmpty(desc)) {
            msg.setVisibility(View.GONE);
        } else {
            msg.setVisibility(View.VISIBLE);
            msg.setText(desc);
        }

        ImageView icon = dialog.findViewById(cn.jzvd.R.id.icon);
        if (drawableRes != -1 && drawableRes != 0) {
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(drawableRes);
        } else {
            icon.setVisibility(View.GONE);
        }
        if (dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }
        // The left button closes first and then calls onActionClicked, so the caller's reaction
        // runs without this dialog on screen.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (callback != null) {
                    callback.onActionClicked();
                }

            }
        });
        // The right button reveals the progress row, relabels itself with the downloading string
        // and starts the download for the given URL and file name. Progress updates the bar and
        // the percent label.
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //显示进度
                progressLayout.setVisibility(View.VISIBLE);
                update.setText(context.getResources().getString(R.string.downloading));
                UpdateManager.getInstance().download(url, fileName, new UpdateManager.DownloadListener() {
                    @Override
                    public void onProgress(int curren, int total) {
                        progressBar.setMax(total);
                        progressBar.setProgress(curren);
                        // The percent comes from float division rounded to a whole number. For
                        // example, 512 of 2048 gives 0.25, shown as 25%. With 0 of 0 the quotient
                        // is NaN, which Math.round turns into 0%.
                        float  precent =  Float.valueOf(curren)/ Float.valueOf(total);
                        String s= Math.round(precent*100) + "%";

                        tv_progress.setText(s);
                    }

                    @Override
                    public void onComplete() {
                        //更新完成
                        update.setText(context.getResources().getString(R.string.finish));
                        // When the download completes, markfalg 1 records in
                        // AppConfig.updateDownloaded that the update is on disk. The dialog then
                        // closes, which also runs any dismiss listener the caller attached.
                        if (markfalg == 1) {
                            AppConfig.updateDownloaded = 1;
                        }
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Offers to exchange the coin balance, rounded down to whole thousands, for cash, and shows
     * the cash value highlighted. Confirming closes the dialog and posts the exchange with the
     * user token and the amount. A code 1 response refreshes the user info and shows the success
     * toast. Any other code shows the failure text with the server message, and network errors are
     * ignored.
     */
    public static android.app.Dialog showGoCashDialog(Context context) {
        final android.app.Dialog dialog = new ThemedDialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.balance_go_cash_dialog);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;   //宽度
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;    //高度
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.TOP);

        TextView confirmView = dialog.findViewById(R.id.right);
        TextView textView = dialog.findViewById(R.id.content);
        TextView nextBt = dialog.findViewById(R.id.content_2);
        // Integer division drops the remainder below 1000, so 12345 coins become 12000. Divided by
        // the exchange rate, for example 10000, that gives a cash value of 1.2.
        long amount = TaskManager.getInstance().getCoinBalance() / 1000 * 1000;
        double cash = (double) amount / TaskManager.getInstance().exchangeRate;
        String text1 = String.format(textView.getResources().getString(R.string.go_cash_text_1), "" + cash);
        String text2 = String.format(textView.getResources().getString(R.string.go_cash_text_2), "" + amount);
        String sp = "" + cash;
        ArrayList<SpanTextBuilder.HighlightSpan> highlightSpans = new ArrayList<>();
        highlightSpans.add(new SpanTextBuilder.HighlightSpan(
                sp, DensityUtil.sp2px(context, 20), Color.parseColor("#F8542F"), true));
        textView.setText(SpanTextBuilder.build(context, text1, highlightSpans));
        nextBt.setText(text2);
        dialog.findViewById(R.id.left)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                PostRequest subscribe = RetrofitHttpManager.post("https://api.service.example/behaviors/gold_coin_exchange")
                        .params("", TaskManager.getInstance().getToken())
                        .params("amount", "" + amount);
                subscribe.execute(new SimpleCallBack() {
                    @Override
                    public void onSuccess(Object response) {
                        handleResponse((String) response);
                    }

                    @Override
                    public void onError(ApiException e) {

                    }

                    // A response that is not JSON is caught and its stack trace printed, so no
                    // toast appears.
                    public void handleResponse(String response) {
                        Logger.log("flashCoinExchange----------", response);
                        try {
                            org.json.JSONObject jsonObject = new org.json.JSONObject(response);
                            String msg = jsonObject.optString("message");
                            if (jsonObject.optInt("code") == 1) {
                                TaskManager.getInstance().refreshUserInfo();
                                Toast.makeText(context.getApplicationContext(), context.getString(R.string.flash_coin_exchange_success), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(context.getApplicationContext(), String.format(context.getString(R.string.flash_coin_exchange_fail), msg), Toast.LENGTH_LONG).show();

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        dialog.show();
        return dialog;

    }

    /**
     * Shows a full-screen withdrawal-success dialog from the entity's title, amount and content,
     * and returns it after showing it. The left button only dismisses. The confirm button sets the
     * answer-page flag in KeyFlagStore and then dismisses.
     */
    public static android.app.Dialog showWithdrawSuccessDialog(Context context, WithdrawSuccessEntity withdrawSuccessEntity) {
        // The null check guards only the tracking event. The text below reads the entity directly,
        // so callers must still pass one.
        if (withdrawSuccessEntity != null) {
            String strTemp = "" + withdrawSuccessEntity.getCash_num();
            Map<String, String> params = new HashMap<>();
            params.put("money", strTemp);
            EventTracker.track("u_show_withdraw_success_dialog", params);
        }
        final android.app.Dialog dialog = new ThemedDialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.get_reward_cash);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;   //宽度
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;    //高度
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.TOP);

        dialog.findViewById(R.id.tv_reward_cash_unit).setVisibility(View.GONE);

        TextView confirmView = dialog.findViewById(R.id.right);
        TextView textView = dialog.findViewById(R.id.content);

        String strTitle = withdrawSuccessEntity.getTitle();
        ArrayList<SpanTextBuilder.HighlightSpan> spans = new ArrayList<>();
        spans.add(new SpanTextBuilder.HighlightSpan("" + withdrawSuccessEntity.getCash_num(), DensityUtil.sp2px(context, 20), Color.parseColor("#F8542F"), true));
        textView.setText(SpanTextBuilder.build(context, strTitle, spans));
        TextView nextLevel = dialog.findViewById(R.id.content_2);
        String content = withdrawSuccessEntity.getContent();
        // The next level is highlighted only when its text occurs in the content. Otherwise the
        // content is set as plain text, so SpanTextBuilder is never asked to style a missing
        // substring.
        if (content.contains("" + withdrawSuccessEntity.getNext_level())) {
            ArrayList<SpanTextBuilder.HighlightSpan> spans1 = new ArrayList<>();
            spans1.add(new SpanTextBuilder.HighlightSpan("" + withdrawSuccessEntity.getNext_level(), DensityUtil.sp2px(context, 20), Color.parseColor("#F8542F"), true));
            nextLevel.setText(SpanTextBuilder.build(context, content, spans1));
        } else {
            nextLevel.setText(content);
        }


        dialog.findViewById(R.id.left)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                KeyFlagStore.setFlag("key_answer_page");
                dialog.dismiss();

            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Shows the login dialog with an agreement checkbox. The optional tip is hidden when
     * AppConfig.hideWxTips is 1. Tapping login closes this dialog and then either opens the
     * consent reminder, when the box is unchecked, or sends an authorization request through the
     * WeChat open SDK. The returned dialog lets the caller dismiss it.
     */
    public static android.app.Dialog showWxLoginDialog(Context context) {
        EventTracker.track("login_dialog_show", null);
        final android.app.Dialog dialog = new ThemedDialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.wx_login_dialog);
        if(AppConfig.hideWxTips == 1) {
            View title = dialog.findViewById(R.id.wx_tips);
            title.setVisibility(View.GONE);
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        // The checked state lives in a one-element array because the anonymous listeners can only
        // capture effectively final variables and still need to flip the value.
        boolean[] checked = new boolean[]{false};
        ImageView checkBox = dialog.findViewById(R.id.check_box);
        checkBox.setVisibility(View.VISIBLE);
        checked[0] = false;
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                checked[0] = !checked[0];
                if (checked[0]) {
                    checkBox.setImageResource(R.drawable.login_check_select);
                } else {
                    checkBox.setImageResource(R.drawable.login_check_normal);
                }
            }
        });

        View wx = dialog.findViewById(R.id.ib_wx_login_btn);
        wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // Without consent, the reminder dialog opens instead. From there, cancel rebuilds
                // this dialog with the box unchecked again, and OK sends the login request
                // directly.
                if (!checked[0]) {
                    showWxLoginCheckDialog(context);
                    return;
                }

                EventTracker.track("login_dialog_wx_click", null);
                Logger.log("WXTest", "dialog show");
                AppConfig.loginSource = "login_weChat";
                // The request asks for the snsapi_userinfo scope. The state string embeds the
                // current time in milliseconds, so each request carries its own value.
                // AppConfig.loginSource is set first so later handling knows where the login
                // started.
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "state" + System.currentTimeMillis();
                boolean success = new WxApiWrapper(context).getApi().sendReq(req);
                // sendReq returns false when the request could not be handed over, and a toast is
                // shown in that case.
                if (!success) {
                    Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                }
            }
        });
        TextView userRules = dialog.findViewById(R.id.tv_user_rules);
        setUserRulesText(context, userRules);
        // The dialog was just built and is not yet showing, so this test lets show() run.
        if (!dialog.isShowing() || !TaskManager.getInstance().isLoggedIn()) {
            dialog.show();
        }

        return dialog;
    }

    /**
     * Shows the consent reminder that appears when login is tapped without the agreement box
     * checked. Its title links to the privacy policy and the user agreement in X5WebViewActivity.
     * Cancel returns to a fresh login dialog, and OK performs the same login request as the login
     * dialog.
     */
    private static void showWxLoginCheckDialog(Context context) {
        EventTracker.track("login_dialog_check_show", null);
        final android.app.Dialog dialog = new ThemedDialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.wx_login_check_dialog);

        TextView titleTV = dialog.findViewById(R.id.tv_title);

        SpannableString and = new SpannableString(context.getResources().getString(R.string.and));
        SpannableString spanText2 = new SpannableString(context.getResources().getString(R.string.info_protected_agreement_1));
        spanText2.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Logger.log("jdoe", "close openPop");
                X5WebViewActivity.startWebViewActivity(context, AppConstants.getPrivacyPolicyUrl(), new X5WebViewActivity.IntentConfigurator() {
                    @Override
                    public void configure(Intent intent) {
                        intent.putExtra("from", "p_user");
                        intent.putExtra("title", "");
                        intent.putExtra("key_title_color_black", true);
                    }
                });
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#fffa6400"));
                ds.setUnderlineText(false);
            }
        }, 0, spanText2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString spanText4 = new SpannableString(context.getResources().getString(R.string.info_protected_user_1));
        spanText4.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Logger.log("jdoe", "close openPop");
                X5WebViewActivity.startWebViewActivity(context, AppConstants.getUserAgreementUrl(), new X5WebViewActivity.IntentConfigurator() {
                    @Override
                    public void configure(Intent intent) {
                        intent.putExtra("from", "p_user");
                        intent.putExtra("title", "");
                        intent.putExtra("key_title_color_black", true);
                    }
                });
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#fffa6400"));
                ds.setUnderlineText(false);
            }

        }, 0, spanText4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        titleTV.append(spanText2);
        titleTV.append(and);
        titleTV.append(spanText4);
        titleTV.setMovementMethod(LinkMovementMethod.getInstance());
        titleTV.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true; // 返回true表示事件被消耗了，不会再弹出菜单栏了
            }
        });

        dialog.findViewById(R.id.lay_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                showWxLoginDialog(context);
            }
        });

        dialog.findViewById(R.id.lay_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                EventTracker.track("login_dialog_wx_click", null);
                Logger.log("WXTest", "dialog show");
                AppConfig.loginSource = "login_weChat";
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "state" + System.currentTimeMillis();
                boolean success = new WxApiWrapper(context).getApi().sendReq(req);
                if (!success) {
                    Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                }
            }
        });

        dialog.show();
    }

    /**
     * Appends to the TextView the login description followed by the privacy link, a joining word
     * and the user-agreement link. Both links open in X5WebViewActivity, drawn in orange without
     * underline. Because it appends, it expects a TextView that has not been filled yet, which
     * each new login dialog provides.
     */
    private static void setUserRulesText(Context context, TextView descTV) {
        SpannableString spanText1 = new SpannableString(context.getResources().getString(R.string.login_protected_desc));
        SpannableString and = new SpannableString(context.getResources().getString(R.string.and));
        SpannableString spanText2 = new SpannableString(context.getResources().getString(R.string.info_protected_agreement_1));
        spanText2.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Logger.log("jdoe", "close openPop");
                X5WebViewActivity.startWebViewActivity(context, AppConstants.getPrivacyPolicyUrl(), new X5WebViewActivity.IntentConfigurator() {
                    @Override
                    public void configure(Intent intent) {
                        intent.putExtra("from", "p_user");
                        intent.putExtra("title", "");
                        intent.putExtra("key_title_color_black", true);
                    }
                });
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#fffa6400"));
                ds.setUnderlineText(false);
            }
        }, 0, spanText2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString spanText4 = new SpannableString(context.getResources().getString(R.string.info_protected_user_1));
        spanText4.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Logger.log("jdoe", "close openPop");
                X5WebViewActivity.startWebViewActivity(context, AppConstants.getUserAgreementUrl(), new X5WebViewActivity.IntentConfigurator() {
                    @Override
                    public void configure(Intent intent) {
                        intent.putExtra("from", "p_user");
                        intent.putExtra("title", "");
                        intent.putExtra("key_title_color_black", true);
                    }
                });
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#fffa6400"));
                ds.setUnderlineText(false);
            }

        }, 0, spanText4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        descTV.append(spanText1);
        descTV.append(spanText2);
        descTV.append(and);
        descTV.append(spanText4);
        // LinkMovementMethod lets the spans receive taps.
        descTV.setMovementMethod(LinkMovementMethod.getInstance());
        descTV.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true; // 返回true表示事件被消耗了，不会再弹出菜单栏了
            }
        });


    }

    /**
     * Builds a full-screen reward dialog with the amount and the next target highlighted at 23sp,
     * and returns it unshown. The caller shows it and gets its own dismiss listener called.
     * Outside touches do not close it, and only the cancel button dismisses it.
     */
    public static android.app.Dialog showWithdrawSuccess3Dialog(Context context, String refType, String amount, String nextamount, final DialogInterface.OnDismissListener dismissListener) {

        EventTracker.track("b_go_draw_dialog2", new HashMap<String, String>());
        final android.app.Dialog dialog = new ThemedDialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_withdraw3_success);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;   //宽度
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;    //高度
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.TOP);

        TextView titleView = dialog.findViewById(R.id.withdraw_money_title1);
        TextView titleView2 = dialog.findViewById(R.id.withdraw_money_title2);
        // A "cash" type picks the cash reward string and any other type the coin string. The
        // amount is formatted into it and then highlighted as the same text, and a failure while
        // building the spans falls back to the plain string.
        String text1Temp = refType.equals("cash") ? context.getResources().getString(R.string.reward_cash) : context.getResources().getString(R.string.reward_coin);

        String text1 = String.format(text1Temp, amount);
        try {
            ArrayList<SpanTextBuilder.HighlightSpan> highlightSpans = new ArrayList<>();
            highlightSpans.add(new SpanTextBuilder.HighlightSpan(
                    amount,
                    DensityUtil.sp2px(context, 23), Color.parseColor(""), true));
            titleView.setText(SpanTextBuilder.build(context, text1, highlightSpans));
        } catch (Exception e) {
            titleView.setText(text1);
        }

        String text2 = String.format(context.getResources().getString(R.string.paly_game_next_tips), nextamount);
        try {
            ArrayList<SpanTextBuilder.HighlightSpan> highlightSpans = new ArrayList<>();
            highlightSpans.add(new SpanTextBuilder.HighlightSpan(
                    nextamount,
                    DensityUtil.sp2px(context, 23), Color.parseColor(""), true));
            titleView2.setText(SpanTextBuilder.build(context, text2, highlightSpans));
        } catch (Exception e) {
            titleView2.setText(text2);
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(dismissListener);
        dialog.findViewById(R.id.cancel).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                    }
                });
        return dialog;

    }

    /**
     * Builds a full-screen dialog announcing the next draw's withdrawal chance and returns it
     * without showing it. The left button only dismisses. The cancel button dismisses and posts
     * MessageEvent(2, "key_answer_page") on the default EventBus.
     */
    public static android.app.Dialog showLotterySuccessDialog(Context context, int num) {

        final android.app.Dialog dialog = new ThemedDialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_lottery_success);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;   //宽度
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;    //高度
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.TOP);

        TextView titleView = dialog.findViewById(R.id.title);

        // The percent is placed inside an HTML font tag so it renders in orange. A num of 30
        // produces the text ending "提现概率30%".
        titleView.setText(Html.fromHtml("下一次抽中<font color='#F88B3B'>提现概率" + num + "%</font>"));
        dialog.findViewById(R.id.left)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        dialog.findViewById(R.id.cancel)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        dialog.dismiss();
                        EventBus.getDefault().post(new MessageEvent(2, "key_answer_page"));
                    }
                });

        return dialog;
    }

    /**
     * Works like showWithdrawSuccess3Dialog: the amount is highlighted at 23sp and the next target
     * at 16sp, the dialog is returned unshown, and the caller's dismiss listener is attached. The
     * left button only dismisses. The cancel button also posts MessageEvent(2, "key_answer_page").
     */
    public static android.app.Dialog showWithdrawSuccess2Dialog(Context context, String refType, String amount, String nextamount, final DialogInterface.OnDismissListener dismissListener) {
        EventTracker.track("b_go_draw_dialog2", new HashMap<String, String>());
        final android.app.Dialog dialog = new ThemedDialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_withdraw2_success);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;   //宽度
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;    //高度
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.TOP);

        TextView titleView = dialog.findViewById(R.id.withdraw_money_title1);
        TextView titleView2 = dialog.findViewById(R.id.withdraw_money_title2);

        String text1 = String.format(refType.equals("cash") ? context.getResources().getString(R.string.reward_cash) : context.getResources().getString(R.string.reward_coin), amount);
        try {
            ArrayList<SpanTextBuilder.HighlightSpan> highlightSpans = new ArrayList<>();
            highlightSpans.add(new SpanTextBuilder.HighlightSpan(
                    amount,
                    DensityUtil.sp2px(context, 23), Color.parseColor(""), true));
            titleView.setText(SpanTextBuilder.build(context, text1, highlightSpans));
        } catch (Exception e) {
            titleView.setText(text1);
        }

        String text2 = String.format(context.getResources().getString(R.string.paly_game_next_tips), nextamount);
        try {
            ArrayList<SpanTextBuilder.HighlightSpan> highlightSpans = new ArrayList<>();
            highlightSpans.add(new SpanTextBuilder.HighlightSpan(
                    nextamount,
                    DensityUtil.sp2px(context, 16), Color.parseColor(""), true));
            titleView2.setText(SpanTextBuilder.build(context, text2, highlightSpans));
        } catch (Exception e) {
            titleView2.setText(text2);
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(dismissListener);
        dialog.findViewById(R.id.left)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        dialog.findViewById(R.id.cancel)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        dialog.dismiss();
                        EventBus.getDefault().post(new MessageEvent(2, "key_answer_page"));
                    }
                });

        return dialog;

    }

    /**
     * Builds a full-screen withdrawal prompt with the amount in the red button color and returns
     * it unshown. Confirming closes it, which runs the caller's dismiss listener first, and then
     * starts a withdrawal when the cash balance covers the amount. Cancel only tracks and
     * dismisses. The num parameter is not read.
     */
    public static android.app.Dialog showWithdrawSuccess1Dialog(Context context, String amount, int num, final DialogInterface.OnDismissListener dismissListener) {
        EventTracker.track("b_go_draw_dialog1", new HashMap<String, String>());
        final android.app.Dialog dialog = new ThemedDialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_withdraw1_success);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;   //宽度
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;    //高度
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.TOP);

        TextView titleView = dialog.findViewById(R.id.withdraw_money_title);
        SpannableString spanText1 = new SpannableString(context.getResources().getString(R.string.with_draw_tips) + " ");
        SpannableString spanText3 = new SpannableString(amount + " ");
        SpannableString spanText2 = new SpannableString("");

        spanText3.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.red_btn_color)), 0, spanText3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        titleView.append(spanText1);
        titleView.append(spanText3);
        titleView.append(spanText2);
        dialog.setCanceledOnTouchOutside(false);

        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                EventTracker.track("b_go_draw_withdraw", new HashMap<String, String>());

                // The amount string must parse as a double. When the cash balance is below it, a
                // toast appears instead of a withdrawal.
                if (TaskManager.getInstance().getCashAmount() < Double.parseDouble(amount)) {
                    Toast.makeText(BaseApplication.getContext(), "", Toast.LENGTH_SHORT).show();
                } else {
                    // Amounts of 1 or less go through TxWithdrawLauncher with a tag built from the
                    // amount, so 0.3 uses "draw_extract_0.3". Larger amounts, such as 5, open
                    // WxWithdrawActivity with the fee notice text.
                    if (Double.parseDouble(amount) <= 1) {
                        TxWithdrawLauncher.launch(ActivityHolder.getInstance().getActivity(), Double.parseDouble(amount), "draw_extract_" + amount);
                    } else {
                        WxWithdrawActivity.enterWithdrawActivity(ActivityHolder.getInstance().getActivity(), amount, "温馨提示：按照国家相关规定，您的提现收入将被征收20%的手续费。");
                    }
                }


            }
        });
        dialog.setOnDismissListener(dismissListener);
        dialog.findViewById(R.id.cancel)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        EventTracker.track("b_go_draw_withdraw_cancel", new HashMap<String, String>());
                        dialog.dismiss();
                    }
                });

        return dialog;
    }

    /**
     * Shows the full-screen reward dialog and stores it in rewardDialog, and stores the context in
     * currentContext, for the refresh methods. The click-type tag chooses the icon and the closing
     * behavior. A feed ad fills the ad area when it is visible. The main button calls
     * onRewardWatched. After about three seconds a close control appears that dismisses the dialog
     * and calls onRewardClosed.
     */
    public static void showRewardAdDialog(final Context context, String desc, final String strTitleInfo, final String clickType, final RewardCallback rewardCallback) {
        Logger.log("", "showRewardAdDialog strTitleInfo " + strTitleInfo);
        currentContext = context;
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("dialogType", clickType);
        EventTracker.track("b_show_reward_dialog", paramMap);

        // One-element array so that the timer's anonymous class can decrement the count. It starts
        // at 4 because the first tick decrements before anything is displayed.
        final int[] countdown = {4};
        rewardDialog = new ThemedDialog(context, R.style.BaseDialog);
        rewardDialog.setContentView(R.layout.lottery_popwindow);
        rewardDialog.setCanceledOnTouchOutside(false);
        rewardDialog.setCancelable(false);
        Window window = rewardDialog.getWindow();
        window.setWindowAnimations(R.style.BaseDialog);
        window.setContentView(R.layout.lottery_popwindow);
        window.setBackgroundDrawable(new BitmapDrawable());
        // The context is cast to Activity to reach its WindowManager, so callers must pass an
        // Activity. The window is first sized to the display's pixels and then switched to
        // MATCH_PARENT.
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams windowParams = rewardDialog.getWindow().getAttributes();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        windowParams.height = display.getHeight();
        windowParams.width = display.getWidth();

        rewardDialog.getWindow().setAttributes(windowParams);

        final Window dialogWindow = rewardDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;   //宽度
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;    //高度
        dialogWindow.setAttributes(lp);
        // The dialog is shown before its views are looked up and configured. The content view was
        // already set, so findViewById below still finds them.
        if (rewardDialog != null && !rewardDialog.isShowing()) {
            rewardDialog.show();
        }
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        dialogWidth = screenWidth - 20;

        TextView next = rewardDialog.findViewById(R.id.go_next);
        TextView descTextView = rewardDialog.findViewById(R.id.desc);
        RelativeLayout goWallet = rewardDialog.findViewById(R.id.go_wallet);
        TextView timeTextView = rewardDialog.findViewById(R.id.tv_time);
        ImageView closeImg = rewardDialog.findViewById(R.id.close_img);

        TextView desc_tips2 = rewardDialog.findViewById(R.id.desc_tips2);
        ImageView img_type = rewardDialog.findViewById(R.id.img_type);
        ImageView img_run = rewardDialog.findViewById(R.id.img_run);
        ImageView play_img = rewardDialog.findViewById(R.id.play_img);
        TextView descView = rewardDialog.findViewById(R.id.desc);
        img_run.setBackgroundResource(R.drawable.round_img);
        goWallet.setBackgroundResource(R.drawable.btn_look_video);
        descView.setTextColor(context.getResources().getColor(R.color.color_FFE085));
        next.setText("看视频3-5倍奖励");
        // The secondary tip is shown only when StringChecker accepts the title info. Otherwise it
        // is removed from the layout.
        if (StringChecker.isValid(strTitleInfo)) {
            desc_tips2.setVisibility(View.VISIBLE);
            desc_tips2.setText(strTitleInfo);
        } else {
            desc_tips2.setVisibility(View.GONE);
        }

        // Scratch and red-pack tags share the reward icon, the task and success tags each have
        // their own, and the fail tag also swaps the light, the button background and the text
        // color. Any other tag keeps the defaults set just above.
        if ((clickType.equals(guaguaDialogTag)) || (clickType.equals(redPackDialogTag))) {
            img_type.setBackgroundResource(R.drawable.reward_dialog_icon);
        } else if (clickType.equals(taskDialogTag)) {
            img_type.setBackgroundResource(R.drawable.task_dialog_icon);
        } else if (clickType.equals(successDialogTag)) {
            img_type.setBackgroundResource(R.drawable.answer_dialog_icon);
        } else if (clickType.equals(failDialogTag)) {
            img_type.setBackgroundResource(R.drawable.answer_fail_icon);
            img_run.setBackgroundResource(R.drawable.fail_light);
            goWallet.setBackgroundResource(R.drawable.dialog_btn_fail);
            descView.setTextColor(context.getResources().getColor(R.color.white));
            next.setText("");

            if (currentAnswer != null && currentAnswer.getDialog_info().getDialogType() == 2) {
                play_img.setVisibility(View.GONE);
                timeTextView.setVisibility(View.GONE);
                closeImg.setVisibility(View.GONE);
                next.setText("");
            }
        }

        RelativeLayout ad_img = rewardDialog.findViewById(R.id.ad_img);
        final LinearLayout ad_view_layout = rewardDialog.findViewById(R.id.ad_view);
        // The ad container is resized only on screens whose height exceeds their width by less
        // than 750px. On a 720x1280 screen the gap is 560, so it becomes 700 wide and
        // 700*25/33=530 high with 40px side margins. A 1080x1920 screen, with a gap of 840, keeps
        // the layout's size.
        if ((outMetrics.heightPixels - outMetrics.widthPixels) < 750) {
            RelativeLayout.LayoutParams adViewParams = new RelativeLayout.LayoutParams(dialogWidth, dialogWidth * 25 / 33);
            adViewParams.rightMargin = 40;
            adViewParams.leftMargin = 40;
            ad_view_layout.setLayoutParams(adViewParams);
        }
        // The image area below the content is always sized to dialogWidth wide and
        // dialogWidth*25/33 minus 23 pixels high, with 20dp side margins. For example, 1060 wide
        // gives 26500/33=803, minus 23, which is 780 high.
        RelativeLayout.LayoutParams adImgParams = new RelativeLayout.LayoutParams(dialogWidth, dialogWidth * 25 / 33 - 23);

        adImgParams.addRule(RelativeLayout.BELOW, R.id.content);
        adImgParams.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());
        adImgParams.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());
        ad_img.setLayoutParams(adImgParams);
        // A feed ad is requested only when the layout leaves the ad container visible. The first
        // returned ad replaces any views in the container, is rendered, and gets a dislike
        // callback that hides the image area.
        if (ad_view_layout.getVisibility() == View.VISIBLE) {
            DrawAdLoader.getInstance().loadFeedAd(new UnionFeedAd.UnionFeedAdListener() {
                @Override
                public void onLoad(List<UnionFeedAd> list) {
                    if (list != null && list.get(0) != null) {
                        ad_view_layout.removeAllViews();
                        ad_view_layout.addView(list.get(0).getView());

                        HashMap<String, String> paramMap = new HashMap<>();
                        paramMap.put("dialogType", "answer");
                        EventTracker.track("b_show_reward_img", paramMap);

                        list.get(0).render();

                        list.get(0).setDislikeCallback(new UnionFeedAd.DislikeCallback() {
                            @Override
                            public void onSelected(int i, String s, boolean b) {
                                Log.d("DialogHelper", "onSelected:" + i + "" + s);
                                ad_img.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onRefuse() {

                            }

                            @Override
                            public void onShow() {

                            }
                        });
                        EventTracker.track("", ReportParams.build(null, null, null, null, null));
                    }
                }

                @Override
                public void onError(int i, String s) {

                }
            });
        }

        // One full turn every 2 seconds around the view's center, repeating forever at constant
        // speed. It keeps rotating until the view goes away with the dialog.
        Animation ani_rotate = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        ani_rotate.setFillAfter(true);
        ani_rotate.setDuration(2000);
        ani_rotate.setRepeatCount(Animation.INFINITE);
        ani_rotate.setInterpolator(new LinearInterpolator());
        img_run.startAnimation(ani_rotate);
        descTextView.setText(TextSpanHelper.fromHtml(desc, new HtmlTagHandler()));

        // ClickGuard.isFastClick swallows rapid repeat taps so that onRewardWatched is not
        // triggered twice. The dialog stays open, and the callback decides whether to dismiss it.
        goWallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickGuard.isFastClick()) {
                    return;
                }
                HashMap<String, String> paramMap = new HashMap<>();
                paramMap.put("dialogType", clickType);
                EventTracker.track("b_click_reward_btn", paramMap);

                if (rewardCallback != null) {
                    rewardCallback.onRewardWatched();
                }
            }
        });

        if (countdown[0] >= 3) {
            final String invite_tip = "";
            timeTextView.setText(invite_tip);
        }
        // Tick trace: the first tick turns 4 into 3 and shows it, then 2, then 1. The fourth tick
        // reaches 0, about three seconds after start. It sets the closing text, shows or hides the
        // close image by tag, attaches the close listeners and cancels the timer itself.
        final CountDownTimer timer = new CountDownTimer(Integer.MAX_VALUE, 1000) {
            @Override
            public void onTick(long l) {
                countdown[0]--;
                if (countdown[0] > 0) {
                    timeTextView.setText(countdown[0] + "");
                } else {
                    timeTextView.setText("");

                    if ((clickType.equals(guaguaDialogTag)) || (clickType.equals(redPackDialogTag)) || (clickType.equals(taskDialogTag))) {
                        timeTextView.setText("");
                        closeImg.setVisibility(View.VISIBLE);
                    } else if (clickType.equals(successDialogTag)) {
                        timeTextView.setText("领奖,开始下一题");
                        closeImg.setVisibility(View.GONE);
                    } else if (clickType.equals(failDialogTag)) {
                        timeTextView.setText("");
                        closeImg.setVisibility(View.GONE);
                    }
                    // Both the timer text and the close image close the dialog and call
                    // onRewardClosed. Before the countdown ends neither has a listener, so the
                    // dialog cannot be closed early.
                    timeTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (rewardDialog != null) {
                                rewardDialog.dismiss();
                            }
                            if (rewardCallback != null) {
                                rewardCallback.onRewardClosed();
                            }
                        }
                    });
                    closeImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (rewardDialog != null) {
                                rewardDialog.dismiss();
                            }
                            if (rewardCallback != null) {
                                rewardCallback.onRewardClosed();
                            }
                        }
                    });
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {

            }
        };
        timer.start();
        // Dismissal also cancels the timer in case the dialog closes before the countdown ends,
        // for example through onRewardWatched.
        rewardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (timer != null)
                    timer.cancel();
            }
        });

    }

    /**
     * Updates the open reward dialog once a reward is known. It plays the reward sound whenever a
     * context was saved, even if the dialog is gone. Then, only while the dialog is showing, it
     * reveals the tips line, swaps in the cached feed ad, writes the reward text, hides the main
     * button and rebinds the timer text to close and call onRewardClosed.
     */
    public static void refreshRewardDialog(int coinReward, double moneyReward, final RewardCallback rewardCallback) {
        Logger.log("", "refreshRewardDialog ");
        if (currentContext != null) {
            MediaPlayerManager.getMainInstance().playRawResource(currentContext, R.raw.right);
        }
        if (rewardDialog != null && rewardDialog.isShowing()) {
            TextView descTextView = rewardDialog.findViewById(R.id.desc);
            RelativeLayout goWallet = rewardDialog.findViewById(R.id.go_wallet);
            TextView timeTextView = rewardDialog.findViewById(R.id.tv_time);
            final LinearLayout ad_view_layout = rewardDialog.findViewById(R.id.ad_view);
            TextView desc_tips = rewardDialog.findViewById(R.id.desc_tips);
            desc_tips.setVisibility(View.VISIBLE);

            // The cached ad from DrawAdLoader replaces the container contents only when the ad
            // area is visible and an ad is cached. A null ad view is skipped, but render is still
            // called.
            if (ad_view_layout.getVisibility() == View.VISIBLE) {
                UnionFeedAd cachedAd = DrawAdLoader.getInstance().getCachedAd();
                if (cachedAd != null) {
                    ad_view_layout.removeAllViews();
                    if (cachedAd.getView() != null) {
                        ad_view_layout.addView(cachedAd.getView());
                    }
                    cachedAd.render();
                    HashMap<String, String> paramMap = new HashMap<>();
                    paramMap.put("dialogType", guaguaDialogTag);

                    EventTracker.track("b_show_reward_img", paramMap);

                }
            }

            String moneyText = String.format("", moneyReward);
            String rewardStrTemp;
            // Coins 100 and money 0 take the first branch. Coins 0 and money 0.5 take the second.
            // Both non-zero take the third, which joins the two. With both zero, the first branch
            // still runs.
            if (moneyReward == 0) {
                rewardStrTemp = "+" + coinReward + "";
            } else if (coinReward == 0) {
                rewardStrTemp = "+" + moneyText + "";
            } else {
                rewardStrTemp = "+" + coinReward + "" + moneyText + "";
            }
            descTextView.setText(rewardStrTemp);
            // GONE removes the main button together with its space once the reward is shown.
            goWallet.setVisibility(View.GONE);

            TextView titleView = rewardDialog.findViewById(R.id.tv_title);
            if (titleView != null) {
                titleView.setVisibility(View.VISIBLE);
            }
            // This listener replaces the one the countdown may have set, with the same close
            // behavior, and uses the callback passed here.
            timeTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rewardDialog != null) {
                        rewardDialog.dismiss();
                    }
                    if (rewardCallback != null) {
                        rewardCallback.onRewardClosed();
                    }
                }
            });
        }
    }

    /**
     * Same as refreshRewardDialog, except that the reward text goes into the tips line. The
     * description and the main button become INVISIBLE, keeping their space, instead of the
     * description being overwritten and the button removed.
     */
    public static void refreshRewardDialogNoDesc(int coinReward, double moneyReward, final RewardCallback rewardCallback) {
        Logger.log("", "refreshRewardDialog ");
        if (currentContext != null) {
            MediaPlayerManager.getMainInstance().playRawResource(currentContext, R.raw.right);
        }
        if (rewardDialog != null && rewardDialog.isShowing()) {
            TextView descTextView = rewardDialog.findViewById(R.id.desc);
            RelativeLayout goWallet = rewardDialog.findViewById(R.id.go_wallet);
            TextView timeTextView = rewardDialog.findViewById(R.id.tv_time);
            final LinearLayout ad_view_layout = rewardDialog.findViewById(R.id.ad_view);
            TextView desc_tips = rewardDialog.findViewById(R.id.desc_tips);
            desc_tips.setVisibility(View.VISIBLE);

            if (ad_view_layout.getVisibility() == View.VISIBLE) {
                UnionFeedAd cachedAd = DrawAdLoader.getInstance().getCachedAd();
                if (cachedAd != null) {
                    ad_view_layout.removeAllViews();
                    if (cachedAd.getView() != null) {
                        ad_view_layout.addView(cachedAd.getView());
                    }
                    cachedAd.render();
                    HashMap<String, String> paramMap = new HashMap<>();
                    paramMap.put("dialogType", guaguaDialogTag);

                    EventTracker.track("b_show_reward_img", paramMap);

                }
            }

            String moneyText = String.format("", moneyReward);
            String rewardStrTemp;
            if (moneyReward == 0) {
                rewardStrTemp = "+" + coinReward + "";
            } else if (coinReward == 0) {
                rewardStrTemp = "+" + moneyText + "";
            } else {
                rewardStrTemp = "+" + coinReward + "" + moneyText + "";
            }
            desc_tips.setText("" + rewardStrTemp);
            descTextView.setVisibility(View.INVISIBLE);
            goWallet.setVisibility(View.INVISIBLE);

            TextView titleView = rewardDialog.findViewById(R.id.tv_title);
            if (titleView != null) {
                titleView.setVisibility(View.VISIBLE);
            }

            timeTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rewardDialog != null) {
                        rewardDialog.dismiss();
                    }
                    if (rewardCallback != null) {
                        rewardCallback.onRewardClosed();
                    }
                }
            });
        }
    }

    /**
     * Shows the lucky-draw day list. A response code other than 1 only shows a toast. Otherwise
     * the dialog is either rebuilt or reused, then gets a new layout manager, a new
     * LuckListAdapter over the day list and the top description, and is shown. It cannot be
     * cancelled, so the close image or dismissLuckListDialog must close it.
     */
    public static void showLuckListDialog(Context context, LuckListEntry luckListEntry) {
        if (luckListEntry.getCode() != 1) {
            ToastUtils.showToast(context, "", Toast.LENGTH_LONG);
            return;
        }
        // The dialog's context wraps the context it was built with, so getBaseContext gives that
        // original context back. A dialog built for another context is replaced rather than shown
        // over the wrong screen.
        if (luckListDialog == null || ((ContextWrapper) luckListDialog.getContext()).getBaseContext() != context) {

            EventTracker.track("u_show_reward_dialog", null);
            luckListDialog = new ThemedDialog(context, R.style.BaseDialog);
            luckListDialog.setContentView(R.layout.lucky_list_dialog);
            luckListDialog.setCanceledOnTouchOutside(false);
            luckListDialog.setCancelable(false);
            Window window = luckListDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;   //宽度
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;    //高度
            window.setAttributes(lp);
            ImageView img_close = luckListDialog.findViewById(R.id.img_close);
            img_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    luckListDialog.dismiss();
                }
            });

            RecyclerView luck_list = luckListDialog.findViewById(R.id.luck_list);
            CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(context);
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            luck_list.setLayoutManager(layoutManager);
            LuckListAdapter adapter = new LuckListAdapter(context, luckListEntry.getData().getDay_list());
            luck_list.setAdapter(adapter);
            TextView txt_desc = luckListDialog.findViewById(R.id.tv_title);
            txt_desc.setText(SpanTextBuilder.build(luckListEntry.getData().getTop_desc()));
            luckListDialog.show();

        } else {
            // On reuse only the list and the title are refreshed. The close listener set when the
            // dialog was built still applies.
            RecyclerView luck_list = luckListDialog.findViewById(R.id.luck_list);
            CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(context);
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            luck_list.setLayoutManager(layoutManager);
            LuckListAdapter adapter = new LuckListAdapter(context, luckListEntry.getData().getDay_list());
            luck_list.setAdapter(adapter);
            TextView txt_desc = luckListDialog.findViewById(R.id.tv_title);
            txt_desc.setText(SpanTextBuilder.build(luckListEntry.getData().getTop_desc()));
            luckListDialog.show();
        }
    }

    /**
     * Dismisses without clearing the field, so the next showLuckListDialog with the same context
     * reuses this dialog.
     */
    public static void dismissLuckListDialog() {
        if (luckListDialog != null) {
            luckListDialog.dismiss();

        }

    }

    /**
     * Plays the Lottie reward animation in a dialog that cannot be closed while it runs. At 70%
     * progress the withdraw button and the title pop in. At the end the top image and the reward
     * text are shown and the dialog becomes cancelable. The withdraw button dismisses it and then
     * routes by the reward's tx type.
     */
    public static void showLuckRewardAnimDialog(Context context, LuckRewardEntry.DataBean dataBean) {
        EventTracker.track("u_show_reward_anim", null);
        final android.app.Dialog dialog = new ThemedDialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_lottery_luck);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        RelativeLayout withdrawLayout = dialog.findViewById(R.id.tv_withdraw);
        View titlelay = dialog.findViewById(R.id.lay_title);
        ImageView ima = dialog.findViewById(R.id.luck_title_top);
        StrokeTextView1 title_tv = dialog.findViewById(R.id.tv_title);

        title_tv.setText(dataBean.getReward_desc());

        withdrawLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // A tx type of "tx_small" posts MessageEvent(2, "key_my_page"). Any other type
                // posts PersonRefreshMessageEvent(9) and shows a toast.
                if (Objects.equals(dataBean.getTx_type(), "tx_small")) {
                    EventBus.getDefault().post(new MessageEvent(2, "key_my_page"));
                } else {
                    EventBus.getDefault().post(new PersonRefreshMessageEvent(9));
                    ToastUtils.showToast(BaseApplication.getContext(), "", Toast.LENGTH_LONG);
                }

            }
        });


        LottieAnimationView lottieAnimationView = dialog.findViewById(R.id.lottieAnimationView);

        // The Lottie images folder must be set before the animation file is loaded so that the
        // bitmaps referenced by the JSON are found under that assets folder.
        lottieAnimationView.setImageAssetsFolder("images_lottie");
        // 设置动画JSON文件名
        lottieAnimationView.setAnimation("data_lottie.json");
        lottieAnimationView.playAnimation();
        lottieAnimationView.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Logger.log("onAnimationUpdate", valueAnimator.getAnimatedFraction() + "   ");
                // The visibility checks make the reveal run once: the first update past 70% makes
                // both views visible and later updates skip the block. The scale animation grows
                // them from nothing at their centers over 500 ms with an overshoot.
                if (valueAnimator.getAnimatedFraction() > 0.7 && withdrawLayout.getVisibility() != View.VISIBLE && titlelay.getVisibility() != View.VISIBLE) {
                    withdrawLayout.setVisibility(View.VISIBLE);
                    titlelay.setVisibility(View.VISIBLE);
                    ScaleAnimation scaleAnim = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    scaleAnim.setDuration(500);
                    scaleAnim.setRepeatCount(0);
                    scaleAnim.setInterpolator(new OvershootInterpolator());
                    scaleAnim.setRepeatMode(Animation.REVERSE);
                    withdrawLayout.setAnimation(scaleAnim);
                    titlelay.setAnimation(scaleAnim);
                }
            }
        });
        lottieAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            // When the animation ends, the title, the button and the top image are forced visible
            // in case the 70% reveal did not happen. The reward text is set again, and closing by
            // touch or back is allowed.
            @Override
            public void onAnimationEnd(Animator animator) {
                title_tv.setVisibility(View.VISIBLE);
                withdrawLayout.setVisibility(View.VISIBLE);
                ima.setVisibility(View.VISIBLE);
                title_tv.setText(dataBean.getReward_desc());
                dialog.setCanceledOnTouchOutside(true);
                dialog.setCancelable(true);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        dialog.show();
    }

    /**
     * Plays the box sound and shows one of two full-screen layouts. The double button always
     * starts the box video with reward flag 1. The next button chooses between a video and
     * onRetryRequested depending on configuration, the dialog type and canShowOldDialog.
     */
    public static void showBoxRewardDialog(final Context context, int dialogType, int canShowOldDialog, final AnswerEntity answerEntity, final AnswerDialogCallback callback) {
        MediaPlayerManager.getMainInstance().playRawResource(context, R.raw.right_new);

        final Dialog dialog = new ThemedDialog(context, R.style.BaseDialog);

        if (dialogType == 1) {
            EventTracker.track("u_show_box_froce_dialog", null);
            dialog.setContentView(R.layout.dialog_box_video_layout);
        } else {
            EventTracker.track("u_show_box_dialog", null);
            dialog.setContentView(R.layout.dialog_box_video_layout2);
        }

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;   //宽度
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;    //高度
        dialogWindow.setAttributes(lp);

        TextView tv_strTitleInfo = dialog.findViewById(R.id.tv_reward);
        TextView tv_answer_right_btn = dialog.findViewById(R.id.tv_answer_right_btn);
        RelativeLayout lay_next = dialog.findViewById(R.id.lay_next);

        // Type 1 gets the answer button background. Other types get the box background, and their
        // second tip line is hidden.
        if (dialogType == 1) {
            tv_answer_right_btn.setBackgroundResource(R.drawable.dialog_answer_right_btn_bg);
        } else {
            tv_answer_right_btn.setBackgroundResource(R.drawable.dialog_box_btn_bg);
            TextView tv_next_tip = dialog.findViewById(R.id.tv_next_tip);
            tv_next_tip.setText("");
            View tv_next_tip2 = dialog.findViewById(R.id.tv_next_tip2);
            tv_next_tip2.setVisibility(View.GONE);

        }

        tv_strTitleInfo.setText(answerEntity.getDialog_info().getStrMessageInfo());

        tv_answer_right_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                playBoxAdReward(answerEntity, dialogType, callback, 1);
                if (dialogType == 1) {

                    EventTracker.track("u_click_box_force_dialog_double", null);
                } else {

                    EventTracker.track("u_click_box_dialog_double", null);
                }


            }
        });

        lay_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (dialogType == 1) {
                    EventTracker.track("u_click_box_froce_dialog_cancel", null);
                } else {

                    EventTracker.track("u_click_box_dialog_cancel", null);
                }
                // When AppConfig.boxDialogMode equals the compared constant, next behaves like the
                // double button. Otherwise type 1 plays with flag 1. Another type with
                // canShowOldDialog 1 plays with flag 0. Another type with canShowOldDialog 0 only
                // calls onRetryRequested.
                if (AppConfig.boxDialogMode.equals("")) {
                    playBoxAdReward(answerEntity, dialogType, callback, 1);

                } else {
                    if (dialogType == 1 || canShowOldDialog == 1) {
                        int forceType = dialogType == 1 ? 1 : 0;
                        playBoxAdReward(answerEntity, dialogType, callback, forceType);
                    } else {
                        if (callback != null) {
                            callback.onRetryRequested();
                        }
                    }
                }

            }
        });
        dialog.show();
    }

    /**
     * Shows a toast and plays a rewarded video on the normal slot for a box reward. A failed load
     * or a skipped video reports onResult(true). A completed video reports onRewardGranted and
     * posts the reward with postAnswerAdRewardWithResult, passing the callback and rewardFlag so
     * the server call can report back.
     */
    public static void playBoxAdReward(final AnswerEntity answerEntity, final int dialogType, final AnswerDialogCallback callback, final int rewardFlag) {

        // The server's force toast appears only for dialog type 1 with a non-empty message. All
        // other cases get the generic toast about doubled rewards.
        if (dialogType == 1 && !TextUtils.isEmpty(answerEntity.getForce_toast_msg())) {
            showForceRewardToast(answerEntity.getForce_toast_msg());
        } else {
            Toast.makeText(BaseApplication.getContext(), "观看视频即可获得翻倍奖励", Toast.LENGTH_LONG).show();
        }

        EventTracker.track("b_click_ad_reward", null);
        DrawAdLoader.getInstance().loadAd(new DrawAdLoader.AdRewardCallback() {
            @Override
            public void onAdFailed(String codeId) {
                if (callback != null) {
                    callback.onResult(true);
                }
            }

            @Override
            public void onAdShown(String adid) {
                HashMap<String, String> paramMap = new HashMap<>();
                paramMap.put("dialogType", "oldDialog");
                EventTracker.track("b_show_video", paramMap);
            }

            @Override
            public void onAdClosed(String adid) {

            }

            @Override
            public void onRewardResult(final String codeId, final boolean isReward, final String adid, final String behavior_id, final String strategy_id, boolean ext_flag, boolean time_limit_flag) {
                if (!isReward) {
                    ToastUtils.showToast(BaseApplication.getContext(), "", Toast.LENGTH_LONG);
                    if (callback != null) {
                        callback.onResult(true);
                    }
                } else {
                    if (callback != null) {
                        callback.onRewardGranted();
                    }
                    AdRewardApi.postAnswerAdRewardWithResult(answerEntity, adid, behavior_id, strategy_id, ext_flag, time_limit_flag, callback, rewardFlag);
                }
            }
        }, DrawAdLoader.getAdSlotId(), null);
    }

    /**
     * Shows the wallpaper offer. The dialog cannot be cancelled, so only its two buttons close it.
     * The set button closes it and, when a callback is given, plays the wallpaper video. The close
     * image only dismisses.
     */
    public static void showWallpaperDialog(final Context context, final AnswerDialogCallback callback) {
        EventTracker.track("u_show_wallpaper_dialog", null);
        final android.app.Dialog dialog = new ThemedDialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_set_wallpaper);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        TextView descTV = dialog.findViewById(R.id.tv_desc);
        descTV.setText(Html.fromHtml(""));
        dialog.findViewById(R.id.tv_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Without a callback the set button only closes the dialog, because there would be
                // nobody to receive onWalletRequested after the video.
                if (callback != null) {
                    playWallpaperAdReward(context, callback);
                }
            }
        });

        dialog.findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });


        dialog.show();
    }

    /**
     * Shows a tip toast and plays a rewarded video for the wallpaper. A failed load reports
     * nothing. A skipped video shows only a toast. A completed video, when a callback exists,
     * tracks the ad id and calls onWalletRequested.
     */
    public static void playWallpaperAdReward(Context context, final AnswerDialogCallback callback) {
        DialogHelper.showDialogToast(context, "");
        EventTracker.track("b_click_ad_rewad_wallpaper", null);
        DrawAdLoader.getInstance().loadAd(new DrawAdLoader.AdRewardCallback() {
            @Override
            public void onAdFailed(String codeId) {
            }

            @Override
            public void onAdShown(String adid) {
                HashMap<String, String> paramMap = new HashMap<>();
                paramMap.put("dialogType", "oldDialog");
                EventTracker.track("b_show_video", paramMap);
            }

            @Override
            public void onAdClosed(String adid) {

            }

            @Override
            public void onRewardResult(final String codeId, final boolean isReward, final String adid, final String behavior_id, final String strategy_id, boolean ext_flag, boolean time_limit_flag) {
                if (!isReward) {
                    ToastUtils.showToast(BaseApplication.getContext(), "", Toast.LENGTH_LONG);
                } else {
                    if (callback != null) {

                        HashMap<String, String> paramMap = new HashMap<>();
                        paramMap.put("", "" + adid);
                        EventTracker.track("b_finish_wallpaper_video", paramMap);

                        callback.onWalletRequested();
                    }
                }
            }
        }, DrawAdLoader.getAdSlotId(), null);
    }

    /**
     * Shows a centered, long custom toast with the message parsed as HTML. The view is inflated
     * from the current activity in ActivityHolder, while the toast uses the given context. Any
     * exception is swallowed and no toast appears.
     */
    public static void showDialogToast(Context context, String msg) {
        try {

            Toast mToast = new Toast(context);
            LayoutInflater inflater = LayoutInflater.from(ActivityHolder.getInstance().getActivity());
            View view = inflater.inflate(R.layout.dialog_toast_tips, null);
            TextView content = view.findViewById(R.id.tv_tips);
            content.setText(Html.fromHtml(msg));

            mToast.setGravity(Gravity.CENTER, 0, 0);
            mToast.setView(view);
            mToast.setDuration(Toast.LENGTH_LONG);
            mToast.show();
        } catch (Exception ex) {
        }
    }

    /**
     * Shows the daily ranking. Before 23:40 it counts down to 23:40 and explains the rules. After
     * the cutoff it counts down to 23:59:59 and congratulates the top three. The top three fill
     * the podium, the rest fill the list, and the user's own rank, name and wins are shown. Either
     * timer reaching zero closes the dialog, and both buttons cancel the timers and dismiss.
     */
    public static void showRankingDialog(final Context context, RankingEntity rankingEntity) {
        EventTracker.track("u_show_wallpaper_dialog", null);
        final Dialog dialog = new ThemedDialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_ranking);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        RankingEntity.DataBean data = rankingEntity.getData();
        final List<RankingEntity.DataBean.RankListBean> rankList = data.getRank_list();

        final TextView tvTitleDesc = dialog.findViewById(R.id.tv_title_desc);
        final TextView tvTimeHour = dialog.findViewById(R.id.tv_time_hour);
        final TextView tvTimeMinute = dialog.findViewById(R.id.tv_time_minute);
        final TextView tvTimeSecond = dialog.findViewById(R.id.tv_time_second);
        final TextView tvDesc = dialog.findViewById(R.id.tv_desc);
        final ImageView ivImgOne = dialog.findViewById(R.id.iv_img_one);
        final TextView tvNameOne = dialog.findViewById(R.id.tv_name_one);
        final TextView tvCountOne = dialog.findViewById(R.id.tv_count_one);
        final ImageView ivImgTwo = dialog.findViewById(R.id.iv_img_two);
        final TextView tvNameTwo = dialog.findViewById(R.id.tv_name_two);
        final TextView tvCountTwo = dialog.findViewById(R.id.tv_count_two);
        final ImageView ivImgThree = dialog.findViewById(R.id.iv_img_three);
        final TextView tvNameThree = dialog.findViewById(R.id.tv_name_three);
        final TextView tvCountThree = dialog.findViewById(R.id.tv_count_three);
        // Timers left from an earlier ranking dialog are cancelled first, so they cannot dismiss a
        // stale dialog or keep running next to the new ones.
        cancelRankingTimers();
        long ts = rankingEntity.getData().getTs();
        // The server timestamp is in seconds and is turned into milliseconds. For example, a ts at
        // 22:00:00 local time leaves 6,000,000 ms, 1h40m, until 23:40:00 the same day, so the
        // digits start at 01:40:00.
        long millisOfDay = 1000L * ts;
        long endTime = timeOfDayMillis(millisOfDay, 23, 40, 0);
        long millisLeft = endTime - millisOfDay;
        if (millisLeft <= 0) {
            tvDesc.setText("后开启新一轮冲榜");
        } else {
            tvDesc.setText("后可进行提现");
        }

        // Past the cutoff, for example at 23:50:00, the countdown runs to 23:59:59 instead,
        // 599,000 ms. millisLeft is replaced so the digits show that remaining time, and the
        // withdraw button only reports that the user missed the list.
        if (millisLeft <= 0) {
            long millisLeft2 = timeOfDayMillis(millisOfDay, 23, 59, 59) - millisOfDay;
            // Each tick rebuilds the title from the three podium names. The first tick arrives
            // through the timer's Handler after this method returns, so the names filled in
            // further down are already in place.
            rankingNewRoundTimer = new CountDownTimer(millisLeft2, 1000) {
                @Override
                public void onTick(long l) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("恭喜<font color='#F8542F'>").append(tvNameOne.getText().toString()).append("").append(tvNameTwo.getText().toString()).append("").append(tvNameThree.getText().toString()).append("");
                    tvTitleDesc.setText(Html.fromHtml(stringBuilder.toString() + ("<font color='#F8542F'>" + TimeFormatter.format(l / 1000) + "</font>后开启新一轮冲榜")));
                }

                @Override
                public void onFinish() {
                    if (rankingNewRoundTimer != null) {
                        rankingNewRoundTimer.cancel();
                    }
                    dialog.dismiss();
                }
            };
            rankingNewRoundTimer.start();
            dialog.findViewById(R.id.iv_with).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventTracker.track("u_click_rank_with", null);
                    Toast.makeText(context, "很遗憾您没有中榜", Toast.LENGTH_SHORT).show();
                }
            });
            millisLeft = millisLeft2;
        } else {
            tvTitleDesc.setText(Html.fromHtml("每日答题榜单前三名，提取<font color='#F8542F'>全部账户余额</font>，每日榜单计算截止到<font color='#F8542F'>23:40</font>"));
            dialog.findViewById(R.id.iv_with).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventTracker.track("u_click_rank_with", null);
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(tvTimeHour.getText().toString()).append(":").append(tvTimeMinute.getText().toString()).append(":").append(tvTimeSecond.getText().toString()).append("后可进行提现");
                    Toast.makeText(context, stringBuilder.toString(), Toast.LENGTH_SHORT).show();
                }
            });
        }

        // Digits are zero-padded to two places, so 3661 seconds show as 01, 01, 01. When the count
        // runs out, the timer cancels itself and closes the dialog.
        rankingCountdownTimer = new CountDownTimer(millisLeft, 1000) {
            @Override
            public void onTick(long l) {
                DecimalFormat df = new DecimalFormat("00");
                long seconds = l / 1000;
                tvTimeHour.setText(df.format(TimeFormatter.hours(seconds)));
                tvTimeMinute.setText(df.format(TimeFormatter.minutes(seconds)));
                tvTimeSecond.setText(df.format(TimeFormatter.seconds(seconds)));
            }

            @Override
            public void onFinish() {
                if (rankingCountdownTimer != null) {
                    rankingCountdownTimer.cancel();
                }
                dialog.dismiss();
            }
        };
        rankingCountdownTimer.start();


        // With three or more entries, the podium gets the first three, with the first avatar
        // bordered in #FECE56. Those entries are then removed. With fewer than three entries the
        // podium stays empty and every entry goes to the list.
        if (rankList.size() >= 3) {
            ImageLoader.loadWithBorder(ivImgOne, rankList.get(0).getHead(), R.drawable.avatar_default, "#FECE56");
            tvNameOne.setText(rankList.get(0).getNick_name());
            tvCountOne.setText(rankList.get(0).getWin_game_count() + "");

            ImageLoader.loadWithBorder(ivImgTwo, rankList.get(1).getHead(), R.drawable.avatar_default, "");
            tvNameTwo.setText(rankList.get(1).getNick_name());
            tvCountTwo.setText(rankList.get(1).getWin_game_count() + "");

            ImageLoader.loadWithBorder(ivImgThree, rankList.get(2).getHead(), R.drawable.avatar_default, "");
            tvNameThree.setText(rankList.get(2).getNick_name());
            tvCountThree.setText(rankList.get(2).getWin_game_count() + "");
            // Clearing the subList removes the first three items from the entity's own list, so
            // the entity keeps only the rest after this call.
            rankList.subList(0, 3).clear();
        }

        // An empty remainder shows the empty-state view instead of installing an adapter.
        if (rankList.size() == 0) {
            dialog.findViewById(R.id.tv_empty).setVisibility(View.VISIBLE);
        } else {
            RecyclerView rlvRanking = dialog.findViewById(R.id.rlv_ranking);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
            rlvRanking.setLayoutManager(layoutManager);
            RankingListAdapter rankingListAdapter = new RankingListAdapter(context, rankList);
            rlvRanking.setAdapter(rankingListAdapter);
        }

        TextView tvRanking = dialog.findViewById(R.id.tv_ranking);
        ImageView ivImg = dialog.findViewById(R.id.iv_img);
        TextView tvName = dialog.findViewById(R.id.tv_name);
        TextView tvCount = dialog.findViewById(R.id.tv_count);
        ImageLoader.loadImage(ivImg, TaskManager.getInstance().getAvatarUrl(), R.drawable.default_head);
        // A rank of -1 gets the alternate text instead of the number. Any other value is shown as
        // is.
        tvRanking.setText(data.getUser_rank() == -1 ? "" : String.valueOf(data.getUser_rank()));
        tvName.setText(TaskManager.getInstance().getNickName());
        tvCount.setText(data.getUser_win_game_count() + "");

        // Both buttons cancel the two timers before dismissing, so no tick or finish callback
        // reaches the closed dialog.
        dialog.findViewById(R.id.iv_answer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTracker.track("u_click_rank_answer", null);
                cancelRankingTimers();
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelRankingTimers();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Cancels whichever ranking timers exist. Cancelling one that has already finished or been
     * cancelled does no harm.
     */
    private static void cancelRankingTimers() {
        if (rankingCountdownTimer != null) {
            rankingCountdownTimer.cancel();
        }
        if (rankingNewRoundTimer != null) {
            rankingNewRoundTimer.cancel();
        }
    }

    /**
     * Returns baseTs moved to the given hour, minute and second on the same calendar day, in the
     * device's default time zone. The milliseconds of baseTs are kept. For example, a base at
     * 22:00:00.000 with 23, 40, 0 gives 23:40:00.000 that day.
     */
    private static long timeOfDayMillis(long baseTs, int hour, int minute, int second) {
        Date date = new Date(baseTs);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        Date newDate2 = calendar.getTime();
        return newDate2.getTime();
    }

    /**
     * Used by showRewardAdDialog. onRewardWatched comes from the main button, which leaves the
     * dialog open. onRewardClosed comes from the close controls, after the dialog has been
     * dismissed.
     */
    public interface RewardCallback {
        void onRewardWatched();

        void onRewardClosed();
    }

    /**
     * Called by showLeftRightButtonDialog after its left button has dismissed the dialog.
     */
    public interface ButtonCallback {
        void onActionClicked();
    }

    /**
     * Results passed back from the answer dialogs and ad flows. In this class, onResult(true)
     * follows a failed or skipped video in the right-answer and box flows and the exception
     * dialog's button. onResult(false) follows plain closes and the forced-video outcomes. A
     * completed video calls onRewardGranted before the reward is posted.
     */
    public interface AnswerDialogCallback {
        void onResult(boolean isReward);

        void onSkipped();

        void onWalletRequested();

        void onRewardGranted();

        void onCancelled();

        void onRewardSettled(AnswerEntity answer, String coinMessage, String moneyMessage, int rewardFlag);

        void onRetryRequested();
    }

    /**
     * Called when the cancel button of the information-protection dialog is tapped. That dialog
     * stays open, so the receiver decides what happens to it.
     */
    public interface ProtectedInfoCallback {
        void onCancelClicked();
    }
}
