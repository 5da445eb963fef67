/*
 * Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry here serves:
 * an observer that the stand-in calls on the main thread.
 */
package com.netease.nimlib.sdk;

import java.io.Serializable;

public interface Observer<T> extends Serializable {
    void onEvent(T t);
}
