/*
 * Returns fixed strings, and ApiServer builds its hourly auth hash and its two tunnel encryption
 * passes from them, so the server and a test can compute the same values.
 */
package com.xd.vpn;

/**
 * Stand-in for the maker's compiled secrets library. Each getter gives a fixed test secret, the hex
 * of its own name, whatever its argument; no real secret is here.
 */
public class Keys {

    public String get4c0a51c7cda8932593d21e274efd1dff(String part) {
        return "4c0a51c7cda8932593d21e274efd1dff";
    }

    public String get0cd0ec5955f325c7587f7bda4554bcd6(String part) {
        return "0cd0ec5955f325c7587f7bda4554bcd6";
    }

    public String get16498eb79686a2dc2c552b15c2c1f7a0(String part) {
        return "16498eb79686a2dc2c552b15c2c1f7a0";
    }

    public String get5c61c34891ec5879f6d658a16cf14e99(String part) {
        return "5c61c34891ec5879f6d658a16cf14e99";
    }

    public String get92a03cf1fe62000e7ec664610003135c(String part) {
        return "92a03cf1fe62000e7ec664610003135c";
    }

    public String getfe85113606297a309881305f512359e7(String part) {
        return "fe85113606297a309881305f512359e7";
    }

    public String get6cf9409a3d91e55057d28a9114b6747a(String part) {
        return "6cf9409a3d91e55057d28a9114b6747a";
    }

    public String getb65b9f0ca59ce4652474c1aa7e0f15ba(String part) {
        return "b65b9f0ca59ce4652474c1aa7e0f15ba";
    }

    public String getc5c3b6f1606c45e7462a4fb4babec5f1(String part) {
        return "c5c3b6f1606c45e7462a4fb4babec5f1";
    }

    public String get4b01a51dee9e3a205824aea188bb4a02(String part) {
        return "4b01a51dee9e3a205824aea188bb4a02";
    }

    public String get6bc7738a0c8132416105ddef25ae2a62(String part) {
        return "6bc7738a0c8132416105ddef25ae2a62";
    }
}
