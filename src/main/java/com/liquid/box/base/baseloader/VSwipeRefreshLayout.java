/*
 * Adds no behaviour to SwipeRefreshLayout. The two constructors let it be built in code and
 * inflated from layouts.
 */
package com.liquid.box.base.baseloader;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull-to-refresh around the vertical video lists.
 */
public class VSwipeRefreshLayout extends SwipeRefreshLayout {
    public VSwipeRefreshLayout(Context context) {
        super(context);
    }

    public VSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
