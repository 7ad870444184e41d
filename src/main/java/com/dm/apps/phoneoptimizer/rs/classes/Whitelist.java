/*
 * Only the check flag changes after construction; package, label and icon are fixed, so a changed
 * label or icon needs a new object.
 */
package com.dm.apps.phoneoptimizer.rs.classes;

import android.graphics.drawable.Drawable;

/**
 * One app row of the whitelist screens: the package, its label and icon, and whether its check
 * box is ticked on the add screen.
 */
public class Whitelist {
    private final String packageName;
    private final String label;
    private final Drawable icon;
    private boolean isCheck;

    public Whitelist(String packageName, String label, Drawable icon, boolean isCheck) {
        this.packageName = packageName;
        this.label = label;
        this.icon = icon;
        this.isCheck = isCheck;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getLabel() {
        return label;
    }

    public Drawable getIcon() {
        return icon;
    }

    public boolean isCheck() {
        return isCheck;
    }

    /**
     * A row shows the new value only after its adapter binds that row again.
     */
    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }
}
