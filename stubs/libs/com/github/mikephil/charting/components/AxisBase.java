// Stand-in for MPAndroidChart 2.x axis settings shared by XAxis and YAxis; the stand-in chart ignores them.
package com.github.mikephil.charting.components;

public class AxisBase {
    private boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setDrawGridLines(boolean drawGridLines) {
    }
}
