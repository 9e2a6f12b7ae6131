/*
 * Runs the lottery wheel end to end against a local test server whose level-1 draw can only land
 * on a "thx" slot. The test logs in, opens the wheel dialog through KeyFlagStore.openLottery, taps
 * the centre cell, and waits until the view's private animating flag turns on. It then draws
 * frames until animationEnded is set, and checks that only the drawn slot's cell is lit, before
 * and after the result delay. It also checks that the wheel dialog gives way to a result dialog
 * with the cash chance of the next draw. Last, it asks for a second draw and expects the server's
 * "no draws left" message.
 */
package com.callevex.video.lottery;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.callevex.video.home.me.entity.RewardInfoEntity;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.liquid.box.R;
import com.liquid.box.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.core.AdRewardApi;
import app.core.KeyFlagStore;
import app.core.TaskManager;

/** Job 7: the reward list's lottery wheel spins to the slot that the server drew, then the result dialog shows. */
@RunWith(RobolectricTestRunner.class)
public class LotteryDialogViewTest {
    /** The wheel's ring, clockwise: ring position i lights cell RING[i]. */
    private static final int[] RING = {0, 1, 2, 5, 8, 7, 6, 3};

    /**
     * Reads a private LotteryDialogView field by name, so renaming hitRects, animating or
     * animationEnded in the view breaks this test only when it runs, not when it compiles.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = LotteryDialogView.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Starts the server stand-in from its data file, where a level-1 draw now lands on a blank ("thx") slot only. */
    private static void startServerDrawingBlanks() throws Exception {
        JsonObject data = TestEnv.serverData();
        // Walks the slots of levels[0], the level-1 table, and sets weight 0 on each slot whose
        // type is not "thx", so only a "thx" slot can be drawn.
        for (JsonElement slot : data.getAsJsonObject("lottery").getAsJsonArray("levels").get(0).getAsJsonObject().getAsJsonArray("slots")) {
            if (!"thx".equals(slot.getAsJsonObject().get("type").getAsString())) slot.getAsJsonObject().addProperty("weight", 0);
        }
        // The changed data goes to a fresh server and api.base now points there, so this has to
        // run before the activity and its requests start.
        TestEnv.startServer(data);
    }

    @Test
    public void spinLandsOnTheDrawnSlotThenShowsTheResult() throws Exception {
        startServerDrawingBlanks();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        TaskManager.getInstance().refreshUserInfo();
        // The draw request below is made only after the login has completed, within 5 seconds.
        TestEnv.idleUntil(() -> TaskManager.getInstance().isLoggedIn(), 5000);
        KeyFlagStore.openLottery(activity, new Gson().fromJson("{level:1}", RewardInfoEntity.class), 0);
        Dialog wheelDialog = ShadowDialog.getLatestDialog();
        // Takes the wheel as the first child of the dialog's content frame, so the dialog's
        // content view must be the LotteryDialogView itself.
        LotteryDialogView wheel = (LotteryDialogView) ((ViewGroup) wheelDialog.findViewById(android.R.id.content)).getChildAt(0);
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1080, Bitmap.Config.ARGB_8888));
        // The wheel is drawn once before hitRects is read, so the list is read in the state of a
        // drawn wheel.
        wheel.draw(canvas);

        // Entry 4 is the middle of the 3x3 grid, the one cell that RING never lights.
        @SuppressWarnings("unchecked")
        Pair<Pair<Integer, Integer>, Pair<Integer, Integer>> centre =
                ((List<Pair<Pair<Integer, Integer>, Pair<Integer, Integer>>>) field(wheel, "hitRects")).get(4);
        // Each entry holds (left, right) and (top, bottom), so the centre is their averages: for
        // example (400, 680) and (400, 680) give (540, 540).
        float x = (centre.first.first + centre.first.second) / 2f, y = (centre.second.first + centre.second.second) / 2f;
        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent, so the test expects the spin to start from the press alone.
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Runs the looper until animating turns true; the drawn slot is read only after that.
        TestEnv.idleUntil(() -> {
            try {
                return (Boolean) field(wheel, "animating");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 5000);
        int slot = wheel.getLuckNum();
        // getLuckNum is a ring position from 0 to 7, which RING turns into a grid cell.
        assertTrue(slot >= 0 && slot < RING.length);

        Method lit = LotteryDialogView.class.getDeclaredMethod("isHighlighted", int.class);
        lit.setAccessible(true);
        // Each draw moves the spin forward, so the animation has to finish within 100 frames or
        // the assert that follows fails.
        for (int frame = 0; frame < 100 && !(Boolean) field(wheel, "animationEnded"); frame++) {
            wheel.draw(canvas);
        }
        assertTrue((Boolean) field(wheel, "animationEnded"));
        // Exactly one of the nine cells may be lit. For example, slot 3 gives RING[3] = 5, so cell
        // 5 must be lit and every other cell unlit.
        for (int cell = 0; cell < 9; cell++) {
            assertEquals("cell " + cell, cell == RING[slot], lit.invoke(wheel, cell));
        }
        // redrawn while the result waits, the wheel keeps the drawn slot lit and does not spin again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        wheel.draw(canvas);
        wheel.draw(canvas);
        for (int cell = 0; cell < 9; cell++) {
            assertEquals("cell " + cell, cell == RING[slot], lit.invoke(wheel, cell));
        }
        // 2 more seconds, 2.5 s after the spin ended, are enough for the wheel dialog to close and
        // the result dialog to be the latest one shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(wheelDialog.isShowing());
        Dialog result = ShadowDialog.getLatestDialog();
        assertTrue(result.isShowing());
        // A blank shows the next draw's chance of cash: level 2's cash slots weigh 37 of 147.
        assertEquals("下一次抽中提现概率25%", ((TextView) result.findViewById(R.id.title)).getText().toString());

        // the one free draw is used: the server answers with another code and its message
        List<String> errors = new ArrayList<>();
        // Asks the server for a draw directly. Any onResult fails the test, and the error
        // callback's message is collected once the looper runs it.
        AdRewardApi.fetchLuckyDraw(2, new AdRewardApi.LuckyDrawCallback() {
            @Override
            public void onResult(int rotaryIndex, int nextLevel, String txType, String reward, int status, int nextPoint) {
                fail("no draw left");
            }

            @Override
            public void onError2(String error) {
                errors.add(error);
            }
        });
        // Waits up to 5 s until onError2 has delivered the server's message.
        TestEnv.idleUntil(() -> !errors.isEmpty(), 5000);
        assertEquals("抽奖次数已用完，再答对5题可抽奖", errors.get(0));
    }
}
