/*
 * Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry here serves:
 * the pending answer of a request, given once on the main thread after both the answer and the
 * callback are known.
 */
package com.netease.nimlib.standin;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.ResponseCode;

/**
 * Delivers the answer once, on the main thread, after both complete and setCallback have run in
 * either order; it only ever calls onSuccess or onFailed and never onException, unlike the SDK,
 * which reports exceptions through onException.
 */
public class Answer<T> implements AbortableFuture<T> {
    private RequestCallback<T> callback;
    private boolean known;
    private int code;
    private T result;
    private boolean posted;
    private boolean given;
    private boolean aborted;

    public void succeed(T result) {
        complete(ResponseCode.RES_SUCCESS, result);
    }

    public void fail(int code) {
        complete(code, null);
    }

    private synchronized void complete(int code, T result) {
        if (known) {
            return;
        }
        this.known = true;
        this.code = code;
        this.result = result;
        postIfReady();
    }

    @Override
    public synchronized void setCallback(RequestCallback<T> callback) {
        this.callback = callback;
        postIfReady();
    }

    @Override
    public synchronized boolean abort() {
        if (given) {
            return false;
        }
        aborted = true;
        return true;
    }

    private void postIfReady() {
        if (!known || callback == null || posted) {
            return;
        }
        posted = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (Answer.this) {
                    if (aborted) {
                        return;
                    }
                    given = true;
                }
                if (code == ResponseCode.RES_SUCCESS) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailed(code);
                }
            }
        });
    }
}
