/*
 * The worker thread lists the running user apps through BoosterLibrary.GetRunningProcess and
 * returns its size; the listener gets that count on the UI thread.
 */
package com.dm.apps.phoneoptimizer.rs.tasks;

import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;

import com.dm.apps.phoneoptimizer.rs.utils.BoosterLibrary;

/**
 * Counts the running user apps that drain power (those BoosterLibrary would offer to kill) and
 * gives the count to OnResult.
 */
public class TaskCount extends AsyncTask<Void, Void, Integer> {

    public interface OnTaskCountListener {
        void OnResult(int result);
    }

    private final Context context;
    private final OnTaskCountListener listener;

    public TaskCount(Context context, OnTaskCountListener listener) {
        // Only the application context is held, so the task keeps no reference to the calling
        // screen's context.
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        ActivityManager activity_manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The count is exactly the list size, so what GetRunningProcess includes decides it.
        return BoosterLibrary.GetRunningProcess(context, activity_manager).size();
    }

    @Override
    protected void onPostExecute(Integer result) {
        // Not called if the task was cancelled.
        listener.OnResult(result);
    }
}
