/*
 * Plays background audio from a URL or from raw resources on a pair of MediaPlayer objects. For
 * URL playback, message 101 goes to a HandlerThread, which creates any missing players and
 * prepares both on the same URL. File playback instead prepares a single player directly on the
 * caller's thread. Every player reports to this object, and onPrepared starts whichever player has
 * finished preparing, so playback always starts asynchronously. onCompletion replays the stored
 * URL or raw resource unless pause has set the shared state. After releasePlayers tears everything
 * down, the next play call rebuilds the players and, for URLs, the thread.
 */
package app.core;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.liquid.box.BaseApplication;

import java.util.Timer;

/**
 * Manages two MediaPlayer instances that share one set of listeners, so prepare, completion and
 * buffering callbacks from either player arrive in the same methods. state is shared by both
 * players; looping is the primary player's and secondaryLooping the secondary player's.
 */
public class MediaPlayerManager implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
    private static MediaPlayerManager sMainInstance;
    private static MediaPlayerManager sInstance;
    private static MediaPlayerManager sSecondaryInstance;
    /**
     * A zero-length array used only as the lock object for the two lazy getters.
     */
    private static final byte[] sLock = new byte[0];
    public MediaPlayer primaryPlayer;
    public MediaPlayer secondaryPlayer;
    /**
     * The last URL accepted by playUrl. playPendingUrl reads it on the play thread, and
     * onCompletion replays it.
     */
    private String dataSourceUrl;
    private Timer timer;
    private boolean looping = true;
    private boolean secondaryLooping = true;
    /**
     * playRawResourceLooping stores rawResId and appContext so onCompletion can reopen the same
     * resource on the secondary player.
     */
    private int rawResId;
    /**
     * Read by playFileOnPlayers, then closed and cleared by releasePlayers.
     */
    private AssetFileDescriptor fileDescriptor;
    private Context appContext;
    // 1: initialised, 3: playing, 5: paused, 0 after release
    public int state = 0;
    /**
     * The play thread and its handler are created together, either by the false constructor or by
     * playUrl. releasePlayers drops both together.
     */
    private HandlerThread playThread;
    private Handler playHandler;
    /**
     * Only the false constructor creates mainHandler. releasePlayers clears its pending callbacks
     * when it exists.
     */
    private Handler mainHandler;

    /**
     * When withPlayers is true, both players are built here with the music stream and this object as
     * listener. When it is false, only the main handler and the play thread are set up, and the
     * players are created later by ensurePlayers.
     */
    public MediaPlayerManager(boolean withPlayers) {
        if (withPlayers) {
            try {
                primaryPlayer = new MediaPlayer();
                primaryPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                primaryPlayer.setOnBufferingUpdateListener(this);
                primaryPlayer.setOnPreparedListener(this);
                primaryPlayer.setOnCompletionListener(this);

                secondaryPlayer = new MediaPlayer();
                secondaryPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                secondaryPlayer.setOnBufferingUpdateListener(this);
                secondaryPlayer.setOnPreparedListener(this);
                secondaryPlayer.setOnCompletionListener(this);
                state = 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                mainHandler = new Handler(Looper.getMainLooper());
                startPlayThread();
                initPlayHandler();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        // Both paths reach this line unless thread setup fails and returns. If building the
        // players fails, state is still set to 1 here.
        state = 1;
    }

    /**
     * Double-checked creation under sLock. It is built with true, so this instance has no play
     * thread or playHandler until playUrl starts them.
     */
    public static MediaPlayerManager getMainInstance() {
        if (sMainInstance == null) {
            synchronized (sLock) {
                if (sMainInstance == null) {
                    sMainInstance = new MediaPlayerManager(true);
                }
            }
        }
        return sMainInstance;
    }

    /**
     * A separate instance with its own two players and its own state, created under the same lock
     * as the main instance.
     */
    public static MediaPlayerManager getSecondaryInstance() {
        if (sSecondaryInstance == null) {
            synchronized (sLock) {
                if (sSecondaryInstance == null) {
                    sSecondaryInstance = new MediaPlayerManager(true);
                }
            }
        }
        return sSecondaryInstance;
    }

    /**
     * Must run after startPlayThread, because getLooper needs a started thread. Messages are
     * handled on that thread, so the player work they trigger never runs on the sender's thread.
     */
    private void initPlayHandler() {
        if (playHandler == null) {
            playHandler = new Handler(playThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 101:
                            playPendingUrl();
                            break;
                        case 102:
                            stopPlayers();
                            break;
                        // Releasing from this handler also quits the thread it runs on.
                        case 103:
                            releasePlayers();
                            break;

                        case 105:
                            restartFilePlayback();
                            break;
                    }
                }
            };
        }
    }

    /**
     * Missing players are created first, because stopPlayers or releasePlayers may have set them
     * to null.
     */
    private void restartFilePlayback() {
        ensurePlayers();
        playFileOnPlayers();
    }

    /**
     * Any exception is swallowed, but both references are still nulled afterwards. A later play
     * call then recreates the players through ensurePlayers, and playUrl the play thread.
     */
    public void releasePlayers() {
        // state goes back to 0 only when stop and release both succeed. If either throws, the
        // previous state stays.
        if (primaryPlayer != null) {
            try {
                primaryPlayer.stop();
                primaryPlayer.release();
                state = 0;
                // Both player blocks run this descriptor check. The descriptor is closed by
                // whichever block gets there first and skipped by the other.
                if (fileDescriptor != null) {
                    fileDescriptor.close();
                    fileDescriptor = null;
                }
            } catch (Exception e) {

            }
        }
        primaryPlayer = null;

        if (secondaryPlayer != null) {
            try {
                secondaryPlayer.stop();
                secondaryPlayer.release();
                state = 0;
                if (fileDescriptor != null) {
                    fileDescriptor.close();
                    fileDescriptor = null;
                }
            } catch (Exception e) {
            }
        }
        secondaryPlayer = null;
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (playThread != null) {
            // quitSafely lets messages that are already due finish before the looper stops.
            // Clearing playHandler makes initPlayHandler build a new one on the next playUrl.
            playThread.quitSafely();
            playThread = null;
            playHandler = null;
        }
    }

    /**
     * Listeners are detached before stop so that a pending prepareAsync cannot start audio again
     * afterwards. The players are then released and dropped.
     */
    private void stopPlayers() {
        if (primaryPlayer != null) {
            primaryPlayer.setOnPreparedListener(null);
            primaryPlayer.setOnCompletionListener(null);
            try {
                primaryPlayer.stop();
            } catch (IllegalStateException ignored) {
            }
            // release still runs when stop threw because the player was not in a stoppable state.
            primaryPlayer.release();
        }
        primaryPlayer = null;
        if (secondaryPlayer != null) {
            secondaryPlayer.setOnPreparedListener(null);
            secondaryPlayer.setOnCompletionListener(null);
            try {
                secondaryPlayer.stop();
            } catch (IllegalStateException ignored) {
            }
            secondaryPlayer.release();
        }
        secondaryPlayer = null;
    }

    private void playPendingUrl() {
        ensurePlayers();
        prepareUrl(dataSourceUrl);
    }

    /**
     * Each player has its own try, so a failure on the primary does not keep the secondary from
     * preparing. Both players are pointed at the same URL, and each starts separately in
     * onPrepared.
     */
    private void prepareUrl(String url) {
        try {
            primaryPlayer.stop();
            primaryPlayer.reset();
            primaryPlayer.setDataSource(url);
            // ensurePlayers sets no stream type, so it is set here before each prepare.
            primaryPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            primaryPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            secondaryPlayer.stop();
            secondaryPlayer.reset();
            secondaryPlayer.setDataSource(url);
            secondaryPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            secondaryPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void playFileOnPlayers() {
        try {
            Logger.log("mediaPlayer", "playFileMusic:" + (fileDescriptor == null));
            // This return leaves the whole method, so the secondary player is skipped too when no
            // descriptor is stored.
            if (fileDescriptor == null) return;
            primaryPlayer.stop();
            primaryPlayer.reset();
            primaryPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
            primaryPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Logger.log("mediaPlayer", "playFileMusic:" + (fileDescriptor == null));
            if (fileDescriptor == null) return;
            secondaryPlayer.stop();
            secondaryPlayer.reset();
            secondaryPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
            secondaryPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates only the players that are missing, with this object as every listener. Players that
     * already exist are left as they are.
     */
    private void ensurePlayers() {
        if (primaryPlayer == null) {
            primaryPlayer = new MediaPlayer();
            primaryPlayer.setOnBufferingUpdateListener(this);
            primaryPlayer.setOnPreparedListener(this);
            primaryPlayer.setOnCompletionListener(this);
        }
        if (secondaryPlayer == null) {
            secondaryPlayer = new MediaPlayer();
            secondaryPlayer.setOnBufferingUpdateListener(this);
            secondaryPlayer.setOnPreparedListener(this);
            secondaryPlayer.setOnCompletionListener(this);
        }
    }

    private void startPlayThread() {
        if (playThread == null) {
            playThread = new HandlerThread("playHandlerThread");
            playThread.start();
        }
    }

    /**
     * Each call sets looping back to true. The empty-URL and no-network checks return before the
     * stored URL is replaced, so a rejected call keeps the previous URL for replays.
     */
    public void playUrl(final String url) {
        try {
            Logger.log("mediaPlayer", "playUrl");
            this.looping = true;
            if (TextUtils.isEmpty(url) || !NetworkUtils.isNetworkAvailable(BaseApplication.getContext())) return;
            this.dataSourceUrl = url;
            startPlayThread();
            initPlayHandler();
            // Even with zero delay, the work is queued to the play thread, so prepareUrl runs
            // there and not on the caller's thread.
            playHandler.sendEmptyMessageDelayed(101, 0);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Prepares only the primary player, on the caller's thread, and stores isLooper as that
     * player's replay flag.
     */
    public void playFileOnPrimary(AssetFileDescriptor fileDescriptor, boolean isLooper) {
        try {
            Logger.log("mediaPlayer", "playUrl file isLooper " + isLooper);
            if (fileDescriptor == null) return;
            this.looping = isLooper;
            ensurePlayers();
            // Calls reset without a stop first, which MediaPlayer allows in any state.
            primaryPlayer.reset();
            primaryPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
            primaryPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void playFileOnSecondary(AssetFileDescriptor fileDescriptor, boolean isLooper) {
        try {
            Logger.log("mediaPlayer", "playUrl file isLooper " + isLooper);
            if (fileDescriptor == null) return;
            this.secondaryLooping = isLooper;
            ensurePlayers();
            secondaryPlayer.reset();
            secondaryPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
            secondaryPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Pauses only the secondary player but sets the shared state to 5. That also stops
     * onCompletion from replaying the primary. When there is no secondary player, state is left
     * unchanged.
     */
    public void pause() {
        Logger.log("mediaPlayer", "playUrl pause");
        try {
            if (secondaryPlayer == null) return;
            state = 5;
            secondaryPlayer.pause();
        } catch (Exception e) {

        }

    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        try {
            // Runs for either player, so whichever one finished preparing starts at once. Players
            // are started only here.
            mp.start();
            state = 3;
        } catch (Exception e) {

        }
        Log.d("mediaPlayer", "onPrepared");
    }

    @Override
    public void onCompletion(MediaPlayer mp) { // 循环播放必须有
        Log.d("mediaPlayer", "onCompletion:" + state + "" + "isLooper=" + looping);
        try {
            // States 5 and 6 suppress replay. Only the player that completed replays, by its own
            // looping flag.
            if (state == 5
                    || state == 6) return;
            // A finished primary replays through playUrl, which prepares both players again from
            // the stored URL, not just the primary.
            if (mp == this.primaryPlayer && looping) {
                playUrl(dataSourceUrl);
            }
            if (mp == this.secondaryPlayer && secondaryLooping) {
                playRawResourceLooping(appContext, rawResId);
            }
        } catch (Exception e) {

        }

    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        Log.d("mediaPlayer", percent + " buffer");
    }


    /**
     * Plays a raw resource once on the primary player. Closing the descriptor right after the call
     * is allowed, because MediaPlayer no longer needs it once setDataSource returns.
     */
    public void playRawResource(Context context, int rawResId) {
        try {
            AssetFileDescriptor afd = context.getResources().openRawResourceFd(rawResId);
            try {
                playFileOnPrimary(afd, false);
                afd.close();
            } catch (java.io.IOException e) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like playRawResource, but on the secondary player with looping on. The stored context
     * and id let onCompletion reopen the resource for each loop.
     */
    public void playRawResourceLooping(Context context, int rawResId) {
        this.appContext = context;
        this.rawResId = rawResId;
        try {
            AssetFileDescriptor afd = context.getResources().openRawResourceFd(rawResId);
            try {
                playFileOnSecondary(afd, true);
                afd.close();
            } catch (java.io.IOException e) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
