/*
 * Drives PersonFragment inside a Robolectric FragmentActivity against TestEnv's server, and in
 * some tests against a local JDK HTTP server that api.base is pointed at so the denomination reply
 * can be chosen. showPage attaches the page, marks it visible and runs the looper until both lists
 * and the balance are filled. row lays the view out so that RecyclerView binds rows that tests can
 * read or click. Refreshes are triggered by posting PersonRefreshMessageEvent on the default
 * EventBus. After each test the activity is destroyed and TestEnv.startServer runs again.
 */
package com.callevex.video.home.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.callevex.video.home.me.setting.PersonalSettingsActivity;
import com.callevex.video.home.me.withdraw.CashingRecordActivity;
import com.liquid.box.BaseApplication;
import com.liquid.box.R;
import com.liquid.box.TestEnv;
import com.liquid.box.message.PersonRefreshMessageEvent;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.core.TaskManager;

/** The me page hosted in an activity and shown, against the server stand-in (default data: a new device has 0.3 yuan). */
@RunWith(RobolectricTestRunner.class)
public class PersonFragmentTest {
    /**
     * Every test sets this, through start() or directly, because tearDown destroys it.
     */
    private ActivityController<FragmentActivity> host;
    private FragmentActivity activity;

    /**
     * Runs once, before any test of the class.
     */
    @BeforeClass
    public static void server() {
        TestEnv.startServer();
    }

    @After
    public void tearDown() {
        host.destroy();
        TestEnv.startServer();
    }

    /** Shows the page as a tab host does, and waits until the server's denominations fill it. */
    static PersonFragment showPage(FragmentActivity activity) {
        PersonFragment page = new PersonFragment();
        // commitNow adds the page synchronously, so its view exists as soon as this returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // Marks the page visible as a tab pager would, which is what starts its loading.
        page.setUserVisibleHint(true);
        // The wait ends only when the grid has 4 denominations, the reward list has 3 rows and the
        // balance reads TaskManager's cash amount followed by "元", with a 10-second limit.
        TestEnv.idleUntil(() -> count(page, R.id.grid_cashing) == 4 && count(page, R.id.reward_recyclerview) == 3
                && text(page, R.id.txt_my_money).equals(TaskManager.getInstance().getCashAmount() + "元"), 10000);
        settle();
        return page;
    }

