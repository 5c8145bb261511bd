// Stand-in for the Fast Android Networking library, written for this project from its callers.
package com.androidnetworking.error;

public class ANError extends Exception {
    private int errorCode;

    public ANError(String message) {
        super(message);
    }

    public ANError(Throwable cause) {
        super(cause);
    }

    public ANError(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    /** The HTTP status code, or 0 when no response came. */
    public int getErrorCode() {
        return errorCode;
    }
}
