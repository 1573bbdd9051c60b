// Stand-in for MPAndroidChart 2.x YAxis: granularity and forced labels are not drawn.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public void setGranularityEnabled(boolean enabled) {
    }

    public boolean isForceLabelsEnabled() {
        return false;
    }
}
