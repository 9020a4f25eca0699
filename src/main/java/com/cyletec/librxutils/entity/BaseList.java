package com.cyletec.librxutils.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A reply whose payload is a list: code, message and the items in data. Only code "200" counts
 * as success.
 */
public class BaseList<T> implements Serializable {
    private String code;
    private String message;
    private List<T> data;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<T> getData() {
        return data;
    }

    public boolean isSuccess() {
        return "200".equals(code);
    }
}
