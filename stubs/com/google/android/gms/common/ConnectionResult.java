/*
 * Stand-in for Google Play services' ConnectionResult: only holds the error code of a failed
 * connection.
 */
package com.google.android.gms.common;

/**
 * The result of a failed connection.
 */
public class ConnectionResult {

    private final int errorCode;

    /**
     * @param errorCode the error code of the failure
     */
    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * @return the error code of the failure
     */
    public int getErrorCode() {
        return errorCode;
    }
}
