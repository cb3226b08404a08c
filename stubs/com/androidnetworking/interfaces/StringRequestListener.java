package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

/**
 * Stand-in for the networking library's string answer listener, called on the main thread.
 */
public interface StringRequestListener {

    /** Any failure. */
    void onError(ANError error);

    /** The body of a 2xx answer. */
    void onResponse(String response);
}
