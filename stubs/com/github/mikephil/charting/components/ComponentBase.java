/*
 * Stand-in for the MPAndroidChart 2.x charts library (not served by a registry here): an axis or
 * legend of a chart, of which the app sets only the text colour.
 */
package com.github.mikephil.charting.components;

public class ComponentBase {

    public void setTextColor(int textColor) {
    }
}
