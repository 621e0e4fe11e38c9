/*
 * Stand-in for the MPAndroidChart 2.x charts library (not served by a registry here): keeps its
 * data and draws each data set as a line through its entries, in the set's colour, scaled to the
 * view. Axes, legend and description are not drawn; animateX draws at once.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineChart extends View {
    private LineData data;
    private final ComponentBase axisLeft = new ComponentBase();
    private final ComponentBase axisRight = new ComponentBase();
    private final ComponentBase xAxis = new ComponentBase();
    private final ComponentBase legend = new ComponentBase();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(4f);
    }

    public void setData(LineData data) {
        this.data = data;
    }

    public LineData getData() {
        return data;
    }

    public void setDescription(String description) {
    }

    public ComponentBase getAxisLeft() {
        return axisLeft;
    }

    public ComponentBase getAxisRight() {
        return axisRight;
    }

    public ComponentBase getXAxis() {
        return xAxis;
    }

    public ComponentBase getLegend() {
        return legend;
    }

    public void animateX(int durationMillis) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) return;
        // The value range over every set, so all lines share one scale.
        float max = 1f;
        int points = 2;
        for (ILineDataSet set : data.getDataSets()) {
            for (Entry e : set.getEntries()) max = Math.max(max, e.getVal());
            points = Math.max(points, set.getEntries().size());
        }
        float stepX = getWidth() / (float) (points - 1);
        for (ILineDataSet set : data.getDataSets()) {
            paint.setColor(set.getColor());
            Entry last = null;
            for (Entry e : set.getEntries()) {
                if (last != null) {
                    canvas.drawLine(last.getXIndex() * stepX, y(last, max), e.getXIndex() * stepX, y(e, max), paint);
                }
                last = e;
            }
        }
    }

    private float y(Entry e, float max) {
        return getHeight() - e.getVal() / max * getHeight();
    }
}
