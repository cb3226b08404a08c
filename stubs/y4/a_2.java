package y4;

/**
 * Stand-in for the app store's update info.
 */
public class a_2 {

    private final int versionCode, availability;
    private final boolean allowed;

    public a_2(int versionCode, int availability, boolean allowed) {
        this.versionCode = versionCode;
        this.availability = availability;
        this.allowed = allowed;
    }

    /** The available version code. */
    public int a() {
        return versionCode;
    }

    /** 1 no update, 2 update available, 3 update in progress. */
    public int d() {
        return availability;
    }

    /** Whether the update type is allowed. */
    public boolean b(int type) {
        return allowed;
    }
}
