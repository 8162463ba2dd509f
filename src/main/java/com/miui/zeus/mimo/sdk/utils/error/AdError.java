/*
 * Wraps one ErrorCode; the getters unpack its number and message, so ERROR_2000 gives 2000 and
 * "request failed".
 */
package com.miui.zeus.mimo.sdk.utils.error;

public class AdError {
    private final ErrorCode errorCode;

    public AdError(ErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode.code;
    }

    public String getErrorMessage() {
        return errorCode.message;
    }
}
