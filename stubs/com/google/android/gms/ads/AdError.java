package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's error of a full-screen ad that failed to show.
 */
public class AdError {
}
