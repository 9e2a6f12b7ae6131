/*
 * Loops a muted video on the live wallpaper surface, taken from AppConfig.playingUrl at the moment
 * the surface is created. onSurfaceCreated builds a MediaPlayer and prepares it asynchronously,
 * and the player starts on preparation only if the wallpaper is visible. After that,
 * onVisibilityChanged starts or pauses it, and both surface destruction and engine destruction
 * release it. The mediaPlayer field is the state these callbacks share: it is null before a
 * surface exists, when there is no URL, after a setup failure and after release.
 * onVisibilityChanged and release check it before use.
 */
package com.callevex.video.service;

import android.media.MediaPlayer;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import app.core.AppConfig;
import app.core.Logger;

/**
 * The live wallpaper: loops the video that was playing on the answer page (AppConfig.playingUrl),
 * muted, while the wallpaper is visible.
 */
public class VideoWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new VideoEngine();
    }

    class VideoEngine extends Engine {
        private MediaPlayer mediaPlayer;

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            // The URL is read only here, so a later change of AppConfig.playingUrl takes effect on
            // a new surface. A null URL or the string "0" leaves mediaPlayer null, and then the
            // other callbacks do nothing.
            String url = AppConfig.playingUrl;
            if (url == null || url.equals("0")) {
                return;
            }
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setSurface(holder.getSurface());
                mediaPlayer.setDataSource(url);
                mediaPlayer.setLooping(true);
                // Setting both channel volumes to 0 mutes the wallpaper.
                mediaPlayer.setVolume(0f, 0f);
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // Preparation can finish while the wallpaper is hidden. The player then
                        // stays prepared but idle until onVisibilityChanged(true) starts it.
                        if (isVisible()) {
                            mp.start();
                        }
                    }
                });
                // prepareAsync returns at once. A visibility change before preparation ends can
                // raise the IllegalStateException that onVisibilityChanged catches.
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                Logger.log("VideoWallpaperService", "play error:" + e.getMessage());
                // A failure anywhere in setup releases the half-built player, so the field is null
                // again.
                release();
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            if (mediaPlayer == null) {
                return;
            }
            try {
                if (visible) {
                    mediaPlayer.start();
                } else if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            } catch (IllegalStateException e) {
                Logger.log("VideoWallpaperService", "not prepared yet");
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            release();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            release();
        }

        /**
         * Nulling the field after release means the second call (surface destroyed, then engine
         * destroyed) releases nothing. It also makes onVisibilityChanged ignore this engine.
         */
        private void release() {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }
}
