/*
 * Collects a guide's settings through chained setters, and show() hands the builder to a new
 * GuideController. The controller reads these package-visible fields directly, and pages are shown
 * in the order they were added.
 */
package app.core;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a guide over an activity: GuideBuilder.with(activity).setLabel(..).addPage(..).show().
 * A labelled guide shows once, unless alwaysShow(true).
 */
public class GuideBuilder {
    final Activity activity;
    String label;
    boolean alwaysShow;
    /**
     * Read by GuideController; if this list is empty, show() displays nothing.
     */
    final List<HighlightBuilder> pages = new ArrayList<>();
    GuideStateListener stateListener;

    private GuideBuilder(Activity activity) {
        this.activity = activity;
    }

    public static GuideBuilder with(Activity activity) {
        return new GuideBuilder(activity);
    }

    public GuideBuilder setLabel(String label) {
        this.label = label;
        return this;
    }

    public GuideBuilder alwaysShow(boolean alwaysShow) {
        this.alwaysShow = alwaysShow;
        return this;
    }

    public GuideBuilder addPage(HighlightBuilder page) {
        pages.add(page);
        return this;
    }

    public GuideBuilder setStateListener(GuideStateListener listener) {
        this.stateListener = listener;
        return this;
    }

    public GuideController show() {
        // Returns the controller even when nothing was displayed; remove() on that controller then
        // does nothing.
        GuideController controller = new GuideController(this);
        controller.show();
        return controller;
    }
}
