/*
 * Error numbers with fixed messages; AdRequestInvoker uses ERROR_2000, and the tests expect 2001
 * and 3000 as load-failure codes.
 */
package com.miui.zeus.mimo.sdk.utils.error;

public enum ErrorCode {
    ERROR_2000(2000, "request failed"),
    ERROR_2001(2001, "no ad"),
    ERROR_3000(3000, "resource download failed"),
    ERROR_3001(3001, "ad view not created");

    public final int code;
    public final String message;

    ErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
