/*
 * Stand-in for the ad service's LoadAdError (not served by any registry here): the error handed
 * to a load callback when the stand-in ad server refuses a request.
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
