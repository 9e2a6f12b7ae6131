package app.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.liquid.box.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/** Job 17: the sounds play from the raw resources, once each. */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayerManagerTest {

    @Test
    public void soundPlaysOnceFromItsRawResource() {
        // the host's part: Robolectric's media player needs to be told how long the sound lasts
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(300, 0));
        Context context = RuntimeEnvironment.getApplication();
        MediaPlayerManager sounds = MediaPlayerManager.getMainInstance();
        sounds.playRawResource(context, R.raw.right);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, sounds.state);
        assertTrue(sounds.primaryPlayer.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(sounds.primaryPlayer.isPlaying());
    }
}
