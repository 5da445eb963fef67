/*
 * Gives empty defaults to every hook. A failure passes down a chain of three overridable methods,
 * and the first override in that chain stops the passing unless it calls super.
 */
package cn.lannenia.common.network.callback;

import cn.lannenia.common.network.exception.ApiException;

/**
 * HttpCallback with empty hooks, so callers override only what they need. A failure goes to
 * onFail, then onError(ApiException), then onFailure: whichever of them a caller overrides.
 */
public class ResponseCallback<T> extends HttpCallback<T> {

    @Override
    public void onSuccess(T t) {
    }

    @Override
    public void onFail(ApiException e) {
        onError(e);
    }

    /**
     * This overloads Subscriber.onError(Throwable). Only errors already converted to ApiException
     * arrive here.
     */
    public void onError(ApiException e) {
        onFailure(e);
    }

    public void onFailure(ApiException e) {
    }

    @Override
    public void onComplete() {
    }
}
