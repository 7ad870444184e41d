/*
 * Stand-in for the MPAndroidChart library (not served by any registry here): the base of the chart's parts that can be switched off.
 */
package com.github.mikephil.charting.components;

public abstract class ComponentBase {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
