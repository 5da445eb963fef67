/*
 * The four hooks ApiClient calls around one request, all on the main thread: onStart, then
 * onSuccess or onError, then onFinish.
 */
package cn.lannenia.common.net.callback;

import cn.lannenia.common.net.error.ApiError;

/**
 * Callback of ApiClient. The result type is read from the subclass's type argument, so it is
 * used as an anonymous subclass: {@code new RequestCallback<List<Foo>>() {...}}.
 */
public abstract class RequestCallback<T> {

    public abstract void onStart();

    public abstract void onError(ApiError e);

    public abstract void onSuccess(T t);

    public abstract void onFinish();
}
