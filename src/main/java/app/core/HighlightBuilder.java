package app.core;

import android.view.View;

/** One page of a guide: the layout shown over the activity, the view it points at and its binder. */
public class HighlightBuilder {
    View highlight;
    boolean cancelableOutside = true;
    int layoutRes;
    int[] removeClickIds = new int[0];
    GuideViewBinder viewBinder;

    public static HighlightBuilder newPage() {
        return new HighlightBuilder();
    }

    public HighlightBuilder addHighlight(View view) {
        this.highlight = view;
        return this;
    }

    /** When true, a tap on the dimmed area outside the layout removes the guide. */
    public HighlightBuilder setCancelableOutside(boolean cancelable) {
        this.cancelableOutside = cancelable;
        return this;
    }

    /** The layout to show, and the ids inside it whose click removes the guide. */
    public HighlightBuilder setLayoutRes(int layoutRes, int[] removeClickIds) {
        this.layoutRes = layoutRes;
        this.removeClickIds = removeClickIds;
        return this;
    }

    public HighlightBuilder setViewBinder(GuideViewBinder binder) {
        this.viewBinder = binder;
        return this;
    }
}
