/*
 * A worker thread reads the level through DefaultSettings and publishes every value from 0 up to
 * it, and each UI-thread update moves the text and the wave together. The listener runs on the UI
 * thread once the count ends.
 */
package com.dm.apps.phoneoptimizer.rs.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.TextView;

import com.dm.apps.phoneoptimizer.rs.utils.DefaultSettings;

import me.itangqi.waveloadingview.WaveLoadingView;

/**
 * Fills the battery screen's percentage text and wave from 0 up to the current battery level,
 * one percent every 10 ms, then calls OnResult.
 */
public class BatteryTask extends AsyncTask<Void, Integer, Void> {

    public interface OnTaskBatteryListener {
        void OnResult();
    }

    private final Context context;
    private final TextView txt_percentage;
    private final WaveLoadingView wave_view;
    private final OnTaskBatteryListener listener;

    public BatteryTask(Context context, TextView txt_percentage, WaveLoadingView wave_view, OnTaskBatteryListener listener) {
        // Only the application context is held for DefaultSettings; the views are held directly
        // and touched only on the UI thread.
        this.context = context.getApplicationContext();
        this.txt_percentage = txt_percentage;
        this.wave_view = wave_view;
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        DefaultSettings.GetDefaultSettings(context);
        int level = Integer.parseInt(DefaultSettings.getPercent());
        // Inclusive bound: a level of 85 gives 86 updates, 0 through 85, over about 860 ms;
        // cancelling stops it at the next check.
        for (int i = 0; i <= level && !isCancelled(); i++) {
            publishProgress(i);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the count; if it came from cancelling, AsyncTask skips
                // onPostExecute, so OnResult is not called.
                break;
            }
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        txt_percentage.setText(values[0] + "%");
        wave_view.setProgressValue(values[0]);
    }

    @Override
    protected void onPostExecute(Void result) {
        // Runs on the UI thread, and only when the task was not cancelled.
        listener.OnResult();
    }
}
