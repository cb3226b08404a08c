package s1;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import y1.p_2;

/**
 * Stand-in for the networking library's request: a form POST sent with OkHttp, its answer handed
 * to the listener on the main thread.
 */
public class b_2 {

    private final String url;
    private final FormBody form;
    private final u1.e_2 priority;

    private b_2(String url, FormBody form, u1.e_2 priority) {
        this.url = url;
        this.form = form;
        this.priority = priority;
    }

    /** Sends the request; the listener gets a 2xx body or the error. */
    public void p(p_2 listener) {
        Handler main = new Handler(Looper.getMainLooper());
        if (url == null) {
            main.post(() -> listener.a(new w1.a_2(0, "no API address: set the system property xd.api")));
            return;
        }
        Request request = new Request.Builder().url(url).tag(priority).post(form).build();
        s1.a_2.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> listener.a(new w1.a_2(0, e.toString())));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                int code = response.code();
                main.post(() -> {
                    if (code / 100 == 2) listener.b(body);
                    else listener.a(new w1.a_2(code, body));
                });
            }
        });
    }

    /** The POST builder. */
    public static class a_2 {
        private final String url;
        private final FormBody.Builder form = new FormBody.Builder();
        private u1.e_2 priority = u1.e_2.LOW;

        a_2(String url) {
            this.url = HttpUrl.parse(url) != null ? url : System.getProperty("xd.api");
        }

        /** Adds a form field. */
        public a_2 s(String key, String value) {
            form.add(key, value);
            return this;
        }

        public a_2 u(u1.e_2 priority) {
            this.priority = priority;
            return this;
        }

        public b_2 t() {
            return new b_2(url, form.build(), priority);
        }
    }
}
