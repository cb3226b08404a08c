package e2;

/**
 * Stand-in for the native template's style.
 */
public class a_2 {

    /** The style builder. */
    public static class a_3 {
        public a_2 a() {
            return new a_2();
        }
    }
}
