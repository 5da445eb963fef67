/*
 * Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry here serves: the audio
 * recorder, a device stand-in. There is no microphone: a recording lasts from startRecord to its end
 * (by the clock) and is written as a file of that length at AudioPlayer.BYTES_PER_MS bytes per ms
 * (silence; no encoder), then reported with its length through the callback.
 */
package com.netease.nimlib.sdk.media.record;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.netease.nimlib.sdk.media.player.AudioPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AudioRecorder {
    private final Context context;
    private final RecordType recordType;
    private final int maxDuration;
    private final IAudioRecordCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private File file;
    private long startedAt;
    private boolean recording;

    private final Runnable maxTimeReached = new Runnable() {
        @Override
        public void run() {
            if (recording) {
                callback.onRecordReachedMaxTime(maxDuration);
            }
        }
    };

    /** maxDuration in seconds. */
    public AudioRecorder(Context context, RecordType recordType, int maxDuration, IAudioRecordCallback callback) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.recordType = recordType;
        this.maxDuration = maxDuration;
        this.callback = callback;
    }

    public void startRecord() {
        if (recording) {
            return;
        }
        callback.onRecordReady();
        File dir = new File(context.getCacheDir(), "nim/audio");
        dir.mkdirs();
        file = new File(dir, System.currentTimeMillis() + recordType.getFileSuffix());
        try {
            file.createNewFile();
        } catch (IOException e) {
            callback.onRecordFail();
            return;
        }
        recording = true;
        startedAt = SystemClock.elapsedRealtime();
        handler.postDelayed(maxTimeReached, maxDuration * 1000L);
        callback.onRecordStart(file, recordType);
    }

    /** Ends the recording: cancel drops it, otherwise it is kept with the time recorded so far. */
    public void completeRecord(boolean cancel) {
        if (!recording) {
            return;
        }
        if (cancel) {
            stop();
            file.delete();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onRecordCancel();
                }
            });
        } else {
            finish(SystemClock.elapsedRealtime() - startedAt);
        }
    }

    /** Ends the recording after onRecordReachedMaxTime; duration in seconds. */
    public void handleEndRecord(boolean success, int duration) {
        if (!recording) {
            return;
        }
        if (success) {
            finish(duration * 1000L);
        } else {
            stop();
            file.delete();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onRecordFail();
                }
            });
        }
    }

    /** Releases the recorder; a recording under way is dropped without a report. */
    public void destroyAudioRecorder() {
        if (recording) {
            stop();
            file.delete();
        }
    }

    private void stop() {
        recording = false;
        handler.removeCallbacks(maxTimeReached);
    }

    private void finish(final long length) {
        stop();
        final File recorded = file;
        boolean written;
        try {
            FileOutputStream out = new FileOutputStream(recorded);
            try {
                // Only zeros are written: a 3000 ms recording gives a 6000-byte file, which
                // AudioPlayer then plays back as 3000 ms; the SDK records and encodes real sound.
                out.write(new byte[(int) (length * AudioPlayer.BYTES_PER_MS)]);
            } finally {
                out.close();
            }
            written = true;
        } catch (IOException e) {
            written = false;
        }
        final boolean success = written;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.onRecordSuccess(recorded, length, recordType);
                } else {
                    callback.onRecordFail();
                }
            }
        });
    }
}
