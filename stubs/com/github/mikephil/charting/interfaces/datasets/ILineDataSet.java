/*
 * Stand-in for the MPAndroidChart 2.x charts library (not served by a registry here): what a line
 * chart reads from a data set.
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

public interface ILineDataSet {

    List<Entry> getEntries();

    String getLabel();

    int getColor();
}
