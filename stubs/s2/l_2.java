package s2;

/**
 * Stand-in for the ad service's full-screen ad callback.
 */
public interface l_2 {
    /** dismissed */
    void b();

    /** failed to show */
    void c(a_2 error);

    /** shown */
    void e();
}
