/*
 * Static helpers used from screens: a connectivity test, short toasts, and a blocking two-button
 * dialog whose answer is written to FastSave as two boolean flags. Nothing is written until a
 * button is pressed, so while the dialog is open, readers of the flags still see the old values or
 * FastSave's defaults.
 */
package com.dm.apps.phoneoptimizer.rs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.appizona.yehiahd.fastsave.FastSave;

public class EUGeneralClass {

    public static boolean isOnline(Context context) {
        // A null manager or no active network both give false rather than throwing, so callers can
        // treat false as offline in every case.
        ConnectivityManager connectivity_manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network_info = connectivity_manager == null ? null : connectivity_manager.getActiveNetworkInfo();
        return network_info != null && network_info.isConnected();
    }

    public static void ShowErrorToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void ShowInfoToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Asks an EEA user whether ads may be personalised and stores the answer: ADS_CONSENT_SET,
     * and SHOW_NON_PERSONALIZE_ADS when the user says no.
     */
    public static void DoConsentProcess(Activity activity, Context context) {
        // A dialog shown on a finishing activity can fail because its window is going away, so in
        // that case no dialog appears and no flags are written.
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(context.getString(R.string.lbl_consent_title))
                .setMessage(context.getString(R.string.lbl_consent_message))
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.lbl_consent_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SaveConsent(false);
                    }
                })
                .setNegativeButton(context.getString(R.string.lbl_consent_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SaveConsent(true);
                    }
                })
                .show();
    }

    private static void SaveConsent(boolean non_personalized) {
        FastSave.getInstance().saveBoolean("SHOW_NON_PERSONALIZE_ADS", non_personalized);
        FastSave.getInstance().saveBoolean("ADS_CONSENT_SET", true);
    }
}
