package y1;

/**
 * Stand-in for the networking library's string answer listener, called on the main thread.
 */
public interface p_2 {

    /** Any failure. */
    void a(w1.a_2 error);

    /** The body of a 2xx answer. */
    void b(String response);
}
