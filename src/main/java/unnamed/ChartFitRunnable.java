/*
 * Resets the zoom of one chart item's line chart, then caps its visible x span again.
 */
package unnamed;

import com.valtarel.graph.RealtimeLineChartItem;

public class ChartFitRunnable implements Runnable {

    final RealtimeLineChartItem rlli;

    public ChartFitRunnable(RealtimeLineChartItem rlli) {
        this.rlli = rlli;
    }

    @Override
    public void run() {

        // refit the chart and restore its visible x range
        RealtimeLineChartItem.getViewHolder(rlli).chart.fitScreen();
        // The stored maximum is scaled by 1000, so a value of 60 allows 60000 x units on screen.
        RealtimeLineChartItem.getViewHolder(rlli).chart.setVisibleXRangeMaximum(rlli.visibleXRangeMaximum * 1000.0F);
    }
}
