/*
 * Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry here serves: the audio
 * player, a device stand-in. There is no speaker or decoder: a file plays for as long as its size
 * gives at BYTES_PER_MS bytes per ms (the rate AudioRecorder writes), reporting prepared, progress
 * and completion through the OnPlayListener on the main thread.
 */
package com.netease.nimlib.sdk.media.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;

public class AudioPlayer {
    /** About 16 kbit/s, the rate of a voice recording. */
    public static final int BYTES_PER_MS = 2;
    private static final long TICK_MS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String path;
    private OnPlayListener listener;
    private boolean playing;
    private long startedAt;
    private long duration;

    /**
     * The context is not kept, since nothing is played through the device's audio.
     */
    public AudioPlayer(Context context) {
    }

    public void setDataSource(String path) {
        this.path = path;
    }

    public void setOnPlayListener(OnPlayListener listener) {
        this.listener = listener;
    }

    public OnPlayListener getOnPlayListener() {
        return listener;
    }

    /** Plays from the start (again, when already playing); the stream type changes nothing here. */
    public void start(int streamType) {
        handler.removeCallbacks(prepare);
        handler.removeCallbacks(tick);
        playing = false;
        handler.post(prepare);
    }

    /** Stops playing and reports onInterrupt. */
    public void stop() {
        handler.removeCallbacks(prepare);
        handler.removeCallbacks(tick);
        if (playing) {
            playing = false;
            if (listener != null) {
                listener.onInterrupt();
            }
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Position in ms. */
    public long getCurrentPosition() {
        return playing ? Math.min(SystemClock.elapsedRealtime() - startedAt, duration) : 0;
    }

    public void seekTo(int position) {
        startedAt = SystemClock.elapsedRealtime() - position;
    }

    private final Runnable prepare = new Runnable() {
        @Override
        public void run() {
            File file = path == null ? null : new File(path);
            if (file == null || !file.isFile()) {
                if (listener != null) {
                    listener.onError("no such file: " + path);
                }
                return;
            }
            duration = Math.max(1, file.length() / BYTES_PER_MS);
            startedAt = SystemClock.elapsedRealtime();
            playing = true;
            if (listener != null) {
                listener.onPrepared();
            }
            handler.post(tick);
        }
    };

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!playing) {
                return;
            }
            long position = SystemClock.elapsedRealtime() - startedAt;
            if (position >= duration) {
                playing = false;
                if (listener != null) {
                    listener.onCompletion();
                }
                return;
            }
            if (listener != null) {
                listener.onPlaying(position);
            }
            handler.postDelayed(tick, Math.min(TICK_MS, duration - position));
        }
    };
}
