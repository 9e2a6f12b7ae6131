package com.callevex.video.home.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.callevex.video.customview.AnswerItemView;
import com.google.gson.JsonArray;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.FileReader;

import app.core.AppConfig;
import app.core.TaskManager;
import cn.jzvd.Jzvd;

/** Job 3: the answer page in the new style (the setting app.homeStyle=s1). */
@RunWith(RobolectricTestRunner.class)
public class AnswerPageNewTest {
    private FastPlayVideoFragmentNew page;
    private JsonArray questions;

    @Before
    public void setUp() {
        TestEnv.startServer();
        TestEnv.pauseFrames();
        System.setProperty("app.homeStyle", "s1");
    }

    @After
    public void tearDown() {
        System.clearProperty("app.homeStyle");
        AppConfig.homeStyle = "d";
    }

    @Test
    public void answersRightThenWrongWithTheirDialogsAndNextQuestions() throws Exception {
        open();
        VideoPlayer player = view(R.id.video_layout);
        assertTrue(player.jzDataSource.getCurrentUrl().toString().endsWith("1001.mp4"));
        assertEquals(player, Jzvd.CURRENT_JZVD);

        // Right: the reward shows on the page and in the right-answer dialog.
        long coins = TaskManager.getInstance().getCoinBalance();
        option(name(questions, 0, "right")).performClick();
        TestEnv.idleUntil(() -> "+3000".equals(((TextView) view(R.id.cash_tv)).getText().toString()), 5000);
        Dialog right = ShadowDialog.getLatestDialog();
        assertTrue(right.isShowing());
        assertNotNull(right.findViewById(R.id.tv_answer_right_btn));
        TestEnv.idleUntil(() -> TaskManager.getInstance().getCoinBalance() == coins + 3000, 5000);

        // Doubling the reward by a reward video loads the next question and its video.
        right.findViewById(R.id.tv_answer_right_btn).performClick();
        waitForQuestion(questions, 1);
        assertTrue(player.jzDataSource.getCurrentUrl().toString().endsWith("1002.mp4"));

        // Wrong: the wrong-answer dialog; its button says and does: on to the next question.
        option(name(questions, 1, "wrong")).performClick();
        TestEnv.idleUntil(() -> ShadowDialog.getLatestDialog() != right && ShadowDialog.getLatestDialog().isShowing(), 5000);
        Dialog wrong = ShadowDialog.getLatestDialog();
        assertEquals("下一题", ((TextView) wrong.findViewById(R.id.ib_watch_ad)).getText().toString());
        wrong.findViewById(R.id.ib_watch_ad).performClick();
        waitForQuestion(questions, 2);
    }

    // The page's view made again (as a pager does): the page subscribes anew, and its dialogs still reach it.
    @Test
    public void aRebuiltPageViewStillHearsItsDialogs() throws Exception {
        MainActivity activity = open();
        FragmentManager fragments = activity.getSupportFragmentManager();
        fragments.beginTransaction().detach(page).commitNow();
        fragments.beginTransaction().attach(page).commitNow();
        waitForQuestion(questions, 0);
        TestEnv.afterTapGuards();
        option(name(questions, 0, "right")).performClick();
        TestEnv.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_answer_right_btn) != null, 5000);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_answer_right_btn).performClick();
        waitForQuestion(questions, 1);
    }

    // The hand guide on the right answer (shown once its video has played) stops pulsing when the tapped answer hides it.
    @Test
    public void handGuideStopsPulsingWhenAnAnswerHidesIt() throws Exception {
        open();
        AnswerItemView right = option(name(questions, 0, "right"));
        View guide = view(right == view(R.id.item1) ? R.id.img_guide_item_1 : R.id.img_guide_item_2);
        page.showHandGuide(guide);
        TestEnv.tapHidesPulsingGuide(right, guide);
    }

    /** Launches the app and waits for the data file's first question. */
    private MainActivity open() throws Exception {
        questions = JsonParser.parseReader(new FileReader("stubs/server-data.json")).getAsJsonObject().getAsJsonArray("questions");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        page = (FastPlayVideoFragmentNew) activity.getSupportFragmentManager().findFragmentByTag("key_answer_page");
        waitForQuestion(questions, 0);
        return activity;
    }

    /** Waits until the page shows the given question of the data file, at its level. */
    private void waitForQuestion(JsonArray questions, int index) {
        String question = questions.get(index).getAsJsonObject().get("question").getAsString();
        TestEnv.idleUntil(() -> question.equals(((TextView) view(R.id.tv_title)).getText().toString())
                && String.valueOf(index + 1).equals(((TextView) view(R.id.game_level)).getText().toString())
                && TaskManager.getInstance().isLoggedIn(), 10000);
        TestEnv.idleFor(600);
    }

    private AnswerItemView option(String name) {
        AnswerItemView item1 = view(R.id.item1);
        return name.equals(item1.getItemName()) ? item1 : view(R.id.item2);
    }

    private static String name(JsonArray questions, int index, String which) {
        return questions.get(index).getAsJsonObject().getAsJsonObject(which).get("name").getAsString();
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        return (T) page.getView().findViewById(id);
    }
}
