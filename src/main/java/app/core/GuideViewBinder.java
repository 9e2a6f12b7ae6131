package app.core;

import android.view.View;

/** Binds the views of a guide page once its layout is inflated over the activity. */
public interface GuideViewBinder {
    void onBind(View view, GuideController controller);
}
