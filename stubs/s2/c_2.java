package s2;

/**
 * Stand-in for the ad service's ad listener.
 */
public interface c_2 {
    /** failed to load */
    void n(m_2 error);
}
