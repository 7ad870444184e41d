/*
 * Stand-in for the ad service's VideoOptions (not served by any registry here): the stand-in's
 * native ads have no video, so the options are built and not kept.
 */
package com.google.android.gms.ads;

public final class VideoOptions {

    public static final class Builder {

        public Builder setStartMuted(boolean startMuted) {
            // The flag is dropped; the SDK keeps it.
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
