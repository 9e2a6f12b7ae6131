package app.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.liquid.box.R;
import com.liquid.box.TestEnv;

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

    // a URL plays on a manager built with players, as getMainInstance builds it
    @Test
    public void urlPlaysOnAManagerBuiltWithPlayers() {
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(300, 0));
        MediaPlayerManager music = new MediaPlayerManager(true);
        music.playUrl("http://127.0.0.1/music.mp3");
        TestEnv.idleUntil(() -> music.state == 3, 5000);
        music.releasePlayers();
    }

    // a sound after the players were released plays on new ones
    @Test
    public void soundPlaysAfterThePlayersWereReleased() {
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(300, 0));
        MediaPlayerManager sounds = new MediaPlayerManager(true);
        sounds.releasePlayers();
        sounds.playRawResource(RuntimeEnvironment.getApplication(), R.raw.right);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, sounds.state);
    }

    // a one-shot sound on the primary player leaves the secondary's loop repeating
    @Test
    public void loopKeepsRepeatingAfterASound() {
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(300, 0));
        Context context = RuntimeEnvironment.getApplication();
        MediaPlayerManager sounds = new MediaPlayerManager(true);
        sounds.playRawResourceLooping(context, R.raw.boom_bg);
        sounds.playRawResource(context, R.raw.right);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(sounds.secondaryPlayer.isPlaying());
        assertFalse(sounds.primaryPlayer.isPlaying());
    }
}
