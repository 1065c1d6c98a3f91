/*
 * Plays sound effects through one SoundPool of at most five streams. preloadEffect loads a path
 * once and caches its sound id. playEffect plays that sound and records the returned stream id
 * under the path, so the all-stream pause, resume, volume and stop calls can walk every recorded
 * stream. Stream ids leave the lists only through stopEffect, stopAllEffects, unloadEffect and
 * end, so streams that finish on their own stay listed.
 */
package com.engine;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Sound effects on a SoundPool. A path starting with "/" is a file, any other path an asset.
 * The sound id of each loaded path and the stream ids played from it are kept per path.
 */
public class EngineSound {
    private static final String TAG = "EngineSound";
    private final Context context;
    private final SoundPool soundPool = new SoundPool.Builder().setMaxStreams(5).build();
    /**
     * Path to loaded sound id; holds only successful loads.
     */
    private final HashMap<String, Integer> soundIds = new HashMap<String, Integer>();
    /**
     * Path to the stream ids played from it, in play order.
     */
    private final HashMap<String, ArrayList<Integer>> streamIds = new HashMap<String, ArrayList<Integer>>();
    private float volume = 1.0f;

    public EngineSound(Context context) {
        this.context = context;
    }

    /**
     * Returns the sound id of the path, loading it the first time; 0 (logged) when it can't load.
     */
    public int preloadEffect(String path) {
        Integer soundId = soundIds.get(path);
        if (soundId == null) {
            soundId = load(path);
            // A failed load returns 0 and is not cached, so the next call for the path tries to
            // load it again.
            if (soundId != 0) {
                soundIds.put(path, soundId);
            }
        }
        return soundId;
    }

    /**
     * Returns the stream id, or 0 when the path could not be loaded.
     */
    public int playEffect(String path, boolean isLoop) {
        int soundId = preloadEffect(path);
        if (soundId == 0) {
            return 0;
        }
        // Priority 1 and rate 1.0. Loop -1 repeats until stopped and 0 plays once. The current
        // effects volume is applied to both channels.
        int streamId = soundPool.play(soundId, volume, volume, 1, isLoop ? -1 : 0, 1.0f);
        // SoundPool returns 0 when it could not play, and such ids are not recorded.
        if (streamId != 0) {
            ArrayList<Integer> streams = streamIds.get(path);
            if (streams == null) {
                streams = new ArrayList<Integer>();
                streamIds.put(path, streams);
            }
            streams.add(streamId);
        }
        return streamId;
    }

    public void stopEffect(int streamId) {
        soundPool.stop(streamId);
        // The caller gives no path, so the id is removed from every path's list. Integer.valueOf
        // makes remove drop the matching element instead of treating the id as an index.
        for (ArrayList<Integer> streams : streamIds.values()) {
            streams.remove(Integer.valueOf(streamId));
        }
    }

    public void stopAllEffects() {
        for (ArrayList<Integer> streams : streamIds.values()) {
            for (int streamId : streams) {
                soundPool.stop(streamId);
            }
        }
        // Only the stream lists are forgotten; sound ids stay loaded, so later plays need no
        // reload.
        streamIds.clear();
    }

    public void setEffectRate(int streamId, float rate) {
        soundPool.setRate(streamId, rate);
    }

    public void pauseEffect(int streamId) {
        soundPool.pause(streamId);
    }

    public void resumeEffect(int streamId) {
        soundPool.resume(streamId);
    }

    public void pauseAllEffects() {
        for (ArrayList<Integer> streams : streamIds.values()) {
            for (int streamId : streams) {
                soundPool.pause(streamId);
            }
        }
    }

    public void resumeAllEffects() {
        for (ArrayList<Integer> streams : streamIds.values()) {
            for (int streamId : streams) {
                soundPool.resume(streamId);
            }
        }
    }

    public float getEffectsVolume() {
        return volume;
    }

    public void setEffectsVolume(float volume) {
        this.volume = volume;
        // New streams get this volume in playEffect; streams already recorded are updated here.
        for (ArrayList<Integer> streams : streamIds.values()) {
            for (int streamId : streams) {
                soundPool.setVolume(streamId, volume, volume);
            }
        }
    }

    public void unloadEffect(String path) {
        // The path's streams are stopped before its sound is unloaded.
        ArrayList<Integer> streams = streamIds.remove(path);
        if (streams != null) {
            for (int streamId : streams) {
                soundPool.stop(streamId);
            }
        }
        Integer soundId = soundIds.remove(path);
        if (soundId != null) {
            soundPool.unload(soundId);
        }
    }

    public void end() {
        // The pool is released and never rebuilt, so end is final for this object; the maps are
        // cleared of the now meaningless ids.
        soundPool.release();
        soundIds.clear();
        streamIds.clear();
    }

    private int load(String path) {
        try {
            if (path.startsWith("/")) {
                // A file path loads directly. An asset goes through a descriptor, which is closed
                // once the pool has loaded from it.
                return soundPool.load(path, 1);
            }
            AssetFileDescriptor fd = context.getAssets().openFd(path);
            int soundId = soundPool.load(fd, 1);
            fd.close();
            return soundId;
        } catch (IOException e) {
            // Only IOException is caught; the 0 return tells preloadEffect the load failed.
            Log.e(TAG, "can't load " + path, e);
            return 0;
        }
    }
}
