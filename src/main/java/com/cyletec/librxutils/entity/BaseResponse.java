package com.cyletec.librxutils.entity;

import java.io.Serializable;

/**
 * The server's reply envelope: code, message and the payload in data. Only code "200" counts as
 * success (a numeric 200 in the JSON reads as "200" too).
 */
public class BaseResponse<T> implements Serializable {
    private String code;
    private String message;
    private T data;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    public boolean isSuccess() {
        return "200".equals(code);
    }
}
