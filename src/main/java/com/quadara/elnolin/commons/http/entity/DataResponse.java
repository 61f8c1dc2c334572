/*
 * Adds a typed payload to the shared status code; data stays null until setData is called.
 */
package com.quadara.elnolin.commons.http.entity;

/**
 * A server reply that carries data: {"code":0,"data":...}.
 */
public class DataResponse<T> extends StatusResponse {
    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
