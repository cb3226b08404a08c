package s2;

/**
 * Stand-in for the ad service's load error.
 */
public class m_2 {

    private final String message;

    public m_2(String message) {
        this.message = message;
    }

    /** The message. */
    public String c() {
        return message;
    }

    @Override
    public String toString() {
        return "LoadAdError: " + message;
    }
}
