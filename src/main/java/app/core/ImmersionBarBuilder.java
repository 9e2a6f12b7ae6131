/*
 * Collects status-bar settings through chained setters and applies them to the activity's window
 * in init(). Colour and content fitting are applied only when set, which the nullable fields
 * track. The dark-text flag is always written, so a builder that never set it turns dark text off.
 */
package app.core;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/** Sets the status bar of the page's window: its colour, dark text and whether content fits below it. */
public class ImmersionBarBuilder {
    private final Activity activity;
    private Integer colorRes;
    private boolean darkFont;
    private Boolean fitsSystemWindows;

    private ImmersionBarBuilder(Activity activity) {
        this.activity = activity;
    }

    public static ImmersionBarBuilder with(Activity activity) {
        return new ImmersionBarBuilder(activity);
    }

    /**
     * A fragment that is not attached gives a null activity, and init() then does nothing.
     */
    public static ImmersionBarBuilder with(Fragment fragment) {
        return new ImmersionBarBuilder(fragment.getActivity());
    }

    public ImmersionBarBuilder statusBarColor(int colorRes) {
        this.colorRes = colorRes;
        return this;
    }

    public ImmersionBarBuilder statusBarDarkFont(boolean darkFont) {
        this.darkFont = darkFont;
        return this;
    }

    public ImmersionBarBuilder fitsSystemWindows(boolean fits) {
        this.fitsSystemWindows = fits;
        return this;
    }

    public void init() {
        // Below API 23 nothing is applied at all, not even the colour.
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        Window window = activity.getWindow();
        if (colorRes != null) window.setStatusBarColor(ContextCompat.getColor(activity, colorRes));
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Only the light-status-bar bit changes; the other system UI flags on the decor view are
        // kept as they were.
        flags = darkFont ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
        if (fitsSystemWindows != null) {
            View content = activity.findViewById(android.R.id.content);
            if (content != null) content.setFitsSystemWindows(fitsSystemWindows);
        }
    }
}
