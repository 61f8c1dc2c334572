/*
 * Holds only the result code. A fresh instance reads 0, which counts as success, until setCode
 * runs.
 */
package com.quadara.elnolin.commons.http.entity;

/**
 * The part every server reply shares: 0 for success, else one of ElnolinEventCode's codes.
 */
public class StatusResponse {
    private int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
