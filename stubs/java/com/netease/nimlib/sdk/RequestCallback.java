/*
 * Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry here serves:
 * the answer to an asynchronous request, given on the main thread.
 */
package com.netease.nimlib.sdk;

public interface RequestCallback<T> {
    void onSuccess(T param);

    void onFailed(int code);

    void onException(Throwable exception);
}
