package com.callevex.video.home.play;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/**
 * The answer pages run endless animations (barrage, Lottie repeats, hand guides): an unpaused
 * Choreographer would keep the looper busy for ever, so their tests pause it and advance the clock.
 */
final class Frames {
    private Frames() {
    }

    static void pause() {
        ShadowChoreographer.setPaused(true);
    }

    static void idleFor(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
