package s1;

import android.content.Context;

import okhttp3.OkHttpClient;

/**
 * Stand-in for a form-POST networking library; the requests go through OkHttp. A URL that is not
 * absolute goes to the address in the system property xd.api, the stand-in API server on this
 * machine; without it the request fails.
 */
public class a_2 {

    static OkHttpClient client = new OkHttpClient();

    /** Initializes the library with its HTTP client. */
    public static void a(Context context, OkHttpClient httpClient) {
        client = httpClient;
    }

    /** A POST request builder for url. */
    public static b_2.a_2 b(String url) {
        return new b_2.a_2(url);
    }
}
