package com.liquid.union.sdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.List;

/**
 * Stand-in for the ad network's full-screen feed ("draw") video ad. The ad service is not rebuilt:
 * this ad is one plain placeholder view. It renders once after its load (onRenderSuccess, onAdShow);
 * a later render() plays it: onVideoAdStartPlay, then onVideoAdComplete three seconds on.
 */
public class UnionDrawVideoAd {
    private static final long PLAY_MILLIS = 3000;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Context context;
    private final String cpm;
    private View adView;
    private VideoListener videoListener;
    private InteractionListener interactionListener;
    private boolean destroyed;

    public interface UnionDrawVideoAdListener {
        void onError(int code, String msg);

        void onLoad(List<UnionDrawVideoAd> list);
    }

    public interface VideoListener {
        void onVideoLoad();

        void onVideoAdComplete();

        void onVideoError(int what, int extra);

        void onVideoAdStartPlay();

        void onVideoAdPaused();

        void onVideoAdContinuePlay();

        void onProgressUpdate(long current, long duration);
    }

    public interface CustomItemClickListener {
        void onTitleClick(int position);

        void onDownload();

        void onCancel();
    }

    public interface InteractionListener {
        void onRenderSuccess(View view, float width, float height);

        void onRenderFail(View view, String msg, int code);

        void onAdClick(View view, int type);

        void onAdShow(View view, int type);
    }

    public UnionDrawVideoAd(Context context, String cpm) {
        this.context = context;
        this.cpm = cpm;
    }

    public String getCpm() {
        return cpm;
    }

    /** The placeholder: a dark panel with the word "广告", made by the first render. */
    public View getAdView() {
        return adView;
    }

    public void setVideoListener(VideoListener listener) {
        this.videoListener = listener;
    }

    public void setCustomItemClickListener(CustomItemClickListener listener) {
    }

    public void setInteractionListener(InteractionListener listener) {
        this.interactionListener = listener;
    }

    public void render() {
        if (destroyed) return;
        if (adView == null) {
            TextView view = new TextView(context);
            view.setText("广告");
            view.setTextColor(Color.WHITE);
            view.setTextSize(24);
            view.setGravity(Gravity.CENTER);
            view.setBackgroundColor(Color.rgb(0x33, 0x44, 0x66));
            view.setOnClickListener(v -> {
                if (interactionListener != null) interactionListener.onAdClick(v, 1);
            });
            adView = view;
            if (videoListener != null) videoListener.onVideoLoad();
            if (interactionListener != null) {
                interactionListener.onRenderSuccess(view, -1, -1);
                interactionListener.onAdShow(view, 1);
            }
            return;
        }
        if (videoListener != null) videoListener.onVideoAdStartPlay();
        main.postDelayed(() -> {
            if (!destroyed && videoListener != null) videoListener.onVideoAdComplete();
        }, PLAY_MILLIS);
    }

    public void resume() {
        if (!destroyed && videoListener != null) videoListener.onVideoAdContinuePlay();
    }

    public void destroy() {
        destroyed = true;
        main.removeCallbacksAndMessages(null);
    }
}
