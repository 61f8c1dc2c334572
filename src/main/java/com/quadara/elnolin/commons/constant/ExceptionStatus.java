/*
 * Pairs each account error with the fixed numeric code that getCode returns; USER_NOT_FOUND is the
 * only entry.
 */
package com.quadara.elnolin.commons.constant;

/**
 * Server-side account exceptions, with the codes the backend answers for them.
 */
public enum ExceptionStatus {
    USER_NOT_FOUND(1101);

    private final int code;

    ExceptionStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
