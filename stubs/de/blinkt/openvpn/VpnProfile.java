package de.blinkt.openvpn;

/**
 * Stand-in for the VPN engine's profile: the fields the app sets before it connects.
 */
public class VpnProfile {
    /** name */
    public String p;
    /** block IPv4 */
    public boolean M;
    /** block IPv6 */
    public boolean L;
    public boolean p0;
    public boolean Y;
}
