/*
 * State is split: selected lives only in this object and is lost with it. The ignored mark is
 * stored in the ignored_apps preferences, keyed by package name, and outlives the process.
 */
package com.dm.apps.phoneoptimizer.rs.classes;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;

/**
 * One running user app in the boost, CPU and battery lists: its label, icon and package, whether
 * it is selected for killing (it is at first) and whether the user ignores it. Ignored packages
 * are remembered, so later scans leave them out.
 */
public class ProcessDetails {

    private static final String PREF_NAME = "ignored_apps";

    private final Context context;
    private final String label;
    private final Drawable icon;
    private final String packageName;
    private boolean selected = true;

    public ProcessDetails(Context context, String packageName, String label, Drawable icon) {
        // The application context is stored, so keeping an item does not keep the creating
        // activity alive.
        this.context = context.getApplicationContext();
        this.packageName = packageName;
        this.label = label;
        this.icon = icon;
    }

    public String getLabel() {
        return label;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setIgnored(boolean ignored) {
        SetIgnored(ignored, context, packageName);
    }

    /**
     * Remembers (true) or forgets (false) that the package is ignored.
     */
    public static void SetIgnored(boolean ignored, Context context, String packageName) {
        SharedPreferences.Editor editor = GetPreferences(context).edit();
        if (ignored) {
            editor.putBoolean(packageName, true);
        } else {
            // Forgetting removes the key instead of storing false; IsIgnored's default of false
            // then answers for it.
            editor.remove(packageName);
        }
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // an IsIgnored call right after sees the change.
        editor.apply();
    }

    public static boolean IsIgnored(Context context, String packageName) {
        // A package never marked, or one since forgotten, reads as false.
        return GetPreferences(context).getBoolean(packageName, false);
    }

    private static SharedPreferences GetPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
