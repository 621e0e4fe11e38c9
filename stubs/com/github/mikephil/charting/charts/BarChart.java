/*
 * Stand-in for the MPAndroidChart 2.x charts library (not served by a registry here): the app only
 * shows and hides its bar chart, which holds no data.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class BarChart extends View {

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
