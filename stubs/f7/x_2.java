package f7;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Stand-in for the HTTP client that the networking library is given: it wraps OkHttp's client.
 */
public class x_2 {

    public final OkHttpClient client;

    public x_2() {
        this(new OkHttpClient());
    }

    private x_2(OkHttpClient client) {
        this.client = client;
    }

    public b_2 t() {
        return new b_2(client.newBuilder());
    }

    public static class b_2 {
        private final OkHttpClient.Builder builder;

        b_2(OkHttpClient.Builder builder) {
            this.builder = builder;
        }

        /** connect timeout */
        public b_2 d(long timeout, TimeUnit unit) {
            builder.connectTimeout(timeout, unit);
            return this;
        }

        /** read timeout */
        public b_2 e(long timeout, TimeUnit unit) {
            builder.readTimeout(timeout, unit);
            return this;
        }

        /** write timeout */
        public b_2 f(long timeout, TimeUnit unit) {
            builder.writeTimeout(timeout, unit);
            return this;
        }

        public x_2 b() {
            return new x_2(builder.build());
        }
    }
}
