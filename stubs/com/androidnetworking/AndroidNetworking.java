package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;

import okhttp3.OkHttpClient;

/**
 * Stand-in for a form-POST networking library; the requests go through OkHttp. A URL that is not
 * absolute goes to the address in the system property xd.api, the stand-in API server on this
 * machine; without it the request fails.
 */
public class AndroidNetworking {

    private static OkHttpClient client = new OkHttpClient();

    /** Initializes the library with its HTTP client. */
    public static void initialize(Context context, OkHttpClient httpClient) {
        client = httpClient;
    }

    /** A POST request builder for url. */
    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url, client);
    }
}
