/*
 * Stand-in for the MPAndroidChart library (not served by any registry here): the chart's legend, a colour square and value per slice drawn under
 * the pie.
 */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
