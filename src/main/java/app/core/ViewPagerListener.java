package app.core;

/**
 * Page events of {@link com.callevex.video.home.play.viewpager.ViewPagerLayoutManager}.
 */
public interface ViewPagerListener {

    /** The first page is laid out. */
    default void onInitComplete() {
    }

    /** A page left the screen; isNext is true when the list moved forward. */
    void onPageRelease(boolean isNext, int position);

    /** A page settled on screen; isBottom is true for the last item. */
    void onPageSelected(int position, boolean isBottom);

    /** Scrolling stopped. */
    default void onPageIdle() {
    }
}
