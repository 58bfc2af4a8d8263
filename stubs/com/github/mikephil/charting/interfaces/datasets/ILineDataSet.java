// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), not served by any registry: a line data set as the line chart draws it.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.components.YAxis;

public interface ILineDataSet extends IDataSet {
    int getColor();

    float getLineWidth();

    boolean isDrawCirclesEnabled();

    int getCircleColor();

    float getCircleRadius();

    YAxis.AxisDependency getAxisDependency();
}
