/*
 * Stand-in for the ad service's NativeAdOptions (not served by any registry here): the stand-in's
 * native ads have no video, so the options are built and not kept.
 */
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.VideoOptions;

public final class NativeAdOptions {

    public static final class Builder {

        public Builder setVideoOptions(VideoOptions videoOptions) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
