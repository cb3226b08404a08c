package com.androidnetworking.error;

/**
 * Stand-in for the networking library's request error.
 */
public class ANError extends Exception {

    private final int code;

    public ANError(int code, String detail) {
        super(detail);
        this.code = code;
    }

    /** The HTTP status, 0 when no answer came. */
    public int getErrorCode() {
        return code;
    }

    /** What went wrong. */
    public String getErrorDetail() {
        return getMessage();
    }
}
