/*
 * Sends GET requests with the map as the query string and decodes the reply by HttpClient2's
 * rules, which include its server setting for both relative and absolute addresses.
 */
package cn.lannenia.common.network.api;

import cn.lannenia.common.http.network.HttpClient2;

import java.util.HashMap;

import rx.Observable;

/**
 * Plain GET requests with the map as the query string and no common parameters (e.g. outside
 * services such as the WeChat token endpoint); goes through HttpClient2's server setting.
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

    public <T> Observable<T> request(String url, HashMap<String, ?> params, Class<T> clazz) {
        // The request runs only when the returned Observable is subscribed.
        return HttpClient2.getInstance().get(url, params, clazz);
    }
}
