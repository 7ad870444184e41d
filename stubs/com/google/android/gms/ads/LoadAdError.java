/*
 * Stand-in for the ad service's LoadAdError (not served by any registry here): the type of a load
 * callback's error. The stand-in ad server refuses no request, so none is ever handed out.
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
