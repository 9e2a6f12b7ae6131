/*
 * Tests the default-style answer page inside MainActivity, and the video wallpaper service, under
 * Robolectric against a local test server. Tests arrange server state before the page loads,
 * either by posting answers through submit or by swapping the data file through serverWith; open
 * then builds the activity and finds the answer fragment and its video list. waitForQuestion waits
 * for a level in game_level and a loaded account, and option picks an answer by comparing each
 * item's name with the list entry's subject name. setUp restarts the server and clears shared
 * player state, and tearDown resets the AppConfig fields and system properties that tests change.
 */
package com.callevex.video.home.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.callevex.video.customview.AnswerItemView;
import com.callevex.video.customview.BarrageView;
import com.callevex.video.home.me.PersonFragment;
import com.callevex.video.home.play.adapter.AnswerVideoAdapter;
import com.callevex.video.home.play.entity.VideoItemEntity;
import com.callevex.video.home.play.itemholder.VideoItemHolder;
import com.callevex.video.service.VideoWallpaperService;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.liquid.box.BaseApplication;
import com.liquid.box.MainActivity;
import com.liquid.box.R;
import com.liquid.box.TestEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import app.core.AppConfig;
import app.core.DialogHelper;
import app.core.TaskManager;
import cn.jzvd.JZMediaInterface;
import cn.jzvd.JZMediaSystem;
import cn.jzvd.Jzvd;

