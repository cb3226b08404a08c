package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's ad request.
 */
public class AdRequest {

    /** The request builder. */
    public static class Builder {
        /**
         * The SDK builder takes options; this takes none.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
