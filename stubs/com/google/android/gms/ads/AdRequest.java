/*
 * Stand-in for the ad service's AdRequest (not served by any registry here): a request that
 * remembers whether the app asked for non-personalized ads (network extras "npa" = "1"), so a
 * placeholder ad can show it.
 */
package com.google.android.gms.ads;

import android.os.Bundle;

public final class AdRequest {

    private final boolean nonPersonalized;

    private AdRequest(boolean nonPersonalized) {
        this.nonPersonalized = nonPersonalized;
    }

    /** The text a placeholder ad shows for this request. */
    String label() {
        return nonPersonalized ? "Ad (non-personalized)" : "Ad";
    }

    public static final class Builder {
        private boolean nonPersonalized;

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            // Ignores the adapter class; each call overwrites the flag, while the SDK keeps every
            // bundle.
            nonPersonalized = "1".equals(extras.getString("npa"));
            return this;
        }

        public AdRequest build() {
            return new AdRequest(nonPersonalized);
        }
    }
}
