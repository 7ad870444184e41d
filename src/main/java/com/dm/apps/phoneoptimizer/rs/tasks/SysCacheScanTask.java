/*
 * onBegin runs on the UI thread, then the worker lists installed apps, measures each through
 * getCacheSize and calls onProgress straight from the worker thread for every app, empty ones
 * included. Apps with cache above 0 are kept in listing order and passed to onFinish on the UI
 * thread.
 */
package com.dm.apps.phoneoptimizer.rs.tasks;

import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Process;
import android.os.storage.StorageManager;

import com.dm.apps.phoneoptimizer.rs.classes.IScanCallback;
import com.dm.apps.phoneoptimizer.rs.classes.JunkInfo;
import com.dm.apps.phoneoptimizer.rs.utils.CleanUtil;

import java.util.ArrayList;

/**
 * Measures each installed app's cache: from StorageStatsManager on Android O and later (other
 * apps' stats need usage access), before that from the app's external cache folder. Reports every
 * app as progress and finishes with one entry per app that has cache.
 */
public class SysCacheScanTask extends AsyncTask<Void, Void, ArrayList<JunkInfo>> {

    private final Context mContext;
    private final IScanCallback mCallback;

    public SysCacheScanTask(Context context, IScanCallback callback) {
        mContext = context.getApplicationContext();
        mCallback = callback;
    }

    @Override
    protected void onPreExecute() {
        mCallback.onBegin();
    }

    @Override
    protected ArrayList<JunkInfo> doInBackground(Void... params) {
        PackageManager pm = mContext.getPackageManager();
        ArrayList<JunkInfo> infos = new ArrayList<JunkInfo>();
        // Flags 0 list every installed app, system apps included.
        for (ApplicationInfo app : pm.getInstalledApplications(0)) {
            JunkInfo info = new JunkInfo();
            info.mPackageName = app.packageName;
            info.name = app.loadLabel(pm).toString();
            info.mSize = getCacheSize(app.packageName);
            mCallback.onProgress(info);
            // Apps with no cache, or whose size could not be read and came back as 0, are left
            // out.
            if (info.mSize > 0) {
                infos.add(info);
            }
        }
        return infos;
    }

    @Override
    protected void onPostExecute(ArrayList<JunkInfo> infos) {
        mCallback.onFinish(infos);
    }

    private long getCacheSize(String packageName) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Before O only the app's external cache folder is measured.
            return CleanUtil.getFolderSize(CleanUtil.getExternalCacheDir(packageName));
        }
        StorageStatsManager stats_manager = (StorageStatsManager) mContext.getSystemService(Context.STORAGE_STATS_SERVICE);
        try {
            // Queries the default storage volume for the current user; any failure returns 0,
            // which drops the app from the result.
            return stats_manager.queryStatsForPackage(StorageManager.UUID_DEFAULT, packageName, Process.myUserHandle()).getCacheBytes();
        } catch (Exception e) {
            // no stats for this package (not found, storage error, or no usage access)
            return 0;
        }
    }
}
