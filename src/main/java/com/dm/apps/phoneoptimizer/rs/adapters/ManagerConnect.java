/*
 * Each getListManager call starts its own background load: doInBackground lists and sorts the
 * apps, and onPostExecute passes them on. Nothing is cached between calls.
 */
package com.dm.apps.phoneoptimizer.rs.adapters;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import java.util.Collections;
import java.util.List;

/**
 * Reads the installed apps off the main thread, sorted by name, and hands them to the listener on
 * the main thread.
 */
public class ManagerConnect {

    public interface OnManagerConnectListener {
        void OnResultManager(List<ApplicationInfo> list);
    }

    public void getListManager(Context context, final OnManagerConnectListener listener) {
        // The application's context is taken up front, so the running load holds it and not the
        // caller's, which may be an activity.
        final PackageManager packageManager = context.getApplicationContext().getPackageManager();
        new AsyncTask<Void, Void, List<ApplicationInfo>>() {
            @Override
            protected List<ApplicationInfo> doInBackground(Void... voids) {
                List<ApplicationInfo> list = packageManager.getInstalledApplications(0);
                // Sorting by display name loads each app's label, which is slow enough to belong
                // on this thread too.
                Collections.sort(list, new ApplicationInfo.DisplayNameComparator(packageManager));
                return list;
            }

            @Override
            protected void onPostExecute(List<ApplicationInfo> list) {
                listener.OnResultManager(list);
            }
        }.execute();
    }
}
