package com.cyletec.librxutils.entity;

/**
 * The object the app posts on EventBus: a code that says what happened, and optional data (for
 * example a file path or an entity) whose type depends on the code.
 */
public class BaseEvent<T> {
    private int code;
    private T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
