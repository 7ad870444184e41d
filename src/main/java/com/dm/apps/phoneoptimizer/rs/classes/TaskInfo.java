/*
 * Holds the ApplicationInfo given at construction; getPackageName reads through to it, so a null
 * appinfo makes that call throw.
 */
package com.dm.apps.phoneoptimizer.rs.classes;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * One app the phone cooler acts on: its ApplicationInfo and package name.
 */
public class TaskInfo {

    private final ApplicationInfo appinfo;

    public TaskInfo(Context context, ApplicationInfo appinfo) {
        this.appinfo = appinfo;
    }

    public ApplicationInfo getAppinfo() {
        return appinfo;
    }

    public String getPackageName() {
        return appinfo.packageName;
    }
}
