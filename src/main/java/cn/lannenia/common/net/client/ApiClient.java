/*
 * Sends a POST through HttpClient2 and reports the result to a RequestCallback on the main thread.
 * The callback's type argument serves as the decode type, so a List<Foo> callback receives a
 * decoded list. Every failure is converted into an ApiError with the same code and message before
 * it reaches the callback.
 */
package cn.lannenia.common.net.client;

import cn.lannenia.common.http.network.HttpClient2;
import cn.lannenia.common.net.callback.RequestCallback;
import cn.lannenia.common.net.error.ApiError;
import cn.lannenia.common.network.exception.ApiException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Callback-style requests through HttpClient2 (same server setting). The result type is the
 * callback's type argument; the callback runs on the main thread.
 */
public class ApiClient {

    private static ApiClient instance;

    private ApiClient() {
    }

    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    public <T> void post(String path, HashMap<String, Object> params, final RequestCallback<T> callback) {
        // The type comes from the callback's direct superclass, so it must be an anonymous or
        // named subclass with a concrete type argument. A raw subclass throws ClassCastException
        // here, before any request is sent.
        Type type = ((ParameterizedType) callback.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        // The map is sent as a form body because the method is not "GET".
        HttpClient2.getInstance().<T>execute("POST", path, params, type)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<T>() {
                    @Override
                    public void onStart() {
                        callback.onStart();
                    }

                    @Override
                    public void onNext(T t) {
                        callback.onSuccess(t);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ApiException error = ApiException.from(e);
                        callback.onError(new ApiError(error.getCode(), error.getMessage()));
                        // Rx calls either onError or onCompleted, never both, so onFinish is also
                        // called here to end the error path.
                        callback.onFinish();
                    }

                    @Override
                    public void onCompleted() {
                        callback.onFinish();
                    }
                });
    }
}
