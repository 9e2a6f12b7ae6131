/*
 * Drives the launcher's tab switching under Robolectric, telling which page shows by the first
 * added, non-hidden fragment. The first test taps each of the four tab-bar children in turn and
 * checks the page class and its user-visible hint. It then posts MessageEvent(2, "key_my_page") on
 * EventBus and waits for the person page. The second test sets app.personPageStyle to 1 before
 * building the activity, expects PersonFragment2 on the fourth tab, and then resets both the
 * property and AppConfig.personPageStyle.
 */
package com.liquid.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.callevex.video.home.me.PersonFragment;
import com.callevex.video.home.me.PersonFragment2;
import com.callevex.video.home.play.FastPlayVideoFragment;
import com.callevex.video.home.play.VideoAnswerFragment;
import com.callevex.video.home.task.TaskFragment;
import com.liquid.box.message.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.core.AppConfig;
import app.core.TaskManager;

/** Job 1: the launcher's tabs, by tap and by MessageEvent(2, key). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Clears the running animators so that the next test, whose choreographer Robolectric
     * unpauses, does not run endless animations left from this one.
     */
    @After
    public void tearDown() {
        TestEnv.endAnimations();
    }

    /**
     * Returns the first fragment, in fragment manager order, that is added and not hidden, or null
     * if there is none. This relies on tabs being hidden rather than removed.
     */
    private static Fragment shown(MainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.isAdded() && !fragment.isHidden()) return fragment;
        }
        return null;
    }

    @Test
    public void startsOnTheAnswerPageAndSwitchesTabs() {
        TestEnv.pauseFrames();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits up to 10 s for the login before checking the first page.
        TestEnv.idleUntil(() -> TaskManager.getInstance().isLoggedIn(), 10000);
        Fragment answer = shown(activity);
        assertTrue(answer instanceof FastPlayVideoFragment);
        assertTrue(answer.getUserVisibleHint());

        ViewGroup bar = activity.findViewById(R.id.main_tab_bar);
        Class<?>[] pages = {FastPlayVideoFragment.class, VideoAnswerFragment.class, TaskFragment.class, PersonFragment.class};
        // Child i of the tab bar must open pages[i], in this order.
        for (int i = 0; i < pages.length; i++) {
            bar.getChildAt(i).performClick();
            // The condition is already true, so this runs a single 10 ms looper step and returns
            // at once instead of waiting 1 second.
            TestEnv.idleUntil(() -> true, 1000);
            Fragment page = shown(activity);
            assertEquals(pages[i], page.getClass());
            assertTrue(page.getUserVisibleHint());
        }
        // After the other tabs have been shown, the first page must have lost its user-visible
        // hint.
        assertFalse(answer.getUserVisibleHint());

        // Goes back to tab 0 first, so the event has to switch away from the answer page.
        bar.getChildAt(0).performClick();
        EventBus.getDefault().post(new MessageEvent(2, "key_my_page"));
        TestEnv.idleUntil(() -> shown(activity) instanceof PersonFragment, 5000);
    }

    @Test
    public void personPageStyleSettingPicksTheSecondMePage() {
        // The property is set before the activity is built. The finally block clears it and sets
        // the static AppConfig.personPageStyle back to 0, so that later tests in the same JVM
        // start from the default.
        System.setProperty("app.personPageStyle", "1");
        try {
            TestEnv.pauseFrames();
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            ((ViewGroup) activity.findViewById(R.id.main_tab_bar)).getChildAt(3).performClick();
            // Checked right after the click, with no looper step between them.
            assertEquals(PersonFragment2.class, shown(activity).getClass());
        } finally {
            System.clearProperty("app.personPageStyle");
            AppConfig.personPageStyle = 0;
        }
    }
}
