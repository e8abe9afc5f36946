/*
 * Generic wrapper for the success, message and data fields of a server reply. It has no setters,
 * so it is filled by reflection, as Gson does in HttpManager.
 */
package com.evdazo.f3.android.corea.entity;

/**
 * 服务器返回的统一格式: {"success":..., "message":..., "data":...}
 * */
public class Response4Java<T> {

    private boolean success;

    private String message;

    private T data;

    public boolean success() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
