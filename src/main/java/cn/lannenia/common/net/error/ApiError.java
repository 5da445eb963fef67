/*
 * An ApiException subtype handed to RequestCallback.onError, carrying the same code and message.
 */
package cn.lannenia.common.net.error;

import cn.lannenia.common.network.exception.ApiException;

/**
 * The failure handed to a RequestCallback: the same code and desc as ApiException.
 */
public class ApiError extends ApiException {

    public ApiError(int code, String desc) {
        super(code, desc);
    }
}
