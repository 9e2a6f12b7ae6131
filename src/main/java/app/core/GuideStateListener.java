package app.core;

/** Told when a guide overlay is shown and when it is removed. */
public interface GuideStateListener {
    void onShowed(GuideController controller);

    void onRemoved(GuideController controller);
}
