package c3;

import s2.m_2;

/**
 * Stand-in for the ad service's interstitial load callback.
 */
public interface b_2 {
    /** failed to load */
    void a(m_2 error);

    /** loaded */
    void b(a_2 ad);
}
