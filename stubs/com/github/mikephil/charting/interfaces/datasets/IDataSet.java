// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), not served by any registry: a data set as the chart data sees it.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface IDataSet {
    boolean addEntry(Entry e);

    int getEntryCount();

    Entry getEntryForIndex(int index);

    String getLabel();
}
