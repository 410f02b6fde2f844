// Stand-in for the AMap SDK: the error a location fix carries; code 0 means success.
package com.amap.api.services.core;

public class AMapException extends Exception {

    private final int errorCode;

    public AMapException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
