/*
 * onBegin runs on the UI thread, then the worker walks the storage tree depth-first and groups
 * matches by kind, and onPostExecute hands the groups to onFinish on the UI thread. onProgress is
 * called straight from the worker thread, once per matched file, so it must not touch views
 * directly.
 */
package com.dm.apps.phoneoptimizer.rs.tasks;

import android.os.AsyncTask;
import android.os.Environment;

import com.dm.apps.phoneoptimizer.rs.classes.IScanCallback;
import com.dm.apps.phoneoptimizer.rs.classes.JunkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Walks external storage for .apk, .log and .tmp/.temp files. Reports each file found as
 * progress and finishes with one entry per kind found, holding its files as children and their
 * total as its size.
 */
public class OverallScanTask extends AsyncTask<Void, Void, ArrayList<JunkInfo>> {

    private final IScanCallback mCallback;

    public OverallScanTask(IScanCallback callback) {
        mCallback = callback;
    }

    @Override
    protected void onPreExecute() {
        mCallback.onBegin();
    }

    @Override
    protected ArrayList<JunkInfo> doInBackground(Void... params) {
        // Insertion order keeps the groups in the order their kind was first found.
        LinkedHashMap<String, JunkInfo> kinds = new LinkedHashMap<String, JunkInfo>();
        Scan(Environment.getExternalStorageDirectory(), kinds);
        return new ArrayList<JunkInfo>(kinds.values());
    }

    @Override
    protected void onPostExecute(ArrayList<JunkInfo> infos) {
        mCallback.onFinish(infos);
    }

    private void Scan(File dir, LinkedHashMap<String, JunkInfo> kinds) {
        File[] files = dir.listFiles();
        // listFiles gives null for folders it cannot read, so those are skipped instead of ending
        // the scan.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                Scan(file, kinds);
                continue;
            }
            // The suffix match is case-sensitive: "a.APK" is not counted.
            String kind = KindOf(file.getName());
            if (kind == null) {
                continue;
            }
            JunkInfo info = new JunkInfo();
            info.name = file.getName();
            info.mPath = file.getAbsolutePath();
            info.mSize = file.length();
            // Only the file entries are flagged as children; group entries get no path.
            info.mIsChild = true;

            JunkInfo group = kinds.get(kind);
            if (group == null) {
                group = new JunkInfo();
                group.name = kind;
                group.mChildren = new ArrayList<JunkInfo>();
                kinds.put(kind, group);
            }
            group.mChildren.add(info);
            // Two logs of 1,000 and 3,000 bytes give one "log" group of 4,000 bytes holding both.
            group.mSize += info.mSize;
            mCallback.onProgress(info);
        }
    }

    private static String KindOf(String name) {
        if (name.endsWith(".apk")) {
            return "apk";
        } else if (name.endsWith(".log")) {
            return "log";
        } else if (name.endsWith(".tmp") || name.endsWith(".temp")) {
            // ".tmp" and ".temp" share one "temp" group.
            return "temp";
        }
        return null;
    }
}
