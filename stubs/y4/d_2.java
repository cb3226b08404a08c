package y4;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

/**
 * Stand-in for the app store's task: it has its result already and never fails.
 */
public class d_2 {

    private final a_2 result;

    d_2(a_2 result) {
        this.result = result;
    }

    /** The success listener, called on the main thread. */
    public d_2 f(Consumer<a_2> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.accept(result));
        return this;
    }

    /** The failure listener. */
    public d_2 d(Consumer<Exception> listener) {
        return this;
    }
}
