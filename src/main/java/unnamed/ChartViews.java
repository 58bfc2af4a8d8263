/*
 * Holds the views of one chart row so they are looked up once: a title, the line chart, two
 * panels, eight labels and two progress bars. The progress bars are private and reached only
 * through static getters and setters that take the holder as an argument.
 */
package unnamed;

import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;

public class ChartViews {

    public TextView title;
    public LineChart chart;
    public LinearLayout topPanel;
    public LinearLayout bottomPanel;
    public TextView label1;
    public TextView label2;
    public TextView label3;
    public TextView label4;
    public TextView label5;
    public TextView label6;
    public TextView label7;
    public TextView label8;
    private ProgressBar progressBar1;
    private ProgressBar progressBar2;

    public ChartViews() {
    }

    // lets other classes create instances despite the private constructor
    public ChartViews(ChartFitRunnable marker) {
        this();
    }

    public static ProgressBar getProgressBar1(ChartViews cv) {
        return cv.progressBar1;
    }

    /**
     * Returns the bar it stores, so the assignment can be used inline.
     */
    public static ProgressBar setProgressBar1(ChartViews cv, ProgressBar pb) {
        cv.progressBar1 = pb;
        return pb;
    }

    public static ProgressBar setProgressBar2(ChartViews cv, ProgressBar pb) {
        cv.progressBar2 = pb;
        return pb;
    }

    public static ProgressBar getProgressBar2(ChartViews cv) {
        return cv.progressBar2;
    }
}
