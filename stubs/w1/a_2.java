package w1;

/**
 * Stand-in for the networking library's request error.
 */
public class a_2 extends Exception {

    private final int code;

    public a_2(int code, String detail) {
        super(detail);
        this.code = code;
    }

    /** The HTTP status, 0 when no answer came. */
    public int a() {
        return code;
    }

    /** What went wrong. */
    public String b() {
        return getMessage();
    }
}
