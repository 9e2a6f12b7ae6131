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

    /** Runs the main looper frame by frame for the given time (one long step would run one frame only). */
    static void idleFor(long millis) {
        for (long t = 0; t < millis; t += 16) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }
}
