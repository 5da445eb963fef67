/*
 * Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry here serves:
 * what an AudioRecorder reports, on the main thread.
 */
package com.netease.nimlib.sdk.media.record;

import java.io.File;

public interface IAudioRecordCallback {
    void onRecordReady();

    void onRecordStart(File audioFile, RecordType recordType);

    /** audioLength in ms. */
    void onRecordSuccess(File audioFile, long audioLength, RecordType recordType);

    void onRecordFail();

    void onRecordCancel();

    /** maxTime in seconds; the recorder waits for handleEndRecord. */
    void onRecordReachedMaxTime(int maxTime);
}
