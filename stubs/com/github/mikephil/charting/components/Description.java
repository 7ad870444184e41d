/*
 * Stand-in for the MPAndroidChart library (not served by any registry here): the chart's
 * description. The app sets no description text, only switches it off, so only that on/off state
 * is kept.
 */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
