/*
 * Wraps every request Observable in the same thread and lifecycle handling, then subscribes the
 * caller's observer. Subclasses build the Observable and hand it to request together with their
 * callback.
 */
package cn.lannenia.base.model;

import android.content.Context;

import com.trello.rxlifecycle.LifecycleProvider;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Base of the request classes. {@link #request} runs a request on the io scheduler, delivers it
 * on the main thread and, when a lifecycle provider (activity or fragment) was given, ends it with
 * that provider's lifecycle.
 */
public class BaseModel {

    protected Context context;
    protected LifecycleProvider provider;

    public BaseModel(Context context) {
        this(context, null);
    }

    public BaseModel(Context context, LifecycleProvider provider) {
        this.context = context;
        this.provider = provider;
    }

    /**
     * The observer may be any rx Observer, e.g. an HttpCallback/ResponseCallback.
     */
    @SuppressWarnings("unchecked")
    protected void request(Observable<?> observable, Observer<?> observer) {
        // subscribeOn puts the work on io threads and observeOn moves results to the main thread.
        // Raw types let an Observable and an observer of unknown element types meet, which is why
        // the unchecked warning is suppressed.
        Observable source = observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        if (provider != null) {
            source = source.compose(provider.bindToLifecycle());
        }
        // A Subscriber is passed as one, so its own onStart and unsubscribe take part; any other
        // Observer is wrapped by subscribe.
        if (observer instanceof Subscriber) {
            source.subscribe((Subscriber) observer);
        } else {
            source.subscribe((Observer) observer);
        }
    }
}
