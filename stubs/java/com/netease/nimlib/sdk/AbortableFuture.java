/*
 * Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry here serves:
 * a pending answer that can be dropped before it arrives.
 */
package com.netease.nimlib.sdk;

public interface AbortableFuture<T> extends InvocationFuture<T> {
    /** Drops the answer; returns false if it was already given. */
    boolean abort();
}
