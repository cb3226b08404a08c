package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's load error.
 */
public class LoadAdError {

    private final String message;

    /**
     * The SDK's load error also carries a code.
     */
    public LoadAdError(String message) {
        this.message = message;
    }

    /** The message. */
    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "LoadAdError: " + message;
    }
}
