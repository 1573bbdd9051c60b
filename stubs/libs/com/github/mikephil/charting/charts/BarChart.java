// Stand-in for MPAndroidChart 2.x BarChart: keeps its BarData and draws plain bars with the x labels below.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/**
 * Draws only the first data set and no axes, grid, legend or values, unlike MPAndroidChart; the
 * largest value fills nine tenths of the height above the label row.
 */
public class BarChart extends View {
    private BarData data;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(12 * getResources().getDisplayMetrics().density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public BarData getData() {
        return data;
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    // Bars are drawn at full height at once; these settings do not change the plain drawing.
    public void animateY(int durationMillis) {
        invalidate();
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDrawBarShadow(boolean enabled) {
    }

    public void setDrawHighlightArrow(boolean enabled) {
    }

    public void setDrawValueAboveBar(boolean enabled) {
    }

    public void setDescription(String description) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setDrawMarkerViews(boolean enabled) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getDataSets().isEmpty()) return;
        IBarDataSet set = data.getDataSets().get(0);
        int n = Math.max(set.getEntryCount(), data.getXVals().size());
        if (n == 0) return;
        float max = 0;
        for (int i = 0; i < set.getEntryCount(); i++) max = Math.max(max, set.getEntryForIndex(i).getVal());
        float slot = (float) getWidth() / n;
        float bottom = getHeight() - paint.getTextSize() * 1.5f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float val = set.getEntryForIndex(i).getVal();
            int x = set.getEntryForIndex(i).getXIndex();
            // Negative values get no height here, where the library draws them below a zero line.
            float top = max > 0 ? bottom - bottom * 0.9f * Math.max(val, 0) / max : bottom;
            paint.setColor(set.getColor(i));
            canvas.drawRect(slot * x + slot * 0.2f, top, slot * x + slot * 0.8f, bottom, paint);
        }
        paint.setColor(Color.DKGRAY);
        for (int i = 0; i < data.getXVals().size(); i++) {
            canvas.drawText(data.getXVals().get(i), slot * i + slot / 2, getHeight() - paint.getTextSize() * 0.3f, paint);
        }
    }
}
