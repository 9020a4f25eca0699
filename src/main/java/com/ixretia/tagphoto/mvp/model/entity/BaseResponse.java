/*
 * Wraps a server reply as data, a code string and a message. The two static helpers turn an
 * Observable of wrapped replies into an Observable of the bare data. A reply that is not
 * successful becomes an ApiException error in the stream.
 */
package com.ixretia.tagphoto.mvp.model.entity;

import com.cyletec.librxutils.exception.ApiException;

import io.reactivex.Observable;

import java.io.Serializable;

public class BaseResponse<T> implements Serializable {
    private T data;
    private String code;
    private String message;

    /**
     * On failure, throws with a fixed local message and ignores the server's message, unlike
     * dataMsg.
     */
    public static <T> Observable<T> data(Observable<BaseResponse<T>> observable) {
        return observable.map(baseResponse -> {
            if (!baseResponse.isSuccess()) {
                throw new ApiException("网络异常");
            } else {
                return baseResponse.getData();
            }
        });
    }

    /**
     * On failure, throws with the server's own message.
     */
    public static <T> Observable<T> dataMsg(Observable<BaseResponse<T>> observable) {
        return observable.map(baseResponse -> {
            if (!baseResponse.isSuccess()) {
                throw new ApiException(baseResponse.getMessage());
            } else {
                return baseResponse.getData();
            }
        });
    }

    public T getData() {
        return data;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Only the code "200" counts as success, compared ignoring case. A null code gives false.
     */
    public boolean isSuccess() {
        return "200".equalsIgnoreCase(code);
    }
}
