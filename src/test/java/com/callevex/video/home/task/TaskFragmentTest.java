package com.callevex.video.home.task;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.appbox.retrofithttp.GsonUtils;
import com.callevex.video.home.task.entity.TaskEntity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.liquid.box.R;
import com.liquid.box.TestEnv;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.core.DialogHelper;
import app.core.TaskManager;

/** Jobs 11 and 12: the task page hosted in an activity and the task questionnaire screen, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TaskFragmentTest {
    /**
     * Every activity built by a test is added here so that tearDown can take it through its
     * lifecycle to destroy.
     */
    private final List<ActivityController<?>> hosts = new ArrayList<>();
    /**
     * Stays null unless serveTaskList ran; tearDown stops it when set.
     */
    private HttpServer fake;

    @Before
    public void setUp() {
        TestEnv.startServer();
        loadAccount(false);
    }

    @After
    public void tearDown() {
        // Goes through pause, stop and destroy in lifecycle order for every host built during the
        // test.
        for (ActivityController<?> c : hosts) c.pause().stop().destroy();
        if (fake != null) fake.stop(0);
        TestEnv.startServer();
    }

    private static void loadAccount(boolean guest) {
        TaskManager.getInstance().refreshUserInfo();
        // Polls up to 10 s for whichever state was asked for: guest when guest is true, logged in
        // otherwise.
        TestEnv.idleUntil(() -> guest ? TaskManager.getInstance().isGuest() : TaskManager.getInstance().isLoggedIn(), 10000);
    }

    private TaskFragment page() {
        ActivityController<AppCompatActivity> c = Robolectric.buildActivity(AppCompatActivity.class).setup();
        hosts.add(c);
        TaskFragment fragment = new TaskFragment();
        // commitNow adds the fragment synchronously, so its view exists as soon as this returns.
        c.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The tests rely on this to start the list load; the bad-reply test calls it again later
        // to load once more.
        fragment.setUserVisibleHint(true);
        return fragment;
    }

    private static RecyclerView list(TaskFragment f) {
        return f.getView().findViewById(R.id.recycler_task);
    }

    /** Lays the view out (the lists make their rows) and finds the view with the id. */
    private static <T extends View> T find(View root, int id) {
        // RecyclerView only creates row views during layout, so an exact 1080 by 4000 pass is
        // forced first; the height lets many rows fit at once.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        return root.findViewById(id);
    }

    private static boolean shows(View root, String text) {
        // Called only for its layout side effect; the NO_ID lookup result is thrown away.
        find(root, View.NO_ID);
        return has(root, text);
    }

    private static boolean has(View v, String text) {
        // A hidden view ends the search for its whole subtree, even if a child inside it is marked
        // visible.
        if (v.getVisibility() != View.VISIBLE) return false;
        // Substring match, so "12点" is found inside a longer slot label.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (has(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    private static void tap(View v) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1)); // past RateLimiter's 500 ms
        v.performClick();
        // Runs whatever the click posted to the main looper before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the first answer of every question in a questionnaire list, scrolling to each. */
    private static void answerAll(View root) {
        RecyclerView questions = find(root, R.id.recyclerview_task_question);
        for (int i = 0; i < questions.getAdapter().getItemCount(); i++) {
            // Scrolls first and then lays out again, so the row at i has a holder; without this,
            // findViewHolderForAdapterPosition would return null for rows off screen.
            questions.scrollToPosition(i);
            find(root, View.NO_ID);
            View item = questions.findViewHolderForAdapterPosition(i).itemView;
            RadioGroup group = item.findViewById(R.id.check_group);
            // Single-choice rows hold a check_group RadioGroup and the others a check_box
            // container; either way the first child is checked.
            View first = group != null ? group.getChildAt(0) : ((ViewGroup) item.findViewById(R.id.check_box)).getChildAt(0);
            ((CompoundButton) first).setChecked(true);
        }
    }

    private static JsonObject post(String path) throws Exception {
        return TestEnv.post(path, new JsonObject());
    }

    private static TaskEntity.CgTaskListBean answerTask(JsonObject taskList) {
        // Parses the reply's data as TaskEntity and returns the first pass task whose type is
        // "answer".
        for (TaskEntity.CgTaskListBean t : GsonUtils.getGson().fromJson(taskList.get("data"), TaskEntity.class).getCg_task_list()) {
            if ("answer".equals(t.getType())) return t;
        }
        throw new AssertionError("no answer task");
    }

    /** A server that answers tasks/task_list with the given body and every other path with 404. */
    private void serveTaskList(String[] body) throws Exception {
        // Port 0 lets the system pick a free port on loopback.
        fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fake.createContext("/", ex -> {
            // The body is read from body[0] on every request, so a test can change the reply
            // between loads.
            byte[] b = body[0].getBytes(StandardCharsets.UTF_8);
            // Only paths ending in tasks/task_list get 200; every other path gets 404 but still
            // carries the same body.
            ex.sendResponseHeaders(ex.getRequestURI().getPath().endsWith("tasks/task_list") ? 200 : 404, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        fake.start();
        // Points api.base at this server; the tests that follow expect the page's next request to
        // reach it.
        System.setProperty("api.base", "http://127.0.0.1:" + fake.getAddress().getPort());
    }

    // job 11: the pass tasks and the daily tab from task_list; a pass task's questionnaire is answered and the list reloads
    @Test
    public void passTasksDailyTabAndAnsweredTaskReloads() {
        TaskFragment f = page();
        View root = f.getView();
        TestEnv.idleUntil(() -> shows(root, "累计答对3题"), 10000);
        assertTrue(shows(root, "未完成"));   // 0 of 3 right answers
        assertTrue(shows(root, "未解锁"));   // the 8-answer task lies beyond the next level
        assertEquals(6, list(f).getAdapter().getItemCount()); // 5 tasks and the next-level row
        TextView daily = root.findViewById(R.id.daily_red_point_red);
        assertEquals(View.VISIBLE, daily.getVisibility());    // the sign-in slot due now
        // The badge text must equal the count kept by TaskManager.
        assertEquals(TaskManager.getInstance().dailyRedPointCount + "", daily.getText().toString());
        assertEquals(View.GONE, root.findViewById(R.id.cg_red_point_red).getVisibility());

        // Switching to the daily tab replaces the list's adapter.
        tap(root.findViewById(R.id.layout_daily));
        assertTrue(list(f).getAdapter() instanceof DailyTaskAdapter);
        TestEnv.idleUntil(() -> shows(root, "每天4个时段，按时领金币") && shows(root, "今日答对5题"), 10000);
        RecyclerView signs = find(root, R.id.sign_recycler);
        // Four sign-in slots, matching the header's four time periods.
        assertEquals(4, signs.getAdapter().getItemCount());
        assertTrue(shows(root, "12点"));

        tap(root.findViewById(R.id.layout_cg));
        RecyclerView.Adapter<?> pass = list(f).getAdapter();
        assertTrue(pass instanceof PassTaskAdapter);
        // A one-element array lets the anonymous observer below change the count.
        int[] reloads = {0};
        pass.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // onChanged fires on a whole-list change, which the test takes as the sign that
                // the pass list reloaded after the submit.
                reloads[0]++;
            }
        });
        tap(find(root, R.id.iv_answer_btn));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View content = dialog.getWindow().getDecorView();
        TestEnv.idleUntil(() -> shows(content, "你平时最常听哪类音乐？"), 10000);
        answerAll(content);
        tap(dialog.findViewById(R.id.tv_submit));
        // The dialog must close and the list must reload before the credited reward is checked.
        TestEnv.idleUntil(() -> !dialog.isShowing() && reloads[0] > 0, 10000);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("0.5")); // the reward the server credited
    }

    // a reward due now (the sign-in slot) is claimed and shows in the task reward dialog, which can be closed
    // after its countdown and whose video pays the data file's multiple of it
    @Test
    public void dueSignInRewardIsClaimedIntoTheRewardDialog() throws Exception {
        TaskFragment f = page();
        View root = f.getView();
        TestEnv.idleUntil(() -> shows(root, "累计答对3题"), 10000);
        tap(root.findViewById(R.id.layout_daily));
        TestEnv.idleUntil(() -> shows(root, "每天4个时段，按时领金币"), 10000);
        tap(find(root, R.id.iv_get_reward));
        TestEnv.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000);
        Dialog reward = ShadowDialog.getLatestDialog();
        // Drops the first character of the desc text and parses the rest; for a text of "+20",
        // claimed is 20.
        long claimed = Long.parseLong(((TextView) reward.findViewById(R.id.desc)).getText().toString().substring(1));
        // Idles past the dialog's countdown so the close button has had time to appear.
        TestEnv.idleFor(4500);
        assertEquals(View.VISIBLE, reward.findViewById(R.id.close_img).getVisibility());
        boolean spent = false;
        for (com.google.gson.JsonElement slot : post("tasks/task_list").getAsJsonObject("data").getAsJsonArray("sign_in_list")) {
            spent |= slot.getAsJsonObject().get("status").getAsInt() == -1;
        }
        assertTrue(spent);

        tap(reward.findViewById(R.id.go_wallet));
        TestEnv.idleUntil(() -> ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast().getView() != null, 10000);
        // The video pays three times the claim, so a claim of 20 gives the toast "+60金币".
        assertEquals("+" + 3 * claimed + "金币", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_reward_gold)).getText().toString());
    }

    // job 12: the questionnaire screen lists a task's questions, submits them and closes; a second submit is refused
    @Test
    public void questionScreenSubmitsAndCloses() throws Exception {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), TaskQuestionActivity.class)
                .putExtra("answerList", new ArrayList<>(answerTask(post("tasks/task_list")).getAnswer_list()));
        ActivityController<TaskQuestionActivity> c = Robolectric.buildActivity(TaskQuestionActivity.class, intent).setup();
        hosts.add(c);
        Activity screen = c.get();
        View root = screen.getWindow().getDecorView();
        assertEquals(2, ((RecyclerView) find(root, R.id.recyclerview_task_question)).getAdapter().getItemCount());
        assertTrue(shows(root, "1.你平时最常听哪类音乐？"));

        tap(screen.findViewById(R.id.tv_submit));   // nothing picked yet
        assertEquals("请完成问卷后再提交", ShadowToast.getTextOfLatestToast());
        answerAll(root);
        tap(screen.findViewById(R.id.tv_submit));
        // A successful submit finishes the screen.
        TestEnv.idleUntil(screen::isFinishing, 10000);
        assertEquals("恭喜获得0.5元红包奖励", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, answerTask(post("tasks/task_list")).getStatus());

        // code other than 1: the same task again is refused with the server's message and the screen stays
        ActivityController<TaskQuestionActivity> again = Robolectric.buildActivity(TaskQuestionActivity.class, intent).setup();
        hosts.add(again);
        answerAll(again.get().getWindow().getDecorView());
        tap(again.get().findViewById(R.id.tv_submit));
        TestEnv.idleUntil(() -> "问卷已提交过".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertFalse(again.get().isFinishing());
    }

    // no network and an unparsable reply show the empty layout; a reply with another code keeps the list; a tap retries
    @Test
    public void emptyLayoutOnNoNetworkOrBadReplyAndTapRetries() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // The original network info is kept so it can be restored; a null active network makes the
        // page treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        TaskFragment f = page();
        View root = f.getView();
        View empty = root.findViewById(R.id.layout_net_empty);
        // The empty layout shows at once, with no looper idling, because no request goes out while
        // offline.
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, list(f).getVisibility());

        shadowOf(cm).setActiveNetworkInfo(online);
        // Tapping the empty layout retries the load once the network is back.
        tap(empty);
        TestEnv.idleUntil(() -> shows(root, "累计答对3题"), 10000);
        assertEquals(View.GONE, empty.getVisibility());

        // Held in an array so the reply can be swapped later without starting a new server.
        String[] body = {"<html>busy</html>"};
        serveTaskList(body);
        // Forces a reload against the local server, whose HTML body cannot be parsed as JSON.
        f.setUserVisibleHint(true);
        TestEnv.idleUntil(() -> empty.getVisibility() == View.VISIBLE, 10000);
        assertEquals(View.GONE, list(f).getVisibility());

        // A parsable reply whose code is 0 hides the empty layout and leaves the earlier list in
        // place.
        body[0] = "{\"code\":0,\"message\":\"busy\"}";
        tap(empty);
        TestEnv.idleUntil(() -> empty.getVisibility() == View.GONE, 10000);
        assertTrue(shows(root, "累计答对3题"));      // the previous list stays
    }

    // a guest's tap opens the sign-in dialog; a task without questions opens nothing
    @Test
    public void answerTapRules() throws Exception {
        JsonObject reply = post("tasks/task_list");
        reply.getAsJsonObject("data").getAsJsonArray("cg_task_list").forEach(t -> {
            // Empties answer_list only on tasks of type "answer", so the answer task has no
            // questions.
            if ("answer".equals(t.getAsJsonObject().get("type").getAsString())) t.getAsJsonObject().add("answer_list", new com.google.gson.JsonArray());
        });
        serveTaskList(new String[]{reply.toString()});
        TaskFragment f = page();
        TestEnv.idleUntil(() -> shows(f.getView(), "完成问卷领红包"), 10000);
        Dialog before = ShadowDialog.getLatestDialog();
        tap(find(f.getView(), R.id.iv_answer_btn));
        // No new dialog was shown: the latest dialog is still the one from before the tap.
        assertSame(before, ShadowDialog.getLatestDialog());

        JsonObject guest = TestEnv.serverData();
        guest.addProperty("guest", true);
        TestEnv.startServer(guest);
        loadAccount(true);
        TaskFragment g = page();
        TestEnv.idleUntil(() -> shows(g.getView(), "完成问卷领红包"), 10000);
        tap(find(g.getView(), R.id.iv_answer_btn));
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login.isShowing());
        assertNotNull(login.findViewById(R.id.wx_tips));
        // The dialog that opened is the sign-in one, not a questionnaire.
        assertNull(login.findViewById(R.id.recyclerview_task_question));
    }

    // a reply without a daily task list still shows the pass tasks
    @Test
    public void replyWithoutDailyListShowsThePassTasks() throws Exception {
        JsonObject reply = post("tasks/task_list");
        // Removes the daily list key entirely, not just its contents.
        reply.getAsJsonObject("data").remove("daily_task_list");
        serveTaskList(new String[]{reply.toString()});
        TaskFragment f = page();
        TestEnv.idleUntil(() -> shows(f.getView(), "累计答对3题"), 10000);
    }

    /**
     * The list of a task questionnaire dialog of twelve questions, in turn single choice, multiple
     * choice and multiple choice with pictures, question n with the answers nA and nB.
     */
    private RecyclerView questionList() {
        JsonArray questions = new JsonArray();
        for (int n = 1; n <= 12; n++) {
            JsonObject q = new JsonObject();
            q.addProperty("id", n);
            q.addProperty("question", "问题" + n);
            // Single choice when n % 3 == 1 and multiple choice otherwise; n = 3 is multiple
            // choice with pictures, and n = 4 is single choice again.
            q.addProperty("is_many", n % 3 == 1 ? 0 : 1);
            if (n % 3 == 0) q.addProperty("answer_type", "image");
            JsonArray answers = new JsonArray();
            answers.add(n + "A");
            answers.add(n + "B");
            q.add("answer_list", answers);
            questions.add(q);
        }
        ActivityController<AppCompatActivity> c = Robolectric.buildActivity(AppCompatActivity.class).setup();
        hosts.add(c);
        // Opens the task questionnaire dialog on a fresh activity with the built list parsed into
        // AnswerListBean objects.
        DialogHelper.showTaskQuestionDialog(c.get(), GsonUtils.getGson().fromJson(questions, new TypeToken<List<TaskEntity.AnswerListBean>>() {
        }.getType()));
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.recyclerview_task_question);
    }

    /** The answer buttons (or picture rows) of the question at position p, when it is shown. */
    private static ViewGroup answers(RecyclerView list, int p) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(p);
        // Position p is question p + 1, so p % 3 == 0 means single choice and a check_group; p = 2
        // (question 3, pictures) uses check_box. A null means the row is not shown.
        return holder == null ? null : holder.itemView.findViewById(p % 3 == 0 ? R.id.check_group : R.id.check_box);
    }

    /** Scrolls one question at a time to the end of the list and back; each question shown has its own two answers only. */
    private static void scrollThrough(RecyclerView list) {
        for (int step = 0; step < 24; step++) {
            // Steps 0 to 11 go down the list and steps 12 to 23 come back; step 12 goes to
            // position 11 and step 23 to position 0.
            list.scrollToPosition(step < 12 ? step : 23 - step);
            find(list.getRootView(), View.NO_ID);
            for (int p = 0; p < 12; p++) {
                ViewGroup answers = answers(list, p);
                // Skips questions whose rows are off screen.
                if (answers == null) continue;
                assertEquals(2, answers.getChildCount());
                // Exactly two answers, including the question's own "nA", so a recycled row
                // showing another question's answers fails here.
                assertTrue(has(answers, (p + 1) + "A"));
            }
        }
    }

    @Test
    public void scrolledQuestionsShowOnlyTheirOwnAnswers() {
        scrollThrough(questionList());
    }

    @Test
    public void pickedAnswersShowAgainAfterScrolling() {
        RecyclerView list = questionList();
        ((CompoundButton) answers(list, 0).getChildAt(1)).setChecked(true);
        ((CompoundButton) answers(list, 1).getChildAt(0)).setChecked(true);
        scrollThrough(list);
        assertTrue(((CompoundButton) answers(list, 0).getChildAt(1)).isChecked());
        assertTrue(((CompoundButton) answers(list, 1).getChildAt(0)).isChecked());
        List<com.callevex.video.home.play.entity.QuestionnaireEntity> picked = ((QuestionTaskListAdapter) list.getAdapter()).getQuestionList();
        // The adapter's list keeps each question's picked answers, so question 1 holds only 1B.
        assertEquals("[1B]", picked.get(0).getAnswer_list().toString());
        assertEquals("[2A]", picked.get(1).getAnswer_list().toString());
    }
}
