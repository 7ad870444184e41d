/*
 * Part of the stand-in for the ad service (not served by any registry here; this class has no
 * counterpart in the real SDK): what the stand-in interstitial and app-open ads share. An ad can
 * be shown once. show(activity) puts a plain full-screen "Ad" dialog over the activity and reports
 * onAdShowedFullScreenContent at once; closing the dialog and onAdDismissedFullScreenContent are
 * posted to the main looper, the way a user closes a real ad after the caller's own code following
 * show() has run.
 */
package com.google.android.gms.ads;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;
import android.os.Handler;
import android.os.Looper;

public abstract class StandInFullScreenAd {

    private FullScreenContentCallback fullScreenContentCallback;
    private boolean shown = false;

    public void setFullScreenContentCallback(FullScreenContentCallback fullScreenContentCallback) {
        this.fullScreenContentCallback = fullScreenContentCallback;
    }

    public void show(final Activity activity) {
        final FullScreenContentCallback callback = fullScreenContentCallback;
        if (shown || activity == null) {
            if (callback != null) {
                callback.onAdFailedToShowFullScreenContent(new AdError());
            }
            return;
        }
        shown = true;
        final Dialog screen = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView label = new TextView(activity);
        label.setText("Ad");
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        screen.setContentView(label);
        screen.show();
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
        }
        // Dismissal needs no tap here: it runs on the next main-looper turn, whereas a real ad
        // stays up until the user closes it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // a finished activity has taken its windows with it
                if (!activity.isDestroyed()) {
                    screen.dismiss();
                }
                if (callback != null) {
                    callback.onAdDismissedFullScreenContent();
                }
            }
        });
    }
}
