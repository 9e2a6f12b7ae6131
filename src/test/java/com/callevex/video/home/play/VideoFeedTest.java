package com.callevex.video.home.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.callevex.video.home.play.adapter.AnswerVideoAdapter;
import com.callevex.video.home.play.entity.VideoItemEntity;
import com.callevex.video.home.play.itemholder.DrawAdItemHolder;
import com.callevex.video.home.play.itemholder.VideoItemHolder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.liquid.box.MainActivity;
import com.liquid.box.R;
import com.liquid.box.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import cn.jzvd.Jzvd;

/** Job 4 (the video feed tab) and job 5 (a feed ad placed into it). */
@RunWith(RobolectricTestRunner.class)
public class VideoFeedTest {

    @Test
    public void feedTabShowsTheVideosWithAnAdAfterThree() {
        TestEnv.startServer();
        TestEnv.pauseFrames();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.showTab(1);
        VideoAnswerFragment page = (VideoAnswerFragment) activity.getSupportFragmentManager().findFragmentByTag("key_video_page");
        RecyclerView list = page.getView().findViewById(R.id.video_answer_recyclerview);
        AnswerVideoAdapter adapter = (AnswerVideoAdapter) list.getAdapter();
        TestEnv.idleUntil(() -> adapter.getItemCount() > 8, 10000);

        // The server's 8 videos in order, and the ad at startInsertPos 1 + getInsertOffset(3).
        List<VideoItemEntity> rows = adapter.getData();
        assertEquals(9, rows.size());
        assertEquals(VideoItemEntity.SHORT_VIDEO_AD_TYPE, rows.get(4).type);
        assertEquals("v1001", rows.get(0).videoEntity.getVid());
        assertEquals("v1005", rows.get(5).videoEntity.getVid());

        // The first page shows its question and plays its video.
        TestEnv.idleUntil(() -> list.findViewHolderForAdapterPosition(0) != null, 5000);
        VideoItemHolder first = (VideoItemHolder) list.findViewHolderForAdapterPosition(0);
        assertEquals(rows.get(0).videoEntity.getQuestion(), first.tvTitle.getText().toString());
        VideoPlayer player = (VideoPlayer) first.videoLayout.getChildAt(0);
        assertTrue(player.jzDataSource.getCurrentUrl().toString().endsWith("1001.mp4"));
        assertSame(player, Jzvd.CURRENT_JZVD);

        // Paging to the ad shows the ad's view.
        list.scrollToPosition(4);
        TestEnv.idleUntil(() -> list.findViewHolderForAdapterPosition(4) != null, 5000);
        DrawAdItemHolder ad = (DrawAdItemHolder) list.findViewHolderForAdapterPosition(4);
        assertEquals("广告", ((TextView) ad.adContainer.getChildAt(0)).getText().toString());

        // Paging to the end loads more: the new ad goes in among the new videos, after three of them.
        list.smoothScrollToPosition(8);
        TestEnv.idleUntil(() -> adapter.getItemCount() > 17, 10000);
        assertEquals(VideoItemEntity.SHORT_VIDEO_TYPE, rows.get(9).type);
        assertEquals(VideoItemEntity.SHORT_VIDEO_AD_TYPE, rows.get(12).type);
    }

    // An empty video list ends its load: the spinner stops.
    @Test
    public void anEmptyVideoListEndsItsLoad() throws Exception {
        JsonObject data = TestEnv.serverData();
        data.add("questions", new JsonArray());
        TestEnv.startServer(data);
        SwipeRefreshLayout swipe = feedPage().getView().findViewById(R.id.swipeRefresh);
        TestEnv.idleUntil(() -> !swipe.isRefreshing(), 5000);
    }

    // A pull while the first page loads waits for that load, which keeps its spinner until its videos land.
    @Test
    public void aPullWhileThePageLoadsWaitsForThatLoad() {
        TestEnv.startServer();
        VideoAnswerFragment page = feedPage();
        SwipeRefreshLayout swipe = page.getView().findViewById(R.id.swipeRefresh);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        assertTrue(swipe.isRefreshing());
        RecyclerView list = page.getView().findViewById(R.id.video_answer_recyclerview);
        TestEnv.idleUntil(() -> list.getAdapter().getItemCount() == 9, 10000);
        assertFalse(swipe.isRefreshing());
    }

    /** Opens the app on the feed tab, whose first page's request has gone out. */
    private static VideoAnswerFragment feedPage() {
        TestEnv.pauseFrames();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.showTab(1);
        return (VideoAnswerFragment) activity.getSupportFragmentManager().findFragmentByTag("key_video_page");
    }
}
