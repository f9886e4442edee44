// Stand-in for Google Play services' ConnectionResult: an error code and message.
package com.google.android.gms.common;

/**
 * Unlike the Play services class, this stub has no getErrorCode, isSuccess or resolution methods;
 * the error code shows only in toString.
 */
public class ConnectionResult {
    public static final int SUCCESS = 0;

    private final int errorCode;
    private final String errorMessage;

    public ConnectionResult(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + errorCode + ", errorMessage=" + errorMessage + "}";
    }
}
