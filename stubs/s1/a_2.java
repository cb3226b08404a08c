package s1;

import android.content.Context;

import f7.x_2;

/**
 * Stand-in for a form-POST networking library; the requests go through OkHttp. A URL that is not
 * absolute goes to the address in the system property xd.api, the stand-in API server on this
 * machine; without it the request fails.
 */
public class a_2 {

    static x_2 client = new x_2();

    /** Initializes the library with its HTTP client. */
    public static void a(Context context, x_2 httpClient) {
        client = httpClient;
    }

    /** A POST request builder for url. */
    public static b_2.a_2 b(String url) {
        return new b_2.a_2(url);
    }
}
