package com.liquid.union.sdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.List;

/** Stand-in for the ad network's feed (banner) ad: one plain placeholder view with the word "广告". */
public class UnionFeedAd {
    private final TextView view;
    private DislikeCallback dislikeCallback;

    public interface UnionFeedAdListener {
        void onLoad(List<UnionFeedAd> list);

        void onError(int code, String msg);
    }

    public interface DislikeCallback {
        void onSelected(int position, String value, boolean enforce);

        void onCancel();

        void onRefuse();

        void onShow();
    }

    public UnionFeedAd(Context context) {
        view = new TextView(context);
        view.setText("广告");
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setMinHeight(120);
        view.setBackgroundColor(Color.rgb(0x33, 0x44, 0x66));
        view.setOnLongClickListener(v -> {
            if (dislikeCallback != null) dislikeCallback.onSelected(0, "不感兴趣", false);
            return true;
        });
    }

    public View getView() {
        return view;
    }

    public void render() {
        view.setVisibility(View.VISIBLE);
    }

    public void setDislikeCallback(DislikeCallback callback) {
        this.dislikeCallback = callback;
    }
}
