package com.callevex.video.home.play;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.callevex.video.customview.AnswerItemView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.liquid.box.MainActivity;
import com.liquid.box.R;
import com.liquid.box.TestEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileReader;

import app.core.TaskManager;
import core.SharedPrefs;

/** The answer page (new style) as the server stand-in's replies lead it: the withdraw guide, a forced video, a revive. */
@RunWith(RobolectricTestRunner.class)
public class AnswerServerRepliesTest {
    private JsonArray questions;
    private FastPlayVideoFragmentNew page;

    @Before
    public void setUp() throws Exception {
        TestEnv.startServer();
        TestEnv.pauseFrames();
        System.setProperty("app.homeStyle", "s1");
        questions = JsonParser.parseReader(new FileReader("stubs/server-data.json")).getAsJsonObject().getAsJsonArray("questions");
    }

    @After
    public void tearDown() {
        TestEnv.endAnimations();
    }

    // The sixth right answer shows the withdraw guide: the 5 yuan denomination needs 30, so 24 more.
    @Test
    public void guideDialogCountsTheAnswersTheNextWithdrawNeeds() throws Exception {
        answerRight(5);
        SharedPrefs.putBoolean("file_user_data", "key_question_flag", true); // the questionnaire is done
        open(5);
        tap(option(5, "right"));
        TestEnv.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.content_2) != null, 5000);
        assertEquals("再答对24题即可提现", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content_2)).getText().toString());
    }

    // Question 1004 forces a video once: the question reloaded after the video no longer forces it.
    @Test
    public void aForcedVideoIsForcedOnce() throws Exception {
        answerRight(3);
        open(3);
        TestEnv.idleUntil(() -> forcedToasts() > 0, 5000);
        settle(3000);
        assertEquals(1, forcedToasts());
    }

    // A wrong answer breaks a streak of 5; the revive video brings it back on the next question.
    @Test
    public void reviveBringsTheBrokenStreakBack() throws Exception {
        answerRight(5);
        open(5);
        assertEquals(View.VISIBLE, view(R.id.liandui_view).getVisibility());
        tap(option(5, "wrong"));
        TestEnv.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.ib_watch_ad) != null, 5000);
        ShadowDialog.getLatestDialog().findViewById(R.id.ib_watch_ad).performClick();
        waitForQuestion(6);
        assertEquals(View.VISIBLE, view(R.id.liandui_view).getVisibility());
    }

    /** Answers the first n questions right, straight to the server stand-in as this device. */
    private void answerRight(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            JsonObject q = questions.get(i).getAsJsonObject();
            JsonObject body = new JsonObject();
            body.addProperty("question_id", q.get("id").getAsString());
            body.addProperty("answer_id", q.getAsJsonObject("right").get("id").getAsString());
            TestEnv.post("game/submit_answer", body);
        }
    }

    /** Launches the app and waits until its answer page shows the question at the index. */
    private void open(int index) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        page = (FastPlayVideoFragmentNew) activity.getSupportFragmentManager().findFragmentByTag("key_answer_page");
        waitForQuestion(index);
    }

    private void waitForQuestion(int index) {
        String question = questions.get(index).getAsJsonObject().get("question").getAsString();
        TestEnv.idleUntil(() -> question.equals(((TextView) view(R.id.tv_title)).getText().toString())
                && String.valueOf(index + 1).equals(((TextView) view(R.id.game_level)).getText().toString())
                && TaskManager.getInstance().isLoggedIn(), 10000);
        TestEnv.idleFor(600);
    }

    /** Runs the main looper for the given real time, so that replies on their way arrive. */
    private static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        TestEnv.idleUntil(() -> System.currentTimeMillis() > end, millis + 5000);
    }

    /** How many times the page has shown the toast of a forced video. */
    private static long forcedToasts() {
        long n = 0;
        for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            TextView text = t.getView() == null ? null : t.getView().findViewById(R.id.tv_reward_gold);
            if (text != null && "看完视频领取答题奖励".equals(text.getText().toString())) n++;
        }
        return n;
    }

    /** Taps once the answer guards' interval has passed since any earlier answer (their clock restarts with each test). */
    private static void tap(View view) {
        TestEnv.afterTapGuards();
        view.performClick();
    }

    private AnswerItemView option(int index, String which) {
        String name = questions.get(index).getAsJsonObject().getAsJsonObject(which).get("name").getAsString();
        AnswerItemView item1 = view(R.id.item1);
        return name.equals(item1.getItemName()) ? item1 : view(R.id.item2);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        return (T) page.getView().findViewById(id);
    }
}
