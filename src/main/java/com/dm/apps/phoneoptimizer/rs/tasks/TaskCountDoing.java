/*
 * Publishes 1 up to count from a worker thread with a 50 ms pause between steps, and each
 * UI-thread update sets the text from a plural resource. There is no end callback; the text stays
 * at the final count.
 */
package com.dm.apps.phoneoptimizer.rs.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.TextView;

import com.dm.apps.phoneoptimizer.rs.R;

/**
 * Counts the power-issue text up from 1 to the number of apps draining the battery, one step
 * every 50 ms.
 */
public class TaskCountDoing extends AsyncTask<Void, Integer, Void> {

    private final Context context;
    private final TextView txt_power_issue;
    private final int count;

    public TaskCountDoing(Context context, TextView txt_power_issue, int count) {
        this.context = context.getApplicationContext();
        this.txt_power_issue = txt_power_issue;
        this.count = count;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Starts at 1: a count of 0 publishes nothing and leaves the text as it was; a count of 6
        // gives six updates over about 300 ms.
        for (int i = 1; i <= count && !isCancelled(); i++) {
            publishProgress(i);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                break;
            }
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // The number both picks the plural form for the locale and fills the placeholder.
        txt_power_issue.setText(context.getResources().getQuantityString(R.plurals.battery_power_issue, values[0], values[0]));
    }
}
