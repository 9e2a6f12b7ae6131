/*
 * Robolectric tests that call DialogHelper and AdRewardApi the way the pages do. They check the
 * dialogs, toasts, listener calls and account figures that follow. Helpers from DialogTestSupport
 * build answers, post requests, read coins, find the latest dialog and read or click its views.
 * Replies that arrive off the main thread are awaited with TestEnv.idleUntil, which takes a
 * condition and a limit. luckListDialog is static, so it is reset before every test.
 */
package app.core;

import static app.core.DialogTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.callevex.video.home.play.entity.AnswerEntity;
import com.callevex.video.home.play.entity.LuckListEntry;
import com.callevex.video.home.play.entity.RankingEntity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.liquid.box.R;
import com.liquid.box.TestEnv;
import com.liquid.box.x5Webview.WebViewActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The jobs that run through DialogHelper and AdRewardApi, as the pages call them, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DialogHelperTest {
    /**
     * A fresh host activity from host() for each test; the dialogs under test are shown on it.
     */
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        activity = host();
        // Without this reset a list dialog left by an earlier test would be seen by the luck-list
        // checks. The reset also lets luckListWithAnotherCodeShowsNothing expect null.
        DialogHelper.luckListDialog = null;
    }

    /**
     * Returns null when there is no toast, when the toast has no custom view, or when its view
     * lacks the id. The idleUntil conditions wait on that null turning into text.
     */
    private static String toastText(int id) {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null || toast.getView().findViewById(id) == null) return null;
        return ((TextView) toast.getView().findViewById(id)).getText().toString();
    }

    // job 6: a forced reward video after an answer is reported, credited and toasted
    @Test
    public void forceRewardVideoIsCreditedAndToasted() throws Exception {
        AnswerEntity answer = answer(true);
        // The balance is read first so the check below can expect exactly before plus the answer's
        // reward.
        long before = coins();
        Recorder listener = new Recorder();
        DialogHelper.showForceAdReward(answer, true, listener);
        TestEnv.idleUntil(() -> toastText(R.id.tv_reward_gold) != null, 5000);
        assertTrue(listener.calls.contains("granted"));
        // The reward is cast to long, so a reward of 100.0 is expected as "+100金币".
        assertEquals("+" + (long) answer.getReward() + "金币", toastText(R.id.tv_reward_gold));
        assertEquals(before + (long) answer.getReward(), coins());
    }

    // job 6: the box video dialog plays its video and settles the reward the server credited
    @Test
    public void boxRewardVideoSettlesTheServersReward() throws Exception {
        String questionId = answer(true).getQuestion_id();
        AnswerEntity box = new AnswerEntity();
        AnswerEntity.DialogInfoBean info = new AnswerEntity.DialogInfoBean();
        info.setStrMessageInfo("+0.05元");
        box.setDialog_info(info);
        AnswerEntity.AdRewardInfoBean ad = new AnswerEntity.AdRewardInfoBean();
        ad.setAd_type("box_video");
        ad.setQuestion_id(questionId);
        box.setAd_reward_info(ad);
        Recorder listener = new Recorder();
        DialogHelper.showBoxRewardDialog(activity, 2, 0, box, listener);
        Dialog dialog = latest();
        assertEquals("+0.05元", text(dialog, R.id.tv_reward));
        click(dialog, R.id.tv_answer_right_btn);
        TestEnv.idleUntil(() -> listener.settled != null, 5000);
        assertSame(box, listener.settled);
        assertEquals("+0.05元", listener.coinMessage);
        assertEquals(1, listener.rewardFlag);
        assertFalse(dialog.isShowing());

        // the server pays a box once per question: the second report has code 0 and settles nothing
        listener.settled = null;
        DialogHelper.playBoxAdReward(box, 2, listener, 1);
        // Idling, sleeping and idling again lets the reply arrive and its callback run. Nothing is
        // expected to happen, so there is no condition to wait on.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(listener.settled);
    }

    // job 6: a feed ad's reward report hands the server's reward text to the page
    @Test
    public void drawAdRewardSettlesWithTheServersTitle() {
        Recorder listener = new Recorder();
        AdRewardApi.postDrawAdReward("feed_ad", "12", listener);
        TestEnv.idleUntil(() -> listener.settled != null, 5000);
        // The coin message and the reward type come from the server's reply, not from the
        // arguments passed.
        assertEquals("+200金币", listener.coinMessage);
        assertEquals("gold", listener.settled.getDialog_info().getReward_type());
    }

    // job 8: the daily luck list shows the days; today's claimable day pays out and the reward dialog follows
    @Test
    public void luckListClaimShowsTheRewardDialog() throws Exception {
        // Three right answers are given first; the first row's progress is checked as "3" below.
        for (int i = 0; i < 3; i++) answer(true);
        LuckListEntry entry = new Gson().fromJson(post("reward/lucky_day_info").toString(), LuckListEntry.class);
        DialogHelper.showLuckListDialog(activity, entry);
        Dialog list = DialogHelper.luckListDialog;
        assertTrue(list.isShowing());
        RecyclerView rows = list.findViewById(R.id.luck_list);
        // A RecyclerView creates rows only after measure and layout; without them
        // findViewHolderForAdapterPosition returns null.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        assertEquals(3, rows.getAdapter().getItemCount());
        RecyclerView.ViewHolder first = rows.findViewHolderForAdapterPosition(0);
        assertEquals("3", ((TextView) first.itemView.findViewById(R.id.progress)).getText().toString());
        click(first.itemView.findViewById(R.id.tv_withdraw));
        // latest() differing from the list dialog is the sign that the reward dialog has been
        // shown.
        TestEnv.idleUntil(() -> latest() != list, 5000);
        assertEquals("恭喜获得0.1元红包", text(latest(), R.id.tv_title));
        assertFalse(list.isShowing());
    }

    // job 8: the luck list opened again from a new screen after the first one closed shows on the new one, with its new title
    @Test
    public void luckListShowsAgainOnANewScreen() throws Exception {
        // A second activity is shown and then destroyed, so a dialog kept from it would belong to
        // a finished screen.
        org.robolectric.android.controller.ActivityController<AppCompatActivity> first = org.robolectric.Robolectric.buildActivity(AppCompatActivity.class).setup();
        DialogHelper.showLuckListDialog(first.get(), new Gson().fromJson(post("reward/lucky_day_info").toString(), LuckListEntry.class));
        DialogHelper.luckListDialog.dismiss();
        first.pause().stop().destroy();
        answer(true);
        LuckListEntry entry = new Gson().fromJson(post("reward/lucky_day_info").toString(), LuckListEntry.class);
        DialogHelper.showLuckListDialog(activity, entry);
        // The dialog's context wraps the current activity, so the static dialog was built anew and
        // not kept from the destroyed one.
        assertSame(activity, ((android.content.ContextWrapper) DialogHelper.luckListDialog.getContext()).getBaseContext());
        // The title must be the new reply's top_desc as built by SpanTextBuilder.
        assertEquals(SpanTextBuilder.build(entry.getData().getTop_desc()).toString(), text(DialogHelper.luckListDialog, R.id.tv_title));
    }

    // job 9: the ranking dialog shows the podium, the rest of the list and the user's own line
    @Test
    public void rankingDialogShowsTheServersRanking() throws Exception {
        answer(true);
        JsonObject reply = post("game/rank_info");
        RankingEntity ranking = new Gson().fromJson(reply.toString(), RankingEntity.class);
        // The first three ranks go to the podium views, so the list holds the rest: ten ranked
        // users give seven rows.
        int listed = ranking.getData().getRank_list().size();
        String first = ranking.getData().getRank_list().get(0).getNick_name();
        DialogHelper.showRankingDialog(activity, ranking);
        Dialog dialog = latest();
        assertEquals(first, text(dialog, R.id.tv_name_one));
        assertEquals(listed - 3, ((RecyclerView) dialog.findViewById(R.id.rlv_ranking)).getAdapter().getItemCount());
        assertEquals(String.valueOf(ranking.getData().getUser_rank()), text(dialog, R.id.tv_ranking));
        assertEquals("1", text(dialog, R.id.tv_count));
        click(dialog, R.id.iv_answer);
        assertFalse(dialog.isShowing());
    }

    // job 10: the questionnaire after an answer is sent once every question has an answer
    @Test
    public void questionnaireIsSubmittedWhenAnswered() throws Exception {
        AnswerEntity answer = answer(true);
        JSONArray questions = new JSONArray(post("behaviors/config").getAsJsonObject("data").get("questionnaire").toString());
        Recorder listener = new Recorder();
        DialogHelper.showQuestionnaireDialog(activity, answer, listener, questions);
        Dialog dialog = latest();
        assertEquals("再答对" + answer.getNext_extract() + "题就能提现", text(dialog, R.id.content_2));
        RecyclerView list = dialog.findViewById(R.id.recyclerview_question);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // Confirming with no option picked keeps the dialog open and shows the prompt toast.
        click(dialog, R.id.right);
        assertTrue(dialog.isShowing());
        assertEquals("为了向您提供更有趣的题目，请您选择选项后领取红包", ShadowToast.getTextOfLatestToast());
        android.widget.LinearLayout answers = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout_answers);
        // Clicks child 1 of the first option row of the first question, which picks an answer so
        // the next confirm can send.
        click(((android.view.ViewGroup) answers.getChildAt(0)).getChildAt(1));
        click(dialog, R.id.right);
        TestEnv.idleUntil(() -> !dialog.isShowing(), 5000);
        assertTrue(listener.calls.contains("result:false"));
        // After sending, key_question_flag in file_user_data is true.
        assertTrue(core.SharedPrefs.getBoolean("file_user_data", "key_question_flag", false));
    }

    // job 14: coins are exchanged for cash at the server's rate
    @Test
    public void goCashExchangesTheCoins() throws Exception {
        answer(true);
        TaskManager.getInstance().refreshUserInfo();
        // Waits until the account shows 3000 coins, the figure the exchange dialog is checked
        // against.
        TestEnv.idleUntil(() -> TaskManager.getInstance().getCoinBalance() == 3000, 5000);
        Dialog dialog = DialogHelper.showGoCashDialog(activity);
        // 3000 coins are offered for 0.03 in cash.
        assertTrue(text(dialog, R.id.content).contains("0.03"));
        assertTrue(text(dialog, R.id.content_2).contains("3000"));
        click(dialog, R.id.right);
        TestEnv.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().equals(activity.getString(R.string.flash_coin_exchange_success)), 5000);
        JsonObject account = post("user/account_info").getAsJsonObject("data");
        assertEquals(0, account.get("coin").getAsLong());
        // After the exchange the coins are 0 and the balance is 0.33: the 0.3 already held plus
        // the 0.03.
        assertEquals(0.33, account.get("balance").getAsDouble(), 1e-9);
    }

    // job 15: the privacy dialog's links open the rules pages on the server stand-in
    @Test
    public void privacyLinkOpensTheRulesPage() {
        Dialog dialog = DialogHelper.showProtectedInfoDialog(activity, null);
        dialog.show();
        TextView desc = dialog.findViewById(R.id.dialog_description9);
        SpannableString text = new SpannableString(desc.getText());
        // The description carries two ClickableSpans; the first opens WebViewActivity on the
        // privacy policy path.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(desc);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getStringExtra("url").endsWith("/privacy_policy"));
    }

    // job 15: signing in needs the rules accepted; the WeChat request then fails as on a phone without WeChat
    @Test
    public void wxLoginAsksForTheRulesFirst() {
        Dialog login = DialogHelper.showWxLoginDialog(activity);
        click(login, R.id.ib_wx_login_btn);
        // Tapping login before the rules are accepted opens a second dialog instead of signing in.
        Dialog check = latest();
        assertNotSame(login, check);
        click(check, R.id.lay_cancel);
        Dialog again = latest();
        click(again, R.id.check_box);
        // Once the check box is ticked, the login button closes the dialog and records
        // "login_weChat" as the login source.
        click(again, R.id.ib_wx_login_btn);
        assertFalse(again.isShowing());
        assertEquals("login_weChat", AppConfig.loginSource);
    }

    // job 16: the wallpaper dialog plays its reward video, then hands over to the page
    @Test
    public void wallpaperRewardReachesThePage() {
        Recorder listener = new Recorder();
        DialogHelper.showWallpaperDialog(activity, listener);
        click(latest(), R.id.tv_set);
        assertTrue(listener.calls.contains("wallet"));
    }

    // job 19: the download dialog downloads the file with progress and closes at the end
    @Test
    public void downloadDialogDownloadsWithProgress() {
        Dialog dialog = DialogHelper.showLeftRightButtonDialog(activity, "https://app.example/download/update.apk", "update.apk", 1,
                "发现新版本", "修复问题", "取消", "更新", -1, null, null);
        click(dialog, R.id.btn_right);
        // The dialog closes itself when the download ends, at which point its progress label reads
        // 100%.
        TestEnv.idleUntil(() -> !dialog.isShowing(), 10000);
        assertEquals("100%", text(dialog, R.id.tv_progress));
        assertEquals(1, AppConfig.updateDownloaded);
        // The saved file must be 32 × 1024 = 32768 bytes long.
        assertEquals(32 * 1024, new java.io.File(UpdateManager.getInstance().getDownloadDir(), "update.apk").length());
    }

    // job 20: the task reward dialog offers a video; its reward is reported and toasted
    @Test
    public void taskRewardDialogVideoIsCredited() throws Exception {
        AnswerEntity answer = answer(true);
        DialogHelper.showTaskRewardDialog(activity, answer, DialogHelper.taskDialogTag);
        Dialog dialog = latest();
        // The dialog shows the reward as a whole number with a plus sign: a reward of 100.0 shows
        // as "+100".
        assertEquals("+" + (long) answer.getReward(), text(dialog, R.id.desc));
        long before = coins();
        // go_wallet closes the dialog at once; the credit and the toast follow the video's reward
        // report.
        click(dialog, R.id.go_wallet);
        assertFalse(dialog.isShowing());
        TestEnv.idleUntil(() -> toastText(R.id.tv_reward_gold) != null, 5000);
        assertEquals(before + (long) answer.getReward(), coins());
    }

    // the reward dialog's countdown: the close button shows after 4 s and closes it
    @Test
    public void rewardDialogCountsDownToItsCloseButton() {
        boolean[] closed = {false};
        DialogHelper.showRewardAdDialog(activity, "+100", "", DialogHelper.taskDialogTag, new DialogHelper.RewardCallback() {
            @Override
            public void onRewardWatched() {
            }

            @Override
            public void onRewardClosed() {
                closed[0] = true;
            }
        });
        Dialog dialog = latest();
        // After 2 s the label reads 2, so the countdown started at 4, and the close button is
        // still hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("2", text(dialog, R.id.tv_time));
        assertNotEquals(android.view.View.VISIBLE, dialog.findViewById(R.id.close_img).getVisibility());
        // Three more seconds, 5 s in all, pass the 4 s mark, and the close button is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(android.view.View.VISIBLE, dialog.findViewById(R.id.close_img).getVisibility());
        // refreshRewardDialog changes the open dialog's amount to +50 without reopening it.
        DialogHelper.refreshRewardDialog(50, 0, null);
        assertEquals("+50", text(dialog, R.id.desc));
        click(dialog, R.id.close_img);
        assertTrue(closed[0]);
        assertFalse(dialog.isShowing());
    }

    // job 18: a small withdraw from its dialog goes to the server and the success dialog follows
    @Test
    public void withdrawDialogWithdrawsAndShowsSuccess() throws Exception {
        TaskManager.getInstance().refreshUserInfo();
        // The account must show a cash amount of 0.3 before the withdraw, which then takes all of
        // it.
        TestEnv.idleUntil(() -> TaskManager.getInstance().getCashAmount() == 0.3, 5000);
        Dialog ask = DialogHelper.showWithdrawSuccess1Dialog(activity, "0.3", 1, null);
        ask.show();
        click(ask, R.id.confirm);
        TestEnv.idleUntil(() -> latest() != ask, 5000);
        Dialog success = latest();
        assertEquals("提现成功", text(success, R.id.content));
        assertEquals("0.3元已转入微信零钱", text(success, R.id.content_2));
        assertEquals(0, post("user/account_info").getAsJsonObject("data").get("balance").getAsDouble(), 1e-9);
        click(success, R.id.right);
        assertFalse(success.isShowing());
    }

    // job 20: the guides lead to their pages, and the toasts show their texts
    @Test
    public void guidesAndToasts() throws Exception {
        boolean[] dismissed = {false};
        // The listener passed here runs when the guide's right button dismisses it.
        DialogHelper.showNewUserGuideDialog(activity, d -> dismissed[0] = true);
        assertEquals("新人专享，答题即可提现 0.3元 ", text(latest(), R.id.tv_task_guide));
        click(latest(), R.id.right);
        assertTrue(dismissed[0]);

        EventRecorder events = new EventRecorder();
        // The recorder catches the MessageEvents the guides post. It is unregistered in finally so
        // it does not outlive this test.
        org.greenrobot.eventbus.EventBus.getDefault().register(events);
        try {
            DialogHelper.showNewWithdrawGuideDialog(activity);
            click(latest(), R.id.right);
            // The withdraw guide asks for the tab keyed key_my_page; the cash success dialog's
            // cancel then asks for key_answer_page.
            assertEquals("key_my_page", events.last.value);
            DialogHelper.showWithdrawSuccess2Dialog(activity, "cash", "0.3", "1", null).show();
            assertEquals("0.3元", text(latest(), R.id.withdraw_money_title1));
            click(latest(), R.id.cancel);
            assertEquals("key_answer_page", events.last.value);
            Dialog coins = DialogHelper.showWithdrawSuccess3Dialog(activity, "coin", "2000", "5", null);
            coins.show();
            assertEquals("2000金币", text(coins, R.id.withdraw_money_title1));
            click(coins, R.id.cancel);
            assertFalse(coins.isShowing());
        } finally {
            org.greenrobot.eventbus.EventBus.getDefault().unregister(events);
        }

        Recorder listener = new Recorder();
        DialogHelper.showAnswerExceptionDialog(activity, "网络开小差了", listener);
        assertEquals("网络开小差了", text(latest(), R.id.tv_strTitleInfo));
        click(latest(), R.id.ib_watch_ad);
        assertEquals("result:true", listener.calls.get(0));

        DialogHelper.showDialogToast(activity, "壁纸设置成功");
        assertEquals("壁纸设置成功", toastText(R.id.tv_tips));
        DialogHelper.showForceRewardToast("看完视频领<b>3000</b>金币");
        // The bold tags are rendered as formatting, so the toast's text carries no markup.
        assertEquals("看完视频领3000金币", toastText(R.id.tv_reward_gold));
    }

    // job 20: confirming the answer withdraw dialog hands the answer flow on once
    @Test
    public void answerWithdrawConfirmHandsOnOnce() throws Exception {
        Recorder listener = new Recorder();
        DialogHelper.showAnswerWithdrawDialog(activity, answer(true), listener);
        click(latest(), R.id.right);
        // Exactly one call, result:false, reaches the listener for one confirm.
        assertEquals("[result:false]", listener.calls.toString());
    }

    /**
     * Keeps the last MessageEvent posted. With no thread mode given, EventBus calls onEvent on the
     * posting thread.
     */
    public static class EventRecorder {
        com.liquid.box.message.MessageEvent last;

        @org.greenrobot.eventbus.Subscribe
        public void onEvent(com.liquid.box.message.MessageEvent event) {
            last = event;
        }
    }

    // the right-answer dialog: its button waits out the countdown, then moves on to the next question
    @Test
    public void rightAnswerDialogWaitsForItsCountdown() throws Exception {
        AnswerEntity answer = answer(true);
        Recorder listener = new Recorder();
        DialogHelper.showAnswerRightDialog(activity, answer, listener, 0);
        Dialog dialog = latest();
        assertEquals(answer.getDialog_info().getStrMessageInfo(), text(dialog, R.id.tv_reward));
        // A tap before the countdown ends is ignored and the dialog stays.
        click(dialog, R.id.tv_get_reward);
        assertTrue(dialog.isShowing());
        // After 4 s the button shows its continue text; a tap then closes the dialog and reports
        // "skipped".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("继续答题", text(dialog, R.id.tv_get_reward));
        click(dialog, R.id.tv_get_reward);
        assertFalse(dialog.isShowing());
        assertEquals("skipped", listener.calls.get(0));
    }

    // the wrong-answer dialog: a broken streak can be revived by a video; otherwise it moves on
    @Test
    public void wrongAnswerDialogRevivesOnlyABrokenStreak() throws Exception {
        // Two right answers build a streak, so the wrong answer that follows is the revivable
        // case.
        answer(true);
        answer(true);
        Recorder revive = new Recorder();
        DialogHelper.showAnswerErrorDialog(activity, answer(false), "answer", revive);
        click(latest(), R.id.ib_watch_ad);
        TestEnv.idleUntil(() -> !revive.calls.isEmpty(), 5000);
        assertEquals("cancelled", revive.calls.get(0));

        Recorder next = new Recorder();
        AnswerEntity plain = answer(false);
        // A wrong answer with no streak has dialog type 2; its button just moves on with result
        // false.
        assertEquals(2, plain.getDialog_info().getDialogType());
        DialogHelper.showAnswerErrorDialog(activity, plain, "answer", next);
        click(latest(), R.id.ib_watch_ad);
        assertEquals("result:false", next.calls.get(0));
    }

    // the streak bonus line: number, percentage and amount, by the streak's bracket
    @Test
    public void pairedRewardTextFollowsTheStreakBracket() {
        // With 3000 coins, 0.1 and 0.09, the label shows 10% and the amount 3000 × 0.09 = 270. For
        // 0.3 cash with 0.3 and 0.25, it shows 30% and 0.3 × 0.25 = 0.075, printed as 0.08.
        assertEquals("连对5题，额外奖励10%(270)", DialogHelper.buildPairedRewardText("5", activity, 3000, 0.1, 0.09, "", "gold").toString());
        assertEquals("连对30题，额外奖励30%(0.08)", DialogHelper.buildPairedRewardText("30", activity, 0.3f, 0.3, 0.25, "", "cash").toString());
    }

    // the ranking's countdown runs to 23:40, and after it to the new round at midnight
    @Test
    public void rankingCountsDownToTheCutOff() throws Exception {
        java.util.Calendar at = java.util.Calendar.getInstance();
        at.set(java.util.Calendar.HOUR_OF_DAY, 23);
        at.set(java.util.Calendar.MINUTE, 0);
        at.set(java.util.Calendar.SECOND, 0);
        String list = "\"rank_list\":[{\"nick_name\":\"a\"},{\"nick_name\":\"b\"},{\"nick_name\":\"c\"}]";
        // ts is 23:00:00 today in seconds. A user_rank of -1 leaves the rank label empty and shows
        // tv_empty.
        RankingEntity before = new Gson().fromJson("{\"code\":1,\"data\":{\"user_rank\":-1,\"ts\":" + at.getTimeInMillis() / 1000 + "," + list + "}}", RankingEntity.class);
        DialogHelper.showRankingDialog(activity, before);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = latest();
        String left = text(dialog, R.id.tv_time_hour) + ":" + text(dialog, R.id.tv_time_minute) + ":" + text(dialog, R.id.tv_time_second);
        // From 23:00 to the 23:40 cut-off is 40 minutes; one second may have ticked before the
        // read.
        assertTrue(left, left.equals("00:40:00") || left.equals("00:39:59"));
        assertEquals("后可进行提现", text(dialog, R.id.tv_desc));
        assertEquals("", text(dialog, R.id.tv_ranking));
        assertEquals(android.view.View.VISIBLE, dialog.findViewById(R.id.tv_empty).getVisibility());
        click(dialog, R.id.img_close);

        // At 23:50 the cut-off has passed, and the countdown runs to midnight, 10 minutes away.
        // After its first tick the minutes and seconds read 09:5x.
        at.set(java.util.Calendar.MINUTE, 50);
        RankingEntity after = new Gson().fromJson("{\"code\":1,\"data\":{\"ts\":" + at.getTimeInMillis() / 1000 + "," + list + "}}", RankingEntity.class);
        DialogHelper.showRankingDialog(activity, after);
        shadowOf(Looper.getMainLooper()).idle();
        dialog = latest();
        assertEquals("09:5", (text(dialog, R.id.tv_time_minute) + ":" + text(dialog, R.id.tv_time_second)).substring(0, 4));
        assertEquals("后开启新一轮冲榜", text(dialog, R.id.tv_desc));
    }

    // a luck list reply with another code shows no list
    @Test
    public void luckListWithAnotherCodeShowsNothing() {
        DialogHelper.showLuckListDialog(activity, new Gson().fromJson("{\"code\":0,\"message\":\"x\"}", LuckListEntry.class));
        // A code other than 1 leaves the static dialog null.
        assertNull(DialogHelper.luckListDialog);
    }

    // replies with code 1 but no data object: the reward reports credit nothing on screen
    @Test
    public void rewardRepliesWithoutDataShowNothing() throws Exception {
        AnswerEntity answer = answer(true);
        EventRecorder events = new EventRecorder();
        org.greenrobot.eventbus.EventBus.getDefault().register(events);
        // From here the replies are {"code":1}, with no data object.
        serverReplying("{\"code\":1}");
        Recorder listener = new Recorder();
        AdRewardApi.postAnswerAdReward(answer, "1", "ad", "src", true, false, listener);
        AdRewardApi.postDrawAdReward("feed_ad", "1", listener);
        // Sleeping then idling lets both replies arrive and their callbacks run; nothing should
        // follow, so there is no condition to wait on.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(events);
        assertNull(events.last);
        assertNull(ShadowToast.getLatestToast());
        assertTrue(listener.calls.isEmpty());
    }

    // a day counting down stops counting once the luck list is dismissed
    @Test
    public void luckListCountdownStopsWhenTheListIsDismissed() {
        TextView time = luckCountdownLabel();
        String shown = time.getText().toString();
        // After dismissal the label must keep the text it had; it is compared again after 3 s.
        DialogHelper.dismissLuckListDialog();
        TestEnv.idleFor(3000);
        assertEquals(shown, time.getText().toString());
    }

    // a day counting down that is bound again shows the countdown of its new bind alone
    @Test
    public void luckListRowBoundAgainRunsOneCountdown() {
        TextView time = luckCountdownLabel();
        RecyclerView rows = DialogHelper.luckListDialog.findViewById(R.id.luck_list);
        // Binds the row again while its countdown runs, then lays the list out so the bind
        // happens.
        rows.getAdapter().notifyDataSetChanged();
        rows.layout(0, 0, 1000, 2000);
        String last = "99";
        // Thirty reads 100 ms apart, and each label must be no greater than the one before. The
        // first read is compared to "99", which any label starting with a lower digit passes. With
        // fixed-width digits, string order is time order.
        for (int i = 0; i < 30; i++) {
            TestEnv.idleFor(100);
            String now = time.getText().toString();
            assertTrue(now + " after " + last, now.compareTo(last) <= 0);
            last = now;
        }
    }

    /** Shows a luck list of one day with an hour left to withdraw, and returns its time label once it ticked. */
    private TextView luckCountdownLabel() {
        // One day with btn_status 2 and expire_time 3600 seconds, so its row shows a running
        // countdown.
        DialogHelper.showLuckListDialog(activity, new Gson().fromJson("{\"code\":1,\"data\":{\"top_desc\":\"\",\"day_list\":"
                + "[{\"day_level\":\"3\",\"reach_level\":\"3\",\"btn_status\":2,\"expire_time\":3600}]}}", LuckListEntry.class));
        RecyclerView rows = DialogHelper.luckListDialog.findViewById(R.id.luck_list);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        TextView time = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_time);
        // 2.5 s of idling lets the countdown tick before the label is returned.
        TestEnv.idleFor(2500);
        return time;
    }
}
