package com.engine;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * Background music on one MediaPlayer. A path starting with "/" is a file, any other path an
 * asset. The player of the current path is kept, so playing that path again reuses it.
 */
public class EngineMusic {
    private static final String TAG = "EngineMusic";
    private final Context context;
    private MediaPlayer player;
    private String currentPath;
    private float volume = 1.0f;
    private boolean paused;

    public EngineMusic(Context context) {
        this.context = context;
    }

    public void preloadBackgroundMusic(String path) {
        // The same path keeps the current player. A new path releases the old player first, even
        // if the new one then fails.
        if (!path.equals(currentPath)) {
            end();
            player = createPlayer(path);
            if (player != null) {
                // On failure, player and currentPath stay null, so the next call tries the path
                // again.
                currentPath = path;
            }
        }
    }

    /**
     * A path that can't be played leaves nothing playing, because the earlier player is already
     * released.
     */
    public void playBackgroundMusic(String path, boolean isLoop) {
        preloadBackgroundMusic(path);
        if (player != null) {
            player.setLooping(isLoop);
            // This restarts from the beginning even when the player was already playing.
            player.seekTo(0);
            player.start();
            paused = false;
        }
    }

    /**
     * Pauses and goes back to the start, so the player stays prepared for the next play.
     */
    public void stopBackgroundMusic() {
        if (player != null) {
            if (player.isPlaying()) {
                player.pause();
            }
            player.seekTo(0);
        }
        // Clearing paused means a later resumeBackgroundMusic does nothing after a stop.
        paused = false;
    }

    public void pauseBackgroundMusic() {
        if (player != null && player.isPlaying()) {
            player.pause();
            paused = true;
        }
    }

    public void resumeBackgroundMusic() {
        // Only a pause made by pauseBackgroundMusic is resumed.
        if (player != null && paused) {
            player.start();
            paused = false;
        }
    }

    public void rewindBackgroundMusic() {
        if (player != null) {
            player.seekTo(0);
            player.start();
            paused = false;
        }
    }

    public boolean isBackgroundMusicPlaying() {
        return player != null && player.isPlaying();
    }

    public float getBackgroundVolume() {
        return volume;
    }

    public void setBackgroundVolume(float volume) {
        this.volume = volume;
        if (player != null) {
            player.setVolume(volume, volume);
        }
    }

    public void end() {
        if (player != null) {
            player.release();
        }
        player = null;
        currentPath = null;
        paused = false;
    }

    /**
     * Returns a prepared player, or null (logged) when the path can't be played.
     */
    private MediaPlayer createPlayer(String path) {
        MediaPlayer mp = new MediaPlayer();
        try {
            if (path.startsWith("/")) {
                mp.setDataSource(path);
            } else {
                AssetFileDescriptor fd = context.getAssets().openFd(path);
                mp.setDataSource(fd);
                fd.close();
            }
            mp.prepare();
            // Applying the current volume at creation carries the level set earlier over to a new
            // path.
            mp.setVolume(volume, volume);
            return mp;
        } catch (Exception e) {
            Log.e(TAG, "can't play " + path, e);
            // A failed player is released here, so only prepared players are ever kept.
            mp.release();
            return null;
        }
    }
}
