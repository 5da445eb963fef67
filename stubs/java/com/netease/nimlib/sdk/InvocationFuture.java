/*
 * Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry here serves:
 * the pending answer of a request.
 */
package com.netease.nimlib.sdk;

public interface InvocationFuture<T> {
    /** The callback is called once, on the main thread, when the answer is known. */
    void setCallback(RequestCallback<T> callback);
}
