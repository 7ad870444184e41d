/*
 * Runs once per process before any activity; FastSave is initialised first so the AppOpenManager
 * built next, and every later reader, finds it ready.
 */
package com.dm.apps.phoneoptimizer.rs;

import android.app.Application;

import com.appizona.yehiahd.fastsave.FastSave;

/**
 * Readies FastSave, which every screen's ad gate reads, and the app-open ad manager.
 */
public class FireBaseInitializeApp extends Application {

    AppOpenManager app_open_manager;

    @Override
    public void onCreate() {
        super.onCreate();
        FastSave.init(getApplicationContext());
        app_open_manager = new AppOpenManager(this);
    }
}
