/*
 * Covers a page with a dark, full-size retry message that starts hidden, and set404Visiable
 * switches it between VISIBLE and GONE. A tap anywhere on the cover calls the registered
 * RefreshListener, and does nothing when none is set. Hiding the cover again after a reload is
 * left to the caller.
 */
package com.liquid.box.customview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The "no network" cover of a page: shown by set404Visiable(true); a tap asks the page to reload.
 */
public class NoNetFrameLayout extends FrameLayout {
    private RefreshListener refreshListener;

    public NoNetFrameLayout(Context context) {
        // Delegates so that code-built and inflated covers get the same child view and styling.
        this(context, null);
    }

    public NoNetFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextView tips = new TextView(context);
        tips.setText("网络不给力，点击重试");
        tips.setTextColor(Color.WHITE);
        tips.setTextSize(16);
        tips.setGravity(Gravity.CENTER);
        addView(tips, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setBackgroundColor(Color.parseColor("#222222"));
        // GONE rather than INVISIBLE, so the hidden cover takes no space and gets no taps.
        setVisibility(GONE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }
        });
    }

    public void set404Visiable(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }

    public void setRefreshListener(RefreshListener listener) {
        this.refreshListener = listener;
    }

    public interface RefreshListener {
        void onRefresh();
    }
}
