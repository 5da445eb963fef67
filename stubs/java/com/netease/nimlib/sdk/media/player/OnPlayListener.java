/*
 * Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry here serves:
 * what an AudioPlayer reports, on the main thread.
 */
package com.netease.nimlib.sdk.media.player;

public interface OnPlayListener {
    void onPrepared();

    void onCompletion();

    /** Playing was stopped (stop()). */
    void onInterrupt();

    void onError(String error);

    /** currentPosition in ms. */
    void onPlaying(long currentPosition);
}
