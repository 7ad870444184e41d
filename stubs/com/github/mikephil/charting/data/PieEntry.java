/*
 * Stand-in for the MPAndroidChart library (not served by any registry here): one pie slice, its value (the entry's y) and optional attached data.
 */
package com.github.mikephil.charting.data;

public class PieEntry extends Entry {

    public PieEntry(float value, Object data) {
        super(0f, value, data);
    }

    public float getValue() {
        return getY();
    }
}
