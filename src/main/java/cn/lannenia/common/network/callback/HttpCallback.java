/*
 * Adapts an Rx Subscriber to four hooks. Every error, whatever its type, reaches onFail as an
 * ApiException, and onComplete runs once, at the end of either path.
 */
package cn.lannenia.common.network.callback;

import cn.lannenia.common.network.exception.ApiException;

import rx.Subscriber;

/**
 * Subscriber of one request: onStart when subscribed, onSuccess with the result, onFail with the
 * error as an ApiException, and onComplete at the end of either path.
 */
public abstract class HttpCallback<T> extends Subscriber<T> {

    @Override
    public void onStart() {
    }

    public abstract void onSuccess(T t);

    public abstract void onFail(ApiException e);

    public abstract void onComplete();

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        onFail(ApiException.from(e));
        // Rx ends a stream with either onError or onCompleted, not both, so onComplete is called
        // here to close the failure path.
        onComplete();
    }

    @Override
    public void onCompleted() {
        onComplete();
    }
}
