/*
 * Stand-in for the ad service's AdError (not served by any registry here): handed to a
 * full-screen ad's callback when the ad cannot be shown.
 */
package com.google.android.gms.ads;

public class AdError {
}
