/*
 * Extends the Jzvd standard player for the feed. It fills and crops the video, toggles pause and
 * resume when the surface is tapped, and refuses to start while the static autoPlayEnabled flag is
 * false. It shows a toast instead of the mobile-data dialog. It keeps only the bottom progress bar
 * among the overridden controls, shows the poster until buffering passes 5, and posts a
 * MessageEvent on the EventBus when buffering ends with extra 1.
 */
package com.callevex.video.home.play;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.JZUtils;
import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.liquid.box.BaseApplication;
import com.liquid.box.R;
import com.liquid.box.message.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import app.core.Logger;
import app.core.NetworkUtils;
import app.core.EventTracker;
import app.core.ActivityHolder;

import java.util.HashMap;

public class VideoPlayer extends JzvdStd {
    private FrameLayout surfaceContainer;
    /**
     * Set when the mobile-data toast is first shown; no code here clears it, so later calls return
     * before showing another.
     */
    public static boolean wifiTipShowing = false;
    /**
     * Written by VideoAnswerFragment.setUserVisibleHint and read in startVideo; it is shared by
     * all instances.
     */
    public static boolean autoPlayEnabled = true;
    public LinearLayout startLayout;
    public int playPosition = 0;

    public VideoPlayer(Context context) {
        super(context);
    }

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // A static setter, so the fill-and-crop mode applies to every Jzvd player.
        JzvdStd.setVideoImageDisplayType(Jzvd.VIDEO_IMAGE_DISPLAY_TYPE_FILL_SCROP);

        try {
            surfaceContainer = (FrameLayout) findViewById(R.id.surface_container);
            startLayout = (LinearLayout) findViewById(cn.jzvd.R.id.start_layout);
            // Taps do nothing when offline. Otherwise a playing video pauses and shows
            // start_other, and any other state resumes and hides it; isPlayingState also updates
            // startLayout as a side effect.
            surfaceContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NetworkUtils.isNetworkAvailable(getContext())) return;
                    if (isPlayingState()) {
                        Jzvd.goOnPlayOnPause();
                        findViewById(R.id.start_other).setVisibility(VISIBLE);
                    } else {
                        Jzvd.goOnPlayOnResume();
                        findViewById(R.id.start_other).setVisibility(GONE);
                    }
                }
            });

        } catch (Exception e) {
            Logger.log("JZVD", "init error:" + e.getMessage());
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.jz_play_video_layout;
    }

    @Override
    public void startVideo() {

        try {

            Logger.log("bobge", "startVideo isPlay() " + isPlayingState());

            // Returns without starting, so the player keeps its current state.
            if (!autoPlayEnabled) {

                return;
            }
            super.startVideo();
        } catch (Exception e) {
            // Exceptions from the library start are logged and reported as a u_player_error event
            // carrying the message.
            Logger.log("JZVD", "startVideo error:" + e.getMessage());
            HashMap<String, String> map = new HashMap<>();
            map.put("what", "startVideo");
            map.put("extra", e.getMessage());
            EventTracker.track("u_player_error", map);
        }
    }

    // Shows the start layout while playing, hides it in the normal state
    private boolean isPlayingState() {
        // Only STATE_PLAYING returns true; states other than PLAYING and NORMAL leave startLayout
        // as it was.
        boolean is_play_state = false;
        Logger.log("bobge", "currentState:" + state);
        if (state == STATE_PLAYING) {
            is_play_state = true;
            startLayout.setVisibility(VISIBLE);
        } else {
            is_play_state = false;
            if (state == STATE_NORMAL) {
                startLayout.setVisibility(GONE);
            }
        }
        return is_play_state;
    }


    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();
    }

    @Override
    public void onError(int what, int extra) {
        super.onError(what, extra);
        Logger.log("JZVD", "SmallVideoPlayer Error:" + what + " extra:" + extra);
    }

    @Override
    public void showWifiDialog() {
        try {
            // The toast appears only off Wi-Fi and when the library's WIFI_TIP_DIALOG_SHOWED is
            // false; super is never called, so the library dialog is not shown.
            if (!JZUtils.isWifiConnected(getContext()) && !WIFI_TIP_DIALOG_SHOWED) {
                if (wifiTipShowing) {
                    return;
                }
                wifiTipShowing = true;
                // The custom view is inflated from the activity held by ActivityHolder and shown
                // centered for a short duration.
                Toast toast = new Toast(BaseApplication.getContext());

                View view = LayoutInflater.from(ActivityHolder.getInstance().getActivity()).inflate(R.layout.video_net_tips, null);
                TextView tv = (TextView) view.findViewById(R.id.tv_desc);
                tv.setText("当前非wifi环境，请注意流量消耗");
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setView(view);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.show();

            }
        } catch (Exception e) {
            Logger.log("JZVD", "showWifiDialog error:" + e.getMessage());
        }


    }

    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
    }

    @Override
    public void onCompletion() {
        super.onCompletion();
        Logger.log("MEDIAPLAYER_ONCOMPLETION", "onCompletion");

    }

    @Override
    public void onStateError() {
        super.onStateError();
    }

    @Override
    public void onStatePause() {
        super.onStatePause();
    }

    @Override
    public void onStatePreparing() {
        super.onStatePreparing();
    }

    @Override
    public void setAllControlsVisiblity(int topCon, int bottomCon, int startBtn, int loadingPro, int thumbImg,
                                        int bottomPro, int retryLayout) {
        // After the library applies the arguments, three controls are forced: the bottom bar is
        // visible, the loading spinner is gone and the start button is invisible.
        super.setAllControlsVisiblity(topCon, bottomCon, startBtn, loadingPro, thumbImg, bottomPro, retryLayout);
        bottomProgressBar.setVisibility(VISIBLE);
        loadingProgressBar.setVisibility(GONE);
        startButton.setVisibility(INVISIBLE);
    }

    @Override
    public void changeUIToPreparingPlaying() {
        super.changeUIToPreparingPlaying();
        // The poster stays over the surface until setBufferProgress reports more than 5.
        posterImageView.setVisibility(VISIBLE);
    }


    @Override
    public void setBufferProgress(int bufferProgress) {
        super.setBufferProgress(bufferProgress);
        if (bufferProgress > 5) {
            posterImageView.setVisibility(GONE);
        }
    }

    @Override
    public void onInfo(int what, int extra) {
        super.onInfo(what, extra);
        // Only buffering-end with extra 1 posts MessageEvent 6; every info event is still logged
        // below.
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END && extra == 1) {
            Logger.log("MEDIAPLAYER_ONCOMPLETION", "onInfo what - " + what + " extra - " + extra);
            MessageEvent me = new MessageEvent(6, "" + extra);
            EventBus.getDefault().post(me);
        }
        Logger.log("JZVD", "onInfo what - " + what + " extra - " + extra);
    }


    @Override
    public void updateStartImage() {
        // Super is not called. The start button is gone while playing or complete, invisible on
        // error, and otherwise shows the click-play image; the replay text is hidden in every
        // state.
        if (state == STATE_PLAYING) {
            startButton.setVisibility(View.GONE);
            replayTextView.setVisibility(View.GONE);

        } else if (state == STATE_ERROR) {
            startButton.setVisibility(INVISIBLE);
            replayTextView.setVisibility(View.GONE);

        } else if (state == STATE_AUTO_COMPLETE) {
            startButton.setVisibility(View.GONE);
            replayTextView.setVisibility(View.GONE);

        } else {
            startButton.setImageResource(R.drawable.jz_click_play_selector);
            replayTextView.setVisibility(View.GONE);
        }
    }
}
