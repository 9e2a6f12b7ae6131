package com.callevex.video.home.task;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.liquid.box.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TmpShotTest {
    static void save(View root, String name) throws Exception {
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap b = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("/tmp/shot/" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }

    @Test
    public void shot() throws Exception {
        TestEnv.startServer();
        app.core.TaskManager.getInstance().refreshUserInfo();
        TestEnv.idleUntil(() -> app.core.TaskManager.getInstance().isLoggedIn(), 10000);
        AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        TaskFragment f = new TaskFragment();
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        f.setUserVisibleHint(true);
        TestEnv.idleUntil(() -> ((androidx.recyclerview.widget.RecyclerView) f.getView().findViewById(com.liquid.box.R.id.recycler_task)).getAdapter().getItemCount() > 1, 10000);
        Thread.sleep(1500);
        TestEnv.idleUntil(() -> true, 100);
        save(a.getWindow().getDecorView(), "pass");
        f.getView().findViewById(com.liquid.box.R.id.layout_daily).performClick();
        TestEnv.idleUntil(() -> true, 100);
        Thread.sleep(1500);
        TestEnv.idleUntil(() -> true, 100);
        save(a.getWindow().getDecorView(), "daily");
    }
}