/** Job 2 (the answer page, default style) and job 16 (the video wallpaper), and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class AnswerPageTest {
    /**
     * All three are set by open and replaced on each call.
     */
    private MainActivity activity;
    private FastPlayVideoFragment page;
    private RecyclerView list;

    @Before
    public void setUp() {
        TestEnv.startServer();
        TestEnv.pauseFrames();
        // Clears the surface the player library keeps in a static field, so a test does not start
        // with a surface left by an earlier one.
        JZMediaInterface.SAVED_SURFACE = null;
        // Reset so the wallpaper test reads the URL that this test's own player sets.
        AppConfig.playingUrl = "0";
    }

    @After
    public void tearDown() {
        TestEnv.endAnimations();
        AppConfig.adMode = "d";
        AppConfig.endText = "";
        System.clearProperty("app.boxStrategy");
        AppConfig.boxStrategy = "d";
        AppConfig.questionnaireArray = null;
        // Some tests replace the server or its data, so the next test gets a fresh one.
        TestEnv.startServer();
    }

    @Test
    public void answersRightThenWrongAndMovesToTheNextQuestion() {
        open();
        waitForQuestion("1");
        VideoItemHolder first = holder(0);
        assertEquals("视频里的背景音乐是哪首歌？", first.tvTitle.getText().toString());
        // play gives the first player its surface; the barrage fills while it plays.
        play((VideoPlayer) first.videoLayout.getChildAt(0));
        TestEnv.idleFor(1600);
        BarrageView barrage = view(R.id.barrage_view);
        assertTrue(((TextView) barrage.getChildAt(0)).getText().toString().contains("提现了"));

        long coins = TaskManager.getInstance().getCoinBalance();
        option(first, true).performClick();
        TextView cash = view(R.id.cash_tv);
        // 3000 is the right answer's reward as the page shows it.
        TestEnv.idleUntil(() -> "+3000".equals(cash.getText().toString()), 5000);
        assertEquals(View.VISIBLE, view(R.id.reward_view).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.liandui_view).getVisibility());
        assertEquals("10%", ((TextView) view(R.id.income_tv)).getText().toString());
        TextView titleCoins = (TextView) ((android.view.ViewGroup) view(R.id.title_view_top)).getChildAt(0);
        TestEnv.idleUntil(() -> TaskManager.getInstance().getCoinBalance() == coins + 3000, 5000);
        // The title's coin text updates later than TaskManager's balance, so extra time passes
        // before it is read.
        TestEnv.idleFor(3000);
        assertEquals(String.valueOf(coins + 3000), titleCoins.getText().toString());

        // Swiping up selects the next video, which loads its question.
        list.smoothScrollToPosition(1);
        TestEnv.idleFor(2000);
        waitForQuestion("2");
        VideoItemHolder second = holder(1);
        AnswerItemView wrong = option(second, false);
        wrong.performClick();
        assertTrue(wrong.isAnswered());
        // The reply's level (3: two answered) shows; a wrong answer earns nothing.
        waitForText(R.id.game_level, "3");
        assertEquals(View.GONE, view(R.id.reward_view).getVisibility());
        // A fresh account load still gives coins + 3000, so the wrong answer added nothing.
        TaskManager.getInstance().refreshUserInfo();
        TestEnv.idleFor(1000);
        TestEnv.idleUntil(() -> TaskManager.getInstance().getCoinBalance() == coins + 3000, 5000);
    }

    @Test
    @Config(shadows = WallpaperManagerShadow.class)
    public void iconsOpenTheLuckListTheRankingAndTheWallpaper() {
        open();
        waitForQuestion("1");
        view(R.id.day_reward_view).performClick();
        // The luck list dialog is kept in DialogHelper.luckListDialog, so the wait reads it there.
        TestEnv.idleUntil(() -> DialogHelper.luckListDialog != null && DialogHelper.luckListDialog.isShowing(), 5000);
        DialogHelper.luckListDialog.dismiss();

        view(R.id.rl_ranking).performClick();
        // Waits for a showing dialog other than the luck list, which is the ranking dialog.
        TestEnv.idleUntil(() -> ShadowDialog.getLatestDialog() != DialogHelper.luckListDialog
                && ShadowDialog.getLatestDialog().isShowing(), 5000);
        ShadowDialog.getLatestDialog().dismiss();

        // The wallpaper dialog's reward video leads to the live-wallpaper chooser for our service.
        view(R.id.rl_wallpaper).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_set).performClick();
        TestEnv.idleFor(100);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
        ComponentName service = intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        assertEquals(VideoWallpaperService.class.getName(), service.getClassName());
        // Feeding back RESULT_OK makes the page show a toast.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, new Intent());
        assertNotNull(ShadowToast.getLatestToast());

        // The live wallpaper loops the video that was playing.
        String url = AppConfig.playingUrl;
        assertTrue(url.endsWith("1001.mp4"));
        // Registers a 5000 ms clip for this URL so the shadow media player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(5000, 0));
        MediaPlayer[] created = new MediaPlayer[1];
        // The listener captures the MediaPlayer the service creates, whose data source and looping
        // are checked below.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created[0] = player);
        WallpaperService.Engine engine = Robolectric.setupService(VideoWallpaperService.class).onCreateEngine();
        // The surface comes first; visibility true then starts playback.
        engine.onSurfaceCreated(new SurfaceView(activity).getHolder());
        TestEnv.idleFor(100);
        engine.onVisibilityChanged(true);
        assertEquals(DataSource.toDataSource(url), shadowOf(created[0]).getDataSource());
        assertTrue(created[0].isPlaying() && created[0].isLooping());
    }

    @Test
    public void endTextShowsWhenEveryQuestionIsAnswered() throws Exception {
        // Posts an answer of none for each of the eight questions 1001 to 1008, so none is left
        // when the page opens.
        for (int id = 1001; id <= 1008; id++) {
            submit("{\"question_id\":\"" + id + "\",\"answer_id\":\"none\"}");
        }
        open();
        TextView end = view(R.id.tv_end_text);
        TestEnv.idleUntil(() -> end.getVisibility() == View.VISIBLE, 10000);
        assertTrue(end.getText().toString().startsWith("今天的题目都答完啦"));
    }

    @Test
    public void withoutNetworkTheCoverShowsAndATapReloads() {
        ConnectivityManager cm = (ConnectivityManager) BaseApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // Removes the active network; the saved NetworkInfo is put back before the retry.
        shadowOf(cm).setActiveNetworkInfo(null);
        open();
        View cover = view(R.id.network_error_layout);
        TestEnv.idleFor(500);
        assertEquals(View.VISIBLE, cover.getVisibility());
        // No video was loaded while offline.
        assertEquals(0, list.getAdapter().getItemCount());

        shadowOf(cm).setActiveNetworkInfo(network);
        cover.performClick();
        // 8 is the number of questions in the data file.
        TestEnv.idleUntil(() -> list.getAdapter().getItemCount() == 8, 10000);
        assertEquals(View.GONE, cover.getVisibility());
    }

    @Test
    public void aGuestsTapOpensTheSignInDialog() throws Exception {
        // Replaces the first "guest": false in the data file with true.
        serverWith("\"guest\"\\s*:\\s*false", "\"guest\": true");
        TestEnv.idleUntil(() -> TaskManager.getInstance().isGuest(), 5000);
        open();
        waitForQuestion("1");
        AnswerItemView right = option(holder(0), true);
        right.performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.ib_wx_login_btn));
        // The guest's tap does not mark the option answered.
        assertFalse(right.isAnswered());
    }

    // The third right answer offers a withdraw whose button leads to the me tab (KeyFlagStore.setFlag);
    // opened for the first time with coins worth a yuan, that page offers to exchange them.
    @Test
    public void withdrawDialogLeadsToTheMePageWhichOffersTheExchange() throws Exception {
        // Gives the new account 150000 coins instead of 0.
        serverWith("\"coins\"\\s*:\\s*0", "\"coins\": 150000");
        TestEnv.idleUntil(() -> TaskManager.getInstance().getCoinBalance() == 150000, 5000);
        // Two right answers are posted beforehand, so the page opens at level 3 and the tap below
        // is the third right answer.
        submit("{\"question_id\":\"1001\",\"answer_id\":\"a10011\"}");
        submit("{\"question_id\":\"1002\",\"answer_id\":\"a10021\"}");
        open();
        waitForQuestion("3");
        option(holder(0), true).performClick();
        // shownWith returns null until a showing dialog holds tv_desc, which here is the withdraw
        // offer.
        TestEnv.idleUntil(() -> shownWith(R.id.tv_desc) != null, 5000);
        shownWith(R.id.tv_desc).findViewById(R.id.right).performClick();
        PersonFragment me = (PersonFragment) activity.getSupportFragmentManager().findFragmentByTag("key_my_page");
        // The me page is now the visible tab, and the answer page is hidden.
        assertTrue(me.isVisible() && me.getUserVisibleHint() && page.isHidden());
        Dialog exchange = shownWith(R.id.content_2);
        assertEquals(String.valueOf(TaskManager.getInstance().getCoinBalance()),
                ((TextView) exchange.findViewById(R.id.content_2)).getText().toString().replaceAll("\\D", ""));
        TextView money = me.getView().findViewById(R.id.txt_my_money);
        // The balance text shows TaskManager's cash amount followed by 元.
        TestEnv.idleUntil(() -> money.getText().toString().equals(TaskManager.getInstance().getCashAmount() + "元"), 5000);
    }

    // A right answer marked dialogType 4 opens the questionnaire, which the page loaded when it started; it is sent on submit.
    @Test
    public void sixthRightAnswerOpensTheQuestionnaire() throws Exception {
        // Posts the a<id>1 answer for 1001 to 1005, five right answers, so the page opens at level
        // 6.
        for (int id = 1001; id <= 1005; id++) submit("{\"question_id\":\"" + id + "\",\"answer_id\":\"a" + id + "1\"}");
        open();
        waitForQuestion("6");
        option(holder(0), true).performClick();
        TestEnv.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.recyclerview_question) != null, 5000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView questions = dialog.findViewById(R.id.recyclerview_question);
        // The list gets no layout pass on its own, so measure and layout are needed before it
        // creates a holder for position 0.
        questions.measure(0, 0);
        questions.layout(0, 0, 1000, 2000);
        ViewGroup answers = questions.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout_answers);
        ((ViewGroup) answers.getChildAt(0)).getChildAt(1).performClick();
        // Submitting sends the questionnaire and closes the dialog.
        dialog.findViewById(R.id.right).performClick();
        TestEnv.idleUntil(() -> !dialog.isShowing(), 5000);
    }

    // The setting app.boxStrategy=s3 turns the box rewards on: a right answer on a box question offers
    // the box, whose video pays the answer's reward again.
    @Test
    public void boxRewardIsOfferedWhenItsSettingIsOn() throws Exception {
        // Set before open so the page starts with box rewards on; tearDown clears the property and
        // resets AppConfig.boxStrategy.
        System.setProperty("app.boxStrategy", "s3");
        // Two answers of none move the page on to level 3, a box question.
        submit("{\"question_id\":\"1001\",\"answer_id\":\"none\"}");
        submit("{\"question_id\":\"1002\",\"answer_id\":\"none\"}");
        open();
        waitForQuestion("3");
        option(holder(0), true).performClick();
        // The box dialog is recognised by its lay_next view.
        TestEnv.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.lay_next) != null, 5000);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_answer_right_btn).performClick();
        // The new device's coins: the answer's 3000, and as much again from the video.
        TestEnv.idleUntil(() -> TaskManager.getInstance().getCoinBalance() == 6000, 10000);
    }

    @Test
    public void feedAdsGoInAfterEveryThreeVideos() {
        // adMode s1 turns feed ads on for the page.
        AppConfig.adMode = "s1";
        open();
        TestEnv.idleUntil(() -> list.getAdapter().getItemCount() == 8, 10000);
        // The wait covers the 5100 ms before the ad loads; the list grows from 8 videos to 9
        // items.
        TestEnv.idleFor(5100);
        TestEnv.idleUntil(() -> list.getAdapter().getItemCount() == 9, 5000);
        // Ads go in from startInsertPos 0 at getInsertOffset(3): the first one after three videos.
        assertEquals(VideoItemEntity.SHORT_VIDEO_AD_TYPE, ((AnswerVideoAdapter) list.getAdapter()).getData().get(3).type);
        assertEquals(VideoItemEntity.SHORT_VIDEO_TYPE, ((AnswerVideoAdapter) list.getAdapter()).getData().get(4).type);
    }

    // A video list request that fails ends its load: the spinner stops, and a pull loads the list.
    @Test
    public void aFailedVideoListLoadEndsAndAPullLoadsItAgain() {
        // Nothing is expected to listen on port 1 of the loopback address, so the video list
        // request fails.
        System.setProperty("api.base", "http://127.0.0.1:1");
        open();
        SwipeRefreshLayout swipe = view(R.id.swipeRefresh);
        TestEnv.idleUntil(() -> !swipe.isRefreshing(), 5000);
        // The server is back before the retry.
        TestEnv.startServer();
        // The pull listener is a private field of SwipeRefreshLayout; it is read by reflection and
        // its onRefresh is called directly, as a pull gesture would.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        TestEnv.idleUntil(() -> list.getAdapter().getItemCount() == 8, 10000);
    }

    // An empty video list ends its load too.
    @Test
    public void anEmptyVideoListEndsItsLoad() throws Exception {
        JsonObject data = TestEnv.serverData();
        // The data file's questions become an empty array, so the video list comes back empty.
        data.add("questions", new JsonArray());
        TestEnv.startServer(data);
        open();
        SwipeRefreshLayout swipe = view(R.id.swipeRefresh);
        TestEnv.idleUntil(() -> !swipe.isRefreshing(), 5000);
    }

    // Feed ads that load after the page's view is gone (as a pager drops it) are let go.
    @Test
    public void feedAdsLoadedAfterThePageViewIsGoneAreLetGo() {
        AppConfig.adMode = "s1";
        open();
        TestEnv.idleUntil(() -> list.getAdapter().getItemCount() == 8, 10000);
        // Detaching drops the page's view, and the ads then load during the 5100 ms idle; the test
        // passes when that idle throws nothing.
        activity.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        TestEnv.idleFor(5100);
    }

    // The page's view made again (as a pager does) still has the dialogs' listener: the wallpaper icon opens its dialog.
    @Test
    public void aRebuiltPageViewStillOpensTheWallpaperDialog() {
        open();
        waitForQuestion("1");
        FragmentManager fragments = activity.getSupportFragmentManager();
        // Detach then attach rebuilds the page's view.
        fragments.beginTransaction().detach(page).commitNow();
        fragments.beginTransaction().attach(page).commitNow();
        // The rebuilt view holds a new list; the list field still points at the old one.
        RecyclerView rebuilt = view(R.id.video_answer_recyclerview);
        TestEnv.idleUntil(() -> rebuilt.getAdapter().getItemCount() == 8, 10000);
        Dialog before = ShadowDialog.getLatestDialog();
        view(R.id.rl_wallpaper).performClick();
        // The tap opens a new dialog that holds tv_set.
        assertNotSame(before, ShadowDialog.getLatestDialog());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tv_set));
    }

    /** Robolectric 4.18's own WallpaperManager shadow names a class that SDK 35 lacks; this one stands in. */
    @Implements(WallpaperManager.class)
    public static class WallpaperManagerShadow {
        /**
         * While this shadow is active, clearWallpaper does nothing.
         */
        @Implementation
        protected void clearWallpaper() {
        }
    }

    private void open() {
        // setup runs the activity through create, start and resume, so the fragment and its view
        // exist.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        page = (FastPlayVideoFragment) activity.getSupportFragmentManager().findFragmentByTag("key_answer_page");
        list = page.getView().findViewById(R.id.video_answer_recyclerview);
    }

    private void waitForQuestion(String level) {
        waitForText(R.id.game_level, level);
        // Also waits up to 5000 ms for the account to load as logged in or guest.
        TestEnv.idleUntil(() -> TaskManager.getInstance().isLoggedIn() || TaskManager.getInstance().isGuest(), 5000);
        TestEnv.afterTapGuards();
    }

    private void waitForText(int id, String text) {
        TextView view = view(id);
        // Polls up to 10000 ms for the exact text.
        TestEnv.idleUntil(() -> text.equals(view.getText().toString()), 10000);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        return (T) page.getView().findViewById(id);
    }

    private VideoItemHolder holder(int position) {
        // A holder exists only once the list has laid out that position, so this polls up to 5000
        // ms.
        TestEnv.idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null, 5000);
        return (VideoItemHolder) list.findViewHolderForAdapterPosition(position);
    }

    /** The option that carries (or not) the video's right answer. */
    private AnswerItemView option(VideoItemHolder holder, boolean right) {
        // The entry's subject name is the right answer's name.
        String rightName = ((AnswerVideoAdapter) list.getAdapter()).getData()
                .get(holder.getAdapterPosition()).videoEntity.getSubject_name();
        // With right true the item whose name matches is returned; with right false the comparison
        // flips and the other item is returned.
        return rightName.equals(holder.item1.getItemName()) == right ? holder.item1 : holder.item2;
    }

    /** The host's part: the player's surface becomes available, and the media player knows the video. */
    private void play(VideoPlayer player) {
        String url = player.jzDataSource.getCurrentUrl().toString();
        assertTrue(url.endsWith("1001.mp4"));
        // The media info is keyed by URL and headers, as the player will ask for it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url, player.jzDataSource.headerMap),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        // Calls the texture listener directly, as a host would once the surface is ready, so the
        // player starts preparing; 320 by 470 are the surface's width and height.
        player.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 470);
        // Waits until the player is prepared and its system MediaPlayer is playing.
        TestEnv.idleUntil(() -> player.state == Jzvd.STATE_PREPARED
                && ((JZMediaSystem) player.mediaInterface).mediaPlayer.isPlaying(), 5000);
    }

    /** Points the app at a server stand-in whose data file has the first match of regex replaced, and reloads the account. */
    private static void serverWith(String regex, String replacement) throws Exception {
        // Works on the serialized JSON text, so the regex allows spaces around the colon, and only
        // the first match is replaced.
        String json = TestEnv.serverData().toString().replaceFirst(regex, replacement);
        // getUserId must be non-null here, because equals is called on this value.
        String before = TaskManager.getInstance().getUserId();
        TestEnv.idleUntil(() -> !before.equals(TaskManager.getInstance().getUserId()), 5000);
        // The account is reloaded from the new server right after it starts.
        TestEnv.startServer(JsonParser.parseString(json).getAsJsonObject());
        TaskManager.getInstance().refreshUserInfo();
    }

    /** The showing dialog that holds a view of that id. */
    private static Dialog shownWith(int id) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Returns the first shown dialog that is still showing and holds the id, or null when
            // none does, which the callers poll on.
            if (dialog.isShowing() && dialog.findViewById(id) != null) return dialog;
        }
        return null;
    }

    /** Posts an answer for this device straight to the server stand-in. */
    private static void submit(String businessData) throws Exception {
        // Goes straight to the game/submit_answer endpoint, before the page opens.
        TestEnv.post("game/submit_answer", JsonParser.parseString(businessData).getAsJsonObject());
    }

    // A new user's guide dialog has the hand guide shown on the question that loads after it opens (the first one
    // when its reply comes later, else the next); the guide stops pulsing once tapping the answer hides it.
    @Test
    public void handGuideStopsPulsingWhenAnAnswerHidesIt() {
        open();
        waitForQuestion("1");
        // Waits for the guide dialog to show before looking for the hand guide.
        TestEnv.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 5000);
        TestEnv.idleFor(100);
        VideoItemHolder shown = holder(0);
        // When the first question's guide is not showing, the guide belongs to the next question,
        // so the list moves on to it.
        if (guide(shown).getVisibility() != View.VISIBLE) {
            list.smoothScrollToPosition(1);
            shown = holder(1);
        }
        AnswerItemView right = option(shown, true);
        View guide = guide(shown);
        TestEnv.idleUntil(() -> guide.getVisibility() == View.VISIBLE, 10000);
        TestEnv.tapHidesPulsingGuide(right, guide);
    }

    /** The hand guide of the option that carries the video's right answer. */
    private View guide(VideoItemHolder holder) {
        // Each item has its own guide view; the one beside the right answer is returned.
        return option(holder, true) == holder.item1 ? holder.img_guide_item_1 : holder.img_guide_item_2;
    }
}
