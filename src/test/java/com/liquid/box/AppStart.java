/*
 * Starts the launcher MainActivity with frames paused and lets the main looper run for about 8
 * seconds of wall time. It then prints the visible texts of the screen and of a dialog on top, if
 * one is showing, and renders the decor view to target/appstart.png.
 */
package com.liquid.box;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start: the server stand-in, then the launcher activity under Robolectric. Prints the
 * texts on the screen and saves a screenshot to target/appstart.png.
 * Run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        TestEnv.pauseFrames();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The condition turns true once 8 s of wall time have passed, inside idleUntil's 10 s
        // limit, so the call returns instead of throwing. Meanwhile the looper moves on in 10 ms
        // steps.
        long end = System.currentTimeMillis() + 8000;
        TestEnv.idleUntil(() -> System.currentTimeMillis() > end, 10000);
        View root = activity.getWindow().getDecorView();
        System.out.println("== screen of " + activity.getClass().getSimpleName());
        printTexts(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog is null when no dialog was ever created, and a dialog that has been
        // dismissed is skipped.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog on top");
            printTexts(dialog.getWindow().getDecorView());
        }
        // Lays the root out again at its current size so that the draw below uses settled bounds.
        root.layout(0, 0, root.getWidth(), root.getHeight());
        // Math.max keeps both sides at least 1, because Bitmap.createBitmap throws on a width or
        // height of 0.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path is resolved against the working directory, and the target folder must
        // already exist for FileOutputStream to open the file.
        File out = new File("target/appstart.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("== screenshot: " + out.getAbsolutePath());
    }

    /**
     * Prints each non-blank text, trimmed, depth first in child order. A view that is INVISIBLE or
     * GONE is skipped together with its whole subtree, and buttons and edit fields count too, as
     * they are TextViews.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) System.out.println(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
