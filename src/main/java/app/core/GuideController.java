/*
 * Shows a GuideBuilder's pages one at a time inside a dimmed FrameLayout added over the activity's
 * content view. show() decides whether to display and records the label, showPage swaps in the
 * next layout and wires its remove actions, and remove() either advances or detaches the overlay
 * and tells the listener. A non-null overlay means a guide is on screen.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A guide shown as a plain overlay over the activity's content: a dimmed layer holding the page's
 * layout, one page after another; removing the last page takes the overlay away.
 */
public class GuideController {
    private final GuideBuilder builder;
    private FrameLayout overlay;
    /**
     * Index of the page on screen; it is -1 before the first page.
     */
    private int page = -1;

    GuideController(GuideBuilder builder) {
        this.builder = builder;
    }

    void show() {
        SharedPreferences prefs = builder.activity.getSharedPreferences("guide_labels", Context.MODE_PRIVATE);
        if (builder.pages.isEmpty() || builder.activity.isFinishing()) return;
        // A labelled guide is marked as seen as soon as it is displayed; with alwaysShow the check
        // is skipped, but the mark is still written.
        if (builder.label != null && !builder.alwaysShow && prefs.getBoolean(builder.label, false)) return;
        if (builder.label != null) prefs.edit().putBoolean(builder.label, true).apply();
        overlay = new FrameLayout(builder.activity);
        overlay.setBackgroundColor(Color.parseColor("#B3000000"));
        // Clickable so taps on the dim layer are consumed instead of reaching the views beneath.
        overlay.setClickable(true);
        ViewGroup content = builder.activity.findViewById(android.R.id.content);
        content.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        showPage(0);
        if (builder.stateListener != null) builder.stateListener.onShowed(this);
    }

    private void showPage(int index) {
        page = index;
        overlay.removeAllViews();
        HighlightBuilder current = builder.pages.get(index);
        View view = LayoutInflater.from(builder.activity).inflate(current.layoutRes, overlay, false);
        overlay.addView(view);
        // Passing null clears the previous page's listener, so a page that is not cancelable
        // ignores outside taps.
        overlay.setOnClickListener(current.cancelableOutside ? v -> remove() : null);
        for (int id : current.removeClickIds) {
            View button = view.findViewById(id);
            if (button != null) button.setOnClickListener(v -> remove());
        }
        if (current.viewBinder != null) current.viewBinder.onBind(view, this);
    }

    /** Shows the next page, or takes the guide away after the last one. */
    public void remove() {
        if (overlay == null) return;
        if (page + 1 < builder.pages.size()) {
            showPage(page + 1);
            return;
        }
        ((ViewGroup) overlay.getParent()).removeView(overlay);
        overlay = null;
        if (builder.stateListener != null) builder.stateListener.onRemoved(this);
    }
}
