/*
 * Extends a LinearLayoutManager with a PagerSnapHelper, so each fling settles on one page. It
 * reports page events to a ViewPagerListener: init when a child attaches as the only one, release
 * when a child detaches, and selection followed by idle when scrolling stops. The last scroll
 * delta is kept to tell the release event which way the list moved. No callback is made while no
 * listener is set.
 */
package com.callevex.video.home.play.viewpager;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.core.ViewPagerListener;

/**
 * A LinearLayoutManager that snaps one full page at a time and reports page events.
 */
public class ViewPagerLayoutManager extends LinearLayoutManager {
    private final PagerSnapHelper mPagerSnapHelper = new PagerSnapHelper();
    private ViewPagerListener mOnViewPagerListener;
    /**
     * The last delta requested from scrollVerticallyBy or scrollHorizontallyBy; a positive value
     * means a scroll toward later items.
     */
    private int mDrift;

    public ViewPagerLayoutManager(Context context, int orientation) {
        // reverseLayout is false, so position 0 is at the top or left.
        super(context, orientation, false);
    }

    private final RecyclerView.OnChildAttachStateChangeListener mChildAttachListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {
            // Fires whenever a child attaches while it is the only one, as for the first page
            // after the first layout.
            if (mOnViewPagerListener != null && getChildCount() == 1) {
                mOnViewPagerListener.onInitComplete();
            }
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {
            if (mOnViewPagerListener != null) {
                // The direction flag is mDrift >= 0: dy 30 gives true and dy -30 gives false, and
                // 0, before any scroll, also counts as true.
                mOnViewPagerListener.onPageRelease(mDrift >= 0, getPosition(view));
            }
        }
    };

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        // PagerSnapHelper returns early when attached to the same RecyclerView again, so
        // reattaching is harmless.
        mPagerSnapHelper.attachToRecyclerView(view);
        // Removing before adding keeps a second attach from registering the listener twice, which
        // would double every page callback.
        view.removeOnChildAttachStateChangeListener(mChildAttachListener);
        view.addOnChildAttachStateChangeListener(mChildAttachListener);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Page events are sent only once scrolling has fully stopped.
        if (state != RecyclerView.SCROLL_STATE_IDLE || mOnViewPagerListener == null) {
            return;
        }
        View snapView = mPagerSnapHelper.findSnapView(this);
        if (snapView != null) {
            int position = getPosition(snapView);
            // The second argument is true only on the last item; with 10 items, position 9 gives
            // true.
            mOnViewPagerListener.onPageSelected(position, position == getItemCount() - 1);
        }
        // onPageIdle is called even when no snap view is found.
        mOnViewPagerListener.onPageIdle();
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Stores the requested delta, not the amount consumed, before the layout scrolls.
        mDrift = dy;
        return super.scrollVerticallyBy(dy, recycler, state);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        mDrift = dx;
        return super.scrollHorizontallyBy(dx, recycler, state);
    }

    public void setOnViewPagerListener(ViewPagerListener listener) {
        mOnViewPagerListener = listener;
    }
}
