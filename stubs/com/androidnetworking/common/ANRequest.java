package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for the networking library's request: a form POST sent with OkHttp, its answer handed
 * to the listener on the main thread.
 */
public class ANRequest {

    private final OkHttpClient client;
    private final String url;
    private final FormBody form;
    private final Priority priority;

    private ANRequest(OkHttpClient client, String url, FormBody form, Priority priority) {
        this.client = client;
        this.url = url;
        this.form = form;
        this.priority = priority;
    }

    /** Sends the request; the listener gets a 2xx body or the error. */
    public void getAsString(StringRequestListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        if (url == null) {
            main.post(() -> listener.onError(new ANError(0, "no API address: set the system property xd.api")));
            return;
        }
        // Priority is only an OkHttp tag here; the library orders its request queue by it.
        Request request = new Request.Builder().url(url).tag(priority).post(form).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> listener.onError(new ANError(0, e.toString())));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                int code = response.code();
                main.post(() -> {
                    if (code / 100 == 2) listener.onResponse(body);
                    else listener.onError(new ANError(code, body));
                });
            }
        });
    }

    /** The POST builder. */
    public static class PostRequestBuilder {
        private final OkHttpClient client;
        private final String url;
        private final FormBody.Builder form = new FormBody.Builder();
        private Priority priority = Priority.LOW;

        public PostRequestBuilder(String url, OkHttpClient client) {
            this.client = client;
            // A URL OkHttp cannot parse is replaced by the xd.api property, a rewrite the library
            // never makes.
            this.url = HttpUrl.parse(url) != null ? url : System.getProperty("xd.api");
        }

        /** Adds a form field. */
        public PostRequestBuilder addBodyParameter(String key, String value) {
            form.add(key, value);
            return this;
        }

        public PostRequestBuilder setPriority(Priority priority) {
            this.priority = priority;
            return this;
        }

        public ANRequest build() {
            return new ANRequest(client, url, form.build(), priority);
        }
    }
}