    static int count(PersonFragment page, int id) {
        RecyclerView list = page.getView().findViewById(id);
        // Gives -1 when no adapter is set yet, so a list that has not loaded is never taken for an
        // empty one, which counts 0.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    static String text(PersonFragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    /** Lays the view out, so that its lists have rows, and returns the row at position of the list with that id. */
    static View row(View root, int listId, int position) {
        // An exact 1080 by 4000 pixel layout gives the lists room to bind their rows, because
        // findViewHolderForAdapterPosition gives null for a row that is not laid out and the next
        // line would then throw.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        RecyclerView list = root.findViewById(listId);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Lets replies still on their way (the account loads) arrive. */
    static void settle() {
        // The 300 ms are wall-clock time, and idleUntil keeps the looper running meanwhile so late
        // replies are delivered, with a 5-second limit.
        long end = System.currentTimeMillis() + 300;
        TestEnv.idleUntil(() -> System.currentTimeMillis() > end, 5000);
    }

    private PersonFragment start() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = host.get();
        return showPage(activity);
    }

    @Test
    public void pageShowsTheDenominationsAndTheirProgress() {
        PersonFragment page = start();
        assertEquals("0.3元", text(page, R.id.txt_my_money));
        assertEquals("提现0.3元进度", text(page, R.id.tv_title));
        assertEquals(View.GONE, page.getView().findViewById(R.id.lay_lv_progress).getVisibility());
        assertTrue(text(page, R.id.txt_cashing_notice).startsWith("提现申请提交后"));
        assertEquals("提现遇到问题？请您联系客服解决", text(page, R.id.tv_connect_kefu));

        // Picks the second denomination of the grid.
        row(page.getView(), R.id.grid_cashing, 1).performClick();
        assertEquals("提现1元进度", text(page, R.id.tv_title));
        assertEquals("30.00%", text(page, R.id.tickprogress_tv));
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.tick_img_view).getVisibility());
        assertEquals(View.GONE, page.getView().findViewById(R.id.tick_img1).getVisibility());
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.lay_lv_progress).getVisibility());
        assertEquals("答对5题可提现（已答对0题）", text(page, R.id.lv_info));
        assertEquals("0%", text(page, R.id.pro_schedule));

        // The lottery row of the reward list: a draw is free, so nothing is left to answer for it.
        View row = row(page.getView(), R.id.reward_recyclerview, 0);
        assertEquals("再答对0题就能提现", ((TextView) row.findViewById(R.id.tv_task_title)).getText().toString());
        assertEquals("抽奖", ((TextView) row.findViewById(R.id.ib_task_btn)).getText().toString());
        // The data file's timed rows, their waits counted from the device's first request: 10 and 30 minutes.
        String first = ((TextView) row(page.getView(), R.id.reward_recyclerview, 1).findViewById(R.id.tv_task_title)).getText().toString();
        // The wait was counting before the page loaded, so anything from 09:00 to 10:00 is
        // accepted, which allows up to a minute of test time.
        assertTrue(first, first.matches("00:(09:\\d\\d|10:00)后可提现"));
        String second = ((TextView) row(page.getView(), R.id.reward_recyclerview, 2).findViewById(R.id.tv_task_title)).getText().toString();
        assertTrue(second, second.matches("1元，00:(29:\\d\\d|30:00)后可提现"));
    }

    @Test
    public void smallWithdrawPaysAtOnceAndIsRecorded() {
        PersonFragment page = start();
        page.getView().findViewById(R.id.btn_cashing).performClick();
        // The dialog appears only after the withdraw request returns, so the test waits for it to
        // be showing.
        TestEnv.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("0.3元已转入微信零钱", ((TextView) dialog.findViewById(R.id.content_2)).getText().toString());
        // The balance and the denominations reload: the one-time 0.3 is now withdrawn.
        TestEnv.idleUntil(() -> text(page, R.id.txt_my_money).equals("0.0元"), 5000);
        dialog.findViewById(R.id.right).performClick();

        page.getView().findViewById(R.id.btn_cashing).performClick();
        // The toast is read without idling, so it has to be raised during the click itself, before
        // any request is made.
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());

        page.getView().findViewById(R.id.txt_cashing_record).performClick();
        // getNextStartedActivity takes the intent off the queue, and the record activity is built
        // from that intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CashingRecordActivity.class.getName(), intent.getComponent().getClassName());
        CashingRecordActivity records = Robolectric.buildActivity(CashingRecordActivity.class, intent).setup().get();
        RecyclerView list = records.findViewById(R.id.recycler_cashing_record);
        TestEnv.idleUntil(() -> list.getAdapter().getItemCount() == 1, 5000);
        // The activity's android.R.id.content view is the root that gets laid out.
        View row = row(records.findViewById(android.R.id.content), R.id.recycler_cashing_record, 0);
        assertEquals("0.3元", ((TextView) row.findViewById(R.id.tv_record_amount)).getText().toString());
        assertEquals("已到账", ((TextView) row.findViewById(R.id.tv_record_status)).getText().toString());
    }

    @Test
    public void settingsCustomerServiceAndWithdrawGuide() {
        PersonFragment page = start();
        TestEnv.afterTapGuards();
        page.getView().findViewById(R.id.btn_personal_setting).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        PersonalSettingsActivity settings = Robolectric.buildActivity(PersonalSettingsActivity.class, intent).setup().get();
        assertEquals("id：" + TaskManager.getInstance().getUserId(), ((TextView) settings.findViewById(R.id.tv_settings_user_id)).getText().toString());
        assertEquals("版本 1.0", ((TextView) settings.findViewById(R.id.tv_settings_version)).getText().toString());

        page.getView().findViewById(R.id.btn_personal_kefu).performClick();
        // The chat intent is started through the application's context, so it is the application's
        // shadow that records it, not the activity's.
        Intent chat = shadowOf((android.app.Application) BaseApplication.getContext()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());

        // Code 1 shows the withdraw guide over the activity; its button takes it away.
        PersonRefreshMessageEvent event = new PersonRefreshMessageEvent(1);
        // The field is set by its name as it stands, and a value of 4 yields the "4 questions"
        // guide text asserted below.
        event.vaule = 4;
        EventBus.getDefault().post(event);
        TestEnv.idleUntil(() -> activity.findViewById(R.id.tv_guide_next_level) != null, 5000);
        assertEquals("再答对4题即可提现", ((TextView) activity.findViewById(R.id.tv_guide_next_level)).getText().toString());
        assertEquals("0.30元", ((TextView) activity.findViewById(R.id.tv_total_money)).getText().toString());
        activity.findViewById(R.id.tv_answer_right_btn).performClick();
        // The guide's button removes it from the view hierarchy, so the lookup gives null.
        assertNull(activity.findViewById(R.id.tv_guide_next_level));
    }

    @Test
    public void noNetworkShowsTheEmptyLayoutAndATapRetries() {
        PersonFragment page = start();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the current network info so it can be put back before the retry.
        android.net.NetworkInfo connected = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // The empty layout is asserted without idling, so the check for no network happens while
        // the event is being delivered.
        EventBus.getDefault().post(new PersonRefreshMessageEvent(0));
        View empty = page.getView().findViewById(R.id.layout_net_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, page.getView().findViewById(R.id.layout_content).getVisibility());

        shadowOf(cm).setActiveNetworkInfo(connected);
        empty.performClick();
        // Tapping the empty layout reloads the page once the network is back, and success hides
        // that layout again.
        TestEnv.idleUntil(() -> empty.getVisibility() == View.GONE, 5000);
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.layout_content).getVisibility());
    }

    /** A server that answers the page's n-th denomination request (from 1) with bodies[min(n, last)], and others with code 0. */
    static HttpServer replyServer(AtomicInteger loads, String... bodies) throws Exception {
        // A loopback address with port 0 gives each server its own free port, which is what
        // api.base is set to.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            boolean page = ex.getRequestURI().getPath().endsWith("extract_cash_denomination");
            // Only denomination requests are counted. The n-th of them gets bodies[min(n, length)
            // - 1], so with two bodies the requests 1, 2 and 3 get the first, second and second
            // body. An empty bodies array makes the index -1.
            String body = page ? bodies[Math.min(loads.incrementAndGet(), bodies.length) - 1] : "{\"code\":0,\"message\":\"busy\"}";
            byte[] reply = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        server.start();
        System.setProperty("api.base", "http://127.0.0.1:" + server.getAddress().getPort());
        // Returned so that the caller can stop it in a finally block.
        return server;
    }

    @Test
    public void replyWithAnotherCodeShowsDashes() throws Exception {
        PersonFragment page = start();
        HttpServer refusing = replyServer(new AtomicInteger(), "{\"code\":0,\"message\":\"busy\"}");
        try {
            EventBus.getDefault().post(new PersonRefreshMessageEvent(0));
            TestEnv.idleUntil(() -> text(page, R.id.txt_my_money).equals("----"), 5000);
            assertEquals("----", text(page, R.id.user_id));
            // The count is 0 and not -1, so the adapter stays in place with no rows.
            assertEquals(0, count(page, R.id.reward_recyclerview));
        } finally {
            refusing.stop(0);
        }
    }

    @Test
    public void rewardRowButtonPostsARefreshAndCountdownsEnd() throws Exception {
        PersonFragment page = start();
        AtomicInteger loads = new AtomicInteger();
        // This is a type 2 row whose progress of 60 makes a one-minute countdown, which is why the
        // title below is 00:00 or 00:01 followed by seconds.
        String timed = "{\"withdraw_type\":2,\"progress\":60,\"secend_progress\":0,\"cash_num\":\"1\"}";
        HttpServer server = replyServer(loads,
                "{\"code\":1,\"data\":{\"extract_cashs\":[],\"reward_info\":[{\"withdraw_type\":1,\"progress\":600,\"secend_progress\":0}," + timed + "]}}",
                "{\"code\":1,\"data\":{\"extract_cashs\":[],\"reward_info\":[" + timed + "]}}");
        try {
            EventBus.getDefault().post(new PersonRefreshMessageEvent(0));
            // loads reaching 1 confirms that the first body, the one with two rows, answered this
            // refresh.
            TestEnv.idleUntil(() -> loads.get() == 1 && count(page, R.id.reward_recyclerview) == 2, 5000);
            View second = row(page.getView(), R.id.reward_recyclerview, 1);
            String title = ((TextView) second.findViewById(R.id.tv_task_title)).getText().toString();
            assertTrue(title, title.matches("1元，00:0[01]:\\d\\d后可提现"));

            // The button posts code 0, and the page reloads its list.
            row(page.getView(), R.id.reward_recyclerview, 0).findViewById(R.id.ib_task_btn).performClick();
            // The second denomination request gets the second body, which holds only the timed
            // row.
            TestEnv.idleUntil(() -> loads.get() == 2 && count(page, R.id.reward_recyclerview) == 1, 5000);

            // The one-minute countdown ends and takes its row away.
            row(page.getView(), R.id.reward_recyclerview, 0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            assertEquals(0, count(page, R.id.reward_recyclerview));
        } finally {
            server.stop(0);
        }
    }

    /** Posts a refresh that the given reply answers, and waits until the reward list has the given rows. */
    private static HttpServer reply(PersonFragment page, String body, int rows) throws Exception {
        HttpServer server = replyServer(new AtomicInteger(), body);
        EventBus.getDefault().post(new PersonRefreshMessageEvent(0));
        TestEnv.idleUntil(() -> count(page, R.id.reward_recyclerview) == rows, 5000);
        return server;
    }

    @Test
    public void denominationWithOneAdvanceLimitShowsOneTick() throws Exception {
        PersonFragment page = start();
        // extract_advance is 60, with a single limit of 50.
        HttpServer server = reply(page, "{\"code\":1,\"data\":{\"extract_cashs\":[{\"denomination\":1,\"extract_advance\":60,\"extract_advance_limit\":[50]}],\"reward_info\":[]}}", 0);
        try {
            assertEquals(View.VISIBLE, page.getView().findViewById(R.id.layout_content).getVisibility());
            assertEquals("60.00%", text(page, R.id.tickprogress_tv));
            assertEquals(View.VISIBLE, page.getView().findViewById(R.id.tick_img1).getVisibility());
            assertEquals(View.GONE, page.getView().findViewById(R.id.tick_img2).getVisibility());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void shorterListAfterALaterPickShowsItsFirstDenomination() throws Exception {
        PersonFragment page = start();
        // Picks the fourth denomination, index 3, before the reply comes back with only two
        // entries.
        row(page.getView(), R.id.grid_cashing, 3).performClick();
        HttpServer server = reply(page, "{\"code\":1,\"data\":{\"extract_cashs\":[{\"denomination\":1,\"title_desc\":\"提现1元进度\"},{\"denomination\":5}],\"reward_info\":[]}}", 0);
        try {
            assertEquals(View.VISIBLE, page.getView().findViewById(R.id.layout_content).getVisibility());
            // The shorter list has no index 3, so the page shows its first entry.
            assertEquals("提现1元进度", text(page, R.id.tv_title));
        } finally {
            server.stop(0);
        }
    }

    // a pager can mark the page visible before it makes its view: the page loads once the view exists
    @Test
    public void pageShownBeforeItsViewLoadsWithIt() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = host.get();
        PersonFragment page = new PersonFragment();
        // Marks the page visible while it is still detached and has no view.
        page.setUserVisibleHint(true);
        // Lets any work triggered by the visibility run before the view exists.
        settle();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        TestEnv.idleUntil(() -> count(page, R.id.grid_cashing) == 4, 10000);
    }

    // the pulses run frame by frame (TestEnv.pauseFrames) and are ended after the test
    @Test
    public void handGuideStopsPulsingWhenThePageHides() {
        // Frames are paused before start(), so the animations started while loading are driven by
        // TestEnv.
        TestEnv.pauseFrames();
        PersonFragment page = start();
        try {
            // Picking the first denomination shows the hand guide that pulses.
            row(page.getView(), R.id.grid_cashing, 0).performClick();
            View guide = page.getView().findViewById(R.id.iv_guide_withdraw);
            assertEquals(View.VISIBLE, guide.getVisibility());
            TestEnv.idleFor(100);
            page.setUserVisibleHint(false);
            float scale = guide.getScaleX();
            TestEnv.idleFor(200);
            // A delta of 0 requires the scale not to change at all once the page is hidden.
            assertEquals(scale, guide.getScaleX(), 0f);
        } finally {
            // Called in finally, so a failed assertion still ends the paused animations.
            TestEnv.endAnimations();
        }
    }

    /**
     * The format takes withdraw_type and then progress in seconds, with one row and cash_num 1.
     */
    private static final String COUNTING_ROW = "{\"code\":1,\"data\":{\"extract_cashs\":[],\"reward_info\":[{\"withdraw_type\":%d,\"progress\":%d,\"secend_progress\":0,\"cash_num\":\"1\"}]}}";

    @Test
    public void reboundRowGoesOnWithItsCountdown() throws Exception {
        PersonFragment page = start();
        HttpServer server = reply(page, String.format(COUNTING_ROW, 1, 600), 1);
        try {
            RecyclerView list = page.getView().findViewById(R.id.reward_recyclerview);
            row(page.getView(), R.id.reward_recyclerview, 0);
            // After 30 of the 600 seconds the countdown is at 09:30, and the regex accepts 09:10
            // to 09:39 around that time.
            TestEnv.idleFor(30000);
            // Forces the row to bind again, and the asserted title shows it counting on from 09:30
            // instead of starting again from 10:00.
            list.getAdapter().notifyDataSetChanged();
            View row = row(page.getView(), R.id.reward_recyclerview, 0);
            shadowOf(Looper.getMainLooper()).idle();
            String title = ((TextView) row.findViewById(R.id.tv_task_title)).getText().toString();
            assertTrue(title, title.matches("00:09:[1-3]\\d后可提现"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void lotteryButtonWaitsForItsOwnRowsCountdown() throws Exception {
        PersonFragment page = start();
        HttpServer server = reply(page, String.format(COUNTING_ROW, 2, 60), 1);
        try {
            // With a type 2 row counting 60 seconds, the lottery button shows a toast with that
            // row's remaining time instead of drawing.
            row(page.getView(), R.id.reward_recyclerview, 0).findViewById(R.id.ib_task_btn).performClick();
            String toast = ShadowToast.getTextOfLatestToast();
            assertTrue(toast, toast.matches("00:0[01]:\\d\\d后可抽奖"));
        } finally {
            server.stop(0);
        }
    }

    private static int runningAnimations() {
        int running = 0;
        // Counts the non-null entries among TestEnv's animation callbacks, each of which is taken
        // to be one running animation.
        for (Object callback : TestEnv.animationCallbacks()) {
            if (callback != null) running++;
        }
        return running;
    }

    @Test
    public void reboundRowsKeepOneGuidePulseEach() {
        TestEnv.pauseFrames();
        PersonFragment page = start();
        try {
            RecyclerView list = page.getView().findViewById(R.id.reward_recyclerview);
            int running = 0;
            for (int i = 0; i < 4; i++) {
                list.getAdapter().notifyDataSetChanged();
                row(page.getView(), R.id.reward_recyclerview, 0);
                // The count taken after the first rebind is the baseline, and three more rebinds
                // must not raise it.
                if (i == 0) running = runningAnimations();
            }
            assertEquals(running, runningAnimations());
        } finally {
            TestEnv.endAnimations();
        }
    }

    @Test
    public void countdownsStopWhenThePageGoes() throws Exception {
        PersonFragment page = start();
        HttpServer server = reply(page, String.format(COUNTING_ROW, 1, 60), 1);
        try {
            RecyclerView.Adapter<?> rows = ((RecyclerView) page.getView().findViewById(R.id.reward_recyclerview)).getAdapter();
            row(page.getView(), R.id.reward_recyclerview, 0);
            // Removes the page while its 60-second countdown is still running.
            activity.getSupportFragmentManager().beginTransaction().remove(page).commitNow();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            // The row is still there 61 seconds later, whereas on a live page the expired
            // countdown removes it.
            assertEquals(1, rows.getItemCount());
        } finally {
            server.stop(0);
        }
    }
}
