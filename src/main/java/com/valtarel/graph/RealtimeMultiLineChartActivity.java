/*
 * Shows a scrolling list of line charts of boat performance readings, one chart for each parameter
 * that the stored data holds within the configured number of recent hours. onCreate reads chart
 * settings from shared preferences, loads saved points from DB_graph, builds a chart item for each
 * available parameter, records that item's adapter position, and then passes the points to a
 * GraphLoadTask. Helper classes reach the private state through the static accessors: they store
 * the current readings and timestamp, then call addEntries, which appends one point at that
 * timestamp to each chart that is present. A seek bar sets how many hours each chart shows. If no
 * points exist, only an error dialog is shown.
 */
package com.valtarel.graph;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.mikephil.charting.components.YAxis.AxisDependency;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.valtarel.paid.R;
import com.valtarel.paid.SailGribApp;
import com.valtarel.util.LocaleHelper;
import com.valtarel.util.ServiceManager;

import java.util.ArrayList;
import java.util.Locale;

import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import unnamed.FinishOnClickListener;
import unnamed.GraphLoadTask;
import unnamed.RealTimeToggleListener;
import unnamed.ChartItemAdapter;

public class RealtimeMultiLineChartActivity extends AppCompatActivity implements
		SeekBar.OnSeekBarChangeListener {

	/**
	 * Also handed to helper classes through getLogTag so that their log lines share this tag.
	 */
	private final static String logTag = "RealtimeMultiLineChartActivity";

	/**
	 * Preferences editor for SharedPreferences
	 */
	private SharedPreferences.Editor prefsEditor;

	/**
	 * One chart item per available parameter, in the order of the checks in onCreate; stays null
	 * when onCreate finds no points.
	 */
	private ChartItemAdapter chartAdapter;

	private SeekBar rangeSeekBar;

	private TextView rangeLabel;

	/**
	 * History window in minutes, taken from the hours preference times 60; for example, 3 hours
	 * gives 180.
	 */
	private int initialMinutes;

	private SharedPreferences prefs;

	/**
	 * Maximum visible x range of the charts.
	 */
	private int visibleXRange;

	private int lineStyle = 1;
	private int yAvg0Seconds = 1;
	/**
	 * The 300 and 1200 second defaults are overwritten in onCreate by the preference minutes times
	 * 60; these values size the red and grey average lines.
	 */
	private int yAvg1Seconds = 300;
	private int yAvg2Seconds = 1200;
	private int entryCount;
	private int pointIndex;
	/**
	 * Passed to every chart item as its entry limit.
	 */
	private int maxEntries = 290;
	private float avgLineWidth;
	private float avg2LineWidth;
	private float seriesLineWidth;
	/**
	 * X origin of every chart: an entry's x is its timestamp minus this value, in milliseconds, so
	 * the first loaded point sits at x = 0.
	 */
	private long startTimestamp;
	private long currentTimestamp;
	private long latestTimestamp;
	private long oldestTimestamp;
	private boolean displayAverages = true;
	private boolean animateEntries = true;
	private boolean paused = false;
	private boolean destroyed = false;
	private boolean loading = false;
	private FloatingActionButton fab;

	private Context appContext;

	private ServiceManager serviceManager;

	private DB_graph db;

	/**
	 * Latest readings, written by helper classes through the static setters and read by
	 * appendEntries when it adds the next point.
	 */
	private float sog;
	private float stw;
	private float cog;
	private float ctw;
	private float tws;
	private float twd;
	private float twa;
	private float cs;
	private float cd;
	private float stwEff;
	private float vmgEff;
	/**
	 * Set in onCreate only when the matching chart is created; appendEntries checks these flags
	 * before it touches the adapter at the matching index.
	 */
	private boolean hasSog;
	private boolean hasCog;
	private boolean hasStw;
	private boolean hasCtw;
	private boolean hasTws;
	private boolean hasTwd;
	private boolean hasTwa;
	private boolean hasCs;
	private boolean hasCd;
	private boolean hasStwEff;
	private boolean hasVmgEff;

	/**
	 * Each index is the value itemCount had when its chart was added, so the indices of the charts
	 * that are present run 0, 1, 2… in check order.
	 */
	private int sogIndex;

	private int cogIndex;

	private int stwIndex;

	private int ctwIndex;

	private int twsIndex;

	private int twdIndex;

	private int twaIndex;

	private int csIndex;

	private int cdIndex;

	private int stwEffIndex;

	private int vmgEffIndex;

	private double lastValueA;

	private double lastValueB;

	/**
	 * Prints UTC time down to milliseconds and is used only in the debug log of appendEntries.
	 */
	private DateTimeFormatter timeFormatter = DateTimeFormat
			.forPattern("yyyyMMdd HH:mm:ss:SSS").withZone(DateTimeZone.UTC);

	// Accessors used by the helper classes of this activity

	public static double setLastValueA(RealtimeMultiLineChartActivity activity, double value) {
		// Each static accessor takes the activity explicitly, and each setter returns the value it
		// stored so that callers can use it inside an expression.
		activity.lastValueA = value;
		return value;
	}

	public static float setSog(RealtimeMultiLineChartActivity activity, float value) {
		activity.sog = value;
		return value;
	}

	public static int getPointIndex(RealtimeMultiLineChartActivity activity) {
		return activity.pointIndex;
	}

	public static int setPointIndex(RealtimeMultiLineChartActivity activity, int value) {
		activity.pointIndex = value;
		return value;
	}

	public static long setCurrentTimestamp(RealtimeMultiLineChartActivity activity, long value) {
		activity.currentTimestamp = value;
		return value;
	}

	public static ServiceManager setServiceManager(RealtimeMultiLineChartActivity activity,
			ServiceManager manager) {
		activity.serviceManager = manager;
		return manager;
	}

	public static void addEntries(RealtimeMultiLineChartActivity activity, boolean sortEnabled) {
		activity.appendEntries(sortEnabled);
	}

	public static double setLastValueB(RealtimeMultiLineChartActivity activity, double value) {
		activity.lastValueB = value;
		return value;
	}

	public static float setCog(RealtimeMultiLineChartActivity activity, float value) {
		activity.cog = value;
		return value;
	}

	public static int incrementPointIndex(RealtimeMultiLineChartActivity activity) {
		// Post-increment returns the old value: with pointIndex at 5 it returns 5 and leaves 6
		// behind.
		return activity.pointIndex++;
	}

	public static String getLogTag() {
		return logTag;
	}

	public static boolean setAnimateEntries(RealtimeMultiLineChartActivity activity, boolean value) {
		activity.animateEntries = value;
		return value;
	}

	public static float setStw(RealtimeMultiLineChartActivity activity, float value) {
		activity.stw = value;
		return value;
	}

	public static ChartItemAdapter getChartAdapter(RealtimeMultiLineChartActivity activity) {
		return activity.chartAdapter;
	}

	public static float setCtw(RealtimeMultiLineChartActivity activity, float value) {
		activity.ctw = value;
		return value;
	}

	public static int incrementEntryCount(RealtimeMultiLineChartActivity activity) {
		// Same post-increment rule as incrementPointIndex: the caller gets the count before it
		// goes up.
		return activity.entryCount++;
	}

	public static float setTws(RealtimeMultiLineChartActivity activity, float value) {
		activity.tws = value;
		return value;
	}

	public static boolean isLoading(RealtimeMultiLineChartActivity activity) {
		return activity.loading;
	}

	public static float setTwd(RealtimeMultiLineChartActivity activity, float value) {
		activity.twd = value;
		return value;
	}

	public static void setEntryCount(RealtimeMultiLineChartActivity activity, int count) {
		activity.entryCount = count;
	}

	public static int getEntryCount(RealtimeMultiLineChartActivity activity) {
		return activity.entryCount;
	}

	public static float setTwa(RealtimeMultiLineChartActivity activity, float value) {
		activity.twa = value;
		return value;
	}

	public static long getStartTimestamp(RealtimeMultiLineChartActivity activity) {
		return activity.startTimestamp;
	}

	public static float setCs(RealtimeMultiLineChartActivity activity, float value) {
		activity.cs = value;
		return value;
	}

	public static long getLatestTimestamp(RealtimeMultiLineChartActivity activity) {
		return activity.latestTimestamp;
	}

	public static float setCd(RealtimeMultiLineChartActivity activity, float value) {
		activity.cd = value;
		return value;
	}

	public static long getOldestTimestamp(RealtimeMultiLineChartActivity activity) {
		return activity.oldestTimestamp;
	}

	public static float setStwEff(RealtimeMultiLineChartActivity activity, float value) {
		activity.stwEff = value;
		return value;
	}

	public static boolean isAnimateEntries(RealtimeMultiLineChartActivity activity) {
		return activity.animateEntries;
	}

	public static float setVmgEff(RealtimeMultiLineChartActivity activity, float value) {
		activity.vmgEff = value;
		return value;
	}

	public static FloatingActionButton getFab(RealtimeMultiLineChartActivity activity) {
		return activity.fab;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		appContext = SailGribApp.getAppContext();

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefsEditor = prefs.edit();

		setContentView(R.layout.activity_listview_chart);
		ListView listView = (ListView) findViewById(R.id.lvRealtime_multi);

		/**
		 * MPAndroidChart defaults
		 */
		initialMinutes = 60 * prefs.getInt("mpandroidchart_mInitialHours",
				Integer.parseInt(getString(R.string.default_mpandroidchart_mInitialHours)));

		// The shortest averaging window is stored directly in seconds and defaults to 1, unlike
		// the two minute-based windows below.
		yAvg0Seconds = prefs.getInt("mpandroidchart_mYAvg0Seconds", 1);
		yAvg1Seconds = 60 * prefs.getInt("mpandroidchart_mYAvg1Minutes",
				Integer.parseInt(getString(R.string.default_mpandroidchart_mYAvg1Minutes)));
		yAvg2Seconds = 60 * prefs.getInt("mpandroidchart_mYAvg2Minutes",
				Integer.parseInt(getString(R.string.default_mpandroidchart_mYAvg2Minutes)));

		displayAverages = prefs.getBoolean("mpandroidchart_displayAverages", true);

		// Clamped to at least 1; the preference defaults to 4.
		avgLineWidth = Math.max(1, prefs.getInt("mpandroidchart_mYAvg1LineWidth", 4));
		avg2LineWidth = avgLineWidth;
		// Two thirds of the average width, rounded up and at least 1: width 4 gives ceil(2.67) =
		// 3, and width 1 gives ceil(0.67) = 1.
		seriesLineWidth = (int) Math.max(1, Math.ceil(avgLineWidth * 2 / 3));

		db = new DB_graph(appContext);

		// Get previously saved performance points
		final ArrayList<GraphPoint> perfPoints = db
				.getPerformancePointsMinutes(initialMinutes);
		Log.d(logTag, "Points for initialization with " + initialMinutes
				+ " minutes: " + perfPoints.size());

		// With no points, no adapter, seek bar or button is set up, and the dialog's only button
		// gets a FinishOnClickListener built with this activity.
		if (perfPoints.size() == 0) {
			Log.d(logTag, "No points for initialization with " + initialMinutes
					+ " minutes: stopping");
			AlertDialog.Builder errorMsg = new AlertDialog.Builder(this);
			errorMsg.setTitle(appContext.getString(R.string.chart_error_notice_title))
					.setMessage(R.string.chart_error_notice)
					.setNeutralButton(R.string.ok, new FinishOnClickListener(this))
					.show();
		} else {

			ArrayList<ChartItem> chart_items = new ArrayList<>();
			long initialTimestamp;

			int itemCount = 0;
			// The first returned point's timestamp becomes both the start and the current
			// timestamp, so every initial entry lands at x = 0.
			initialTimestamp = perfPoints.get(0).getTimestamp();

			currentTimestamp = initialTimestamp;
			startTimestamp = initialTimestamp;

			// The SOG chart is also created when only latitude was recorded; the COG block below
			// uses the same rule.
			if (db.isParameterAvailable("sog", initialMinutes)
					|| db.isParameterAvailable("latitude", initialMinutes)) {
				hasSog = true;
				// itemCount++ gives this chart the next free adapter position and then advances,
				// so reordering these blocks changes the indices.
				sogIndex = itemCount++;

				sog = perfPoints.get(0).getSog();

				// The third argument is 1 for the speed charts and 0 for the angle and percent
				// charts throughout these blocks.
				chart_items.add(new RealtimeLineChartItem("SOG", getString(R.string.speed_units), 1,
						maxEntries, lineStyle, yAvg0Seconds, yAvg1Seconds, yAvg2Seconds, startTimestamp,
						buildLineData("SOG", initialTimestamp, sog), getApplicationContext()));
			}
			if (db.isParameterAvailable("cog", initialMinutes)
					|| db.isParameterAvailable("latitude", initialMinutes)) {
				hasCog = true;
				cogIndex = itemCount++;

				cog = perfPoints.get(0).getCog();

				chart_items.add(new RealtimeLineChartItem("COG", getString(R.string.angle_units), 0,
						maxEntries, lineStyle, yAvg0Seconds, yAvg1Seconds, yAvg2Seconds, startTimestamp,
						buildLineData("COG", initialTimestamp, cog), getApplicationContext()));
			}
			// STW and CTW each check both names, so the two charts are always created together.
			if (db.isParameterAvailable("stw", initialMinutes)
					|| db.isParameterAvailable("ctw", initialMinutes)) {
				hasStw = true;
				stwIndex = itemCount++;

				stw = perfPoints.get(0).getStw();

				chart_items.add(new RealtimeLineChartItem("STW", getString(R.string.speed_units), 1,
						maxEntries, lineStyle, yAvg0Seconds, yAvg1Seconds, yAvg2Seconds, startTimestamp,
						buildLineData("STW", initialTimestamp, stw), getApplicationContext()));
			}
			if (db.isParameterAvailable("ctw", initialMinutes)
					|| db.isParameterAvailable("stw", initialMinutes)) {
				hasCtw = true;
				ctwIndex = itemCount++;

				ctw = perfPoints.get(0).getCtw();

				chart_items.add(new RealtimeLineChartItem("CTW", getString(R.string.angle_units), 0,
						maxEntries, lineStyle, yAvg0Seconds, yAvg1Seconds, yAvg2Seconds, startTimestamp,
						buildLineData("CTW", initialTimestamp, ctw), getApplicationContext()));
			}
			if (db.isParameterAvailable("tws", initialMinutes)) {
				hasTws = true;
				twsIndex = itemCount++;

				tws = perfPoints.get(0).getTws();

				chart_items.add(new RealtimeLineChartItem("TWS", getString(R.string.speed_units), 1,
						maxEntries, lineStyle, yAvg0Seconds, yAvg1Seconds, yAvg2Seconds, startTimestamp,
						buildLineData("TWS", initialTimestamp, tws), getApplicationContext()));
			}
			if (db.isParameterAvailable("twd", initialMinutes)) {
				hasTwd = true;
				twdIndex = itemCount++;

				twd = perfPoints.get(0).getTwd();

				chart_items.add(new RealtimeLineChartItem("TWD", getString(R.string.angle_units), 0,
						maxEntries, lineStyle, yAvg0Seconds, yAvg1Seconds, yAvg2Seconds, startTimestamp,
						buildLineData("TWD", initialTimestamp, twd), getApplicationContext()));
			}
			if (db.isParameterAvailable("twa", initialMinutes)) {
				hasTwa = true;
				twaIndex = itemCount++;

				twa = perfPoints.get(0).getTwa();

				chart_items.add(new RealtimeLineChartItem("TWA", getString(R.string.angle_units), 0,
						maxEntries, lineStyle, yAvg0Seconds, yAvg1Seconds, yAvg2Seconds, startTimestamp,
						buildLineData("TWA", initialTimestamp, twa), getApplicationContext()));
			}
			if (db.isParameterAvailable("cs", initialMinutes)) {
				hasCs = true;
				csIndex = itemCount++;

				cs = perfPoints.get(0).getCs();

				chart_items.add(new RealtimeLineChartItem("CS", getString(R.string.speed_units), 1,
						maxEntries, lineStyle, yAvg0Seconds, yAvg1Seconds, yAvg2Seconds, startTimestamp,
						buildLineData("CS", initialTimestamp, cs), getApplicationContext()));
			}
			if (db.isParameterAvailable("cd", initialMinutes)) {
				hasCd = true;
				cdIndex = itemCount++;

				cd = perfPoints.get(0).getCd();

				chart_items.add(new RealtimeLineChartItem("CD", getString(R.string.angle_units), 0,
						maxEntries, lineStyle, yAvg0Seconds, yAvg1Seconds, yAvg2Seconds, startTimestamp,
						buildLineData("CD", initialTimestamp, cd), getApplicationContext()));
			}
			if (db.isParameterAvailable("stw_eff", initialMinutes)) {
				hasStwEff = true;
				stwEffIndex = itemCount++;

				// Efficiency ratios are scaled to percent: 0.85 becomes 85.
				stwEff = 100f * perfPoints.get(0).getStw_eff();

				chart_items.add(new RealtimeLineChartItem("STW_EFF",
						getString(R.string.percent_units), 0, maxEntries, lineStyle, yAvg0Seconds,
						yAvg1Seconds, yAvg2Seconds, startTimestamp,
						buildLineData("STW_EFF", initialTimestamp, stwEff), getApplicationContext()));
			}
			if (db.isParameterAvailable("vmg_eff", initialMinutes)) {
				hasVmgEff = true;
				vmgEffIndex = itemCount++;

				vmgEff = 100f * perfPoints.get(0).getVmg_eff();

				chart_items.add(new RealtimeLineChartItem("VMG_EFF",
						getString(R.string.percent_units), 0, maxEntries, lineStyle, yAvg0Seconds,
						yAvg1Seconds, yAvg2Seconds, startTimestamp,
						buildLineData("VMG_EFF", initialTimestamp, vmgEff), getApplicationContext()));
			}

			// The adapter keeps the list order, which is what the stored indices rely on.
			chartAdapter = new ChartItemAdapter(this, getApplicationContext(), chart_items);
			listView.setAdapter(chartAdapter);

			// visibleXRange is still 0 at this point; onProgressChanged below sets the real range
			// on every item.
			for (int i = 0; i < chartAdapter.getCount(); i++) {
				chartAdapter.getItem(i).setVisibleXRangeMaximum(visibleXRange);
				chartAdapter.getItem(i).setDisplayAverages(displayAverages);
			}

			// Started only after chartAdapter exists, because helper classes reach the charts
			// through getChartAdapter.
			new GraphLoadTask(this, perfPoints).execute();

			rangeLabel = (TextView) findViewById(R.id.rangeLabel);

			rangeSeekBar = (SeekBar) findViewById(R.id.rangeSeekBar);
			// Progress 10 maps to ceil(0.072 × 100) = 8 hours in onProgressChanged.
			rangeSeekBar.setProgress(10);
			rangeSeekBar.setOnSeekBarChangeListener(this);
			// The listener was attached after setProgress, so this call sets the initial label and
			// range by hand.
			onProgressChanged(rangeSeekBar, 10, false);

			fab = (FloatingActionButton) findViewById(R.id.fab);
			fab.setOnClickListener(new RealTimeToggleListener(this));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// serviceManager is assigned only through setServiceManager, so it is null if no helper
		// ever set it.
		if (serviceManager != null && serviceManager.isBound()) {
			serviceManager.unbind();
			Log.d(logTag, "unbound service");
		}
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the base context with LocaleHelper before the activity uses it, so resources load
		// with that context's locale.
		super.attachBaseContext(LocaleHelper.onAttach(newBase));
	}

	/**
	 * Builds three data sets that all start at the same point: the raw series, then the red
	 * short-average series, then the grey long-average series, at positions 0, 1 and 2 of the
	 * LineData.
	 */
	private LineData buildLineData(String graphParameter, long initialTimeStamp,
			float initialValue) {
		LineDataSet dataSetA = createDataSet(graphParameter);
		// Milliseconds since startTimestamp; onCreate always passes the start itself, which gives
		// 0.
		float xPosition = Long.valueOf(initialTimeStamp - startTimestamp).floatValue();
		dataSetA.addEntry(new Entry(xPosition, initialValue));
		LineDataSet dataSetB = createRedAverageSet(yAvg1Seconds);
		dataSetB.addEntry(new Entry(xPosition, initialValue));
		LineDataSet dataSetC = createGreyAverageSet(yAvg2Seconds);
		dataSetC.addEntry(new Entry(xPosition, initialValue));

		ArrayList<ILineDataSet> dataSets = new ArrayList<>();
		dataSets.add(dataSetA);
		dataSets.add(dataSetB);
		dataSets.add(dataSetC);

		return new LineData(dataSets);
	}

	private LineDataSet createDataSet(String graphParameter) {

		// Starts with no entries and uses the parameter name as its legend label.
		LineDataSet set = new LineDataSet(null, graphParameter);
		set.setAxisDependency(AxisDependency.LEFT);
		set.setColor(ColorTemplate.getHoloBlue());
		set.setCircleColor(Color.WHITE);
		set.setLineWidth(seriesLineWidth);
		set.setDrawCircles(false);
		set.setDrawCircleHole(false);
		set.setCircleRadius(4f);
		set.setFillAlpha(65);
		set.setFillColor(ColorTemplate.getHoloBlue());
		set.setHighLightColor(Color.rgb(244, 117, 117));
		set.setValueTextColor(Color.WHITE);
		set.setValueTextSize(9f);
		set.setDrawValues(false);
		return set;
	}

	private LineDataSet createRedAverageSet(int smoothSeconds) {
		String average_text;
		// Windows under 120 seconds are labelled in seconds, and longer ones in rounded minutes:
		// 300 gives 5, and 150 gives 2.5, which Math.round makes 3. The literal "$1" and "$2" in
		// the resource string are replaced with the number and the unit.
		if (smoothSeconds < 120) {
			average_text = appContext.getString(R.string.graph_average)
					.replace("$1", String.valueOf(smoothSeconds))
					.replace("$2", appContext.getString(R.string.seconds_units));
		} else {
			long smoothMinutes = Math.round(smoothSeconds / 60d);
			average_text = appContext.getString(R.string.graph_average)
					.replace("$1", String.valueOf(smoothMinutes))
					.replace("$2", appContext.getString(R.string.minutes_units));
		}

		LineDataSet set = new LineDataSet(null, average_text);
		set.setAxisDependency(AxisDependency.LEFT);
		set.setColor(Color.RED);
		set.setLineWidth(avgLineWidth);
		set.setDrawCircles(false);
		set.setDrawCircleHole(false);
		set.setDrawValues(false);
		return set;
	}

	/**
	 * Same label rule as createRedAverageSet, but drawn in dark grey with avg2LineWidth.
	 */
	private LineDataSet createGreyAverageSet(int smoothSeconds) {
		String average_text;
		if (smoothSeconds < 120) {
			average_text = appContext.getString(R.string.graph_average)
					.replace("$1", String.valueOf(smoothSeconds))
					.replace("$2", appContext.getString(R.string.seconds_units));
		} else {
			long smoothMinutes = Math.round(smoothSeconds / 60d);
			average_text = appContext.getString(R.string.graph_average)
					.replace("$1", String.valueOf(smoothMinutes))
					.replace("$2", appContext.getString(R.string.minutes_units));
		}

		LineDataSet set = new LineDataSet(null, average_text);
		set.setAxisDependency(AxisDependency.LEFT);
		set.setColor(Color.DKGRAY);
		set.setLineWidth(avg2LineWidth);
		set.setDrawCircles(false);
		set.setDrawCircleHole(false);
		set.setDrawValues(false);
		return set;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		// Progress 0 is treated as 1 so that the range never drops to zero.
		final int baseRangeHours = Math.max(1, progress);
		// Hours grow with the square of the progress, rounded up and clamped to 1..720: progress 1
		// gives 1, 10 gives 8, 50 gives 180, and 100 gives exactly 720.
		final int maxRangeHours = (int) Math.max(1,
				Math.min(720, Math.ceil(0.072d * (baseRangeHours * baseRangeHours))));

		Log.d(logTag, "maxRangeHours: " + maxRangeHours);

		// From 72 hours on, the label shows days with one decimal: 180 hours becomes "7.5"; the US
		// locale keeps a dot as the decimal separator.
		if (maxRangeHours < 72) {
			rangeLabel.setText(maxRangeHours + " " + getString(R.string.hours_units));
		} else {
			rangeLabel.setText(String
					.format(Locale.US, "%.01f ", maxRangeHours / 24f) + getString(R.string.days_units));
		}
		// The range is the hour count in seconds, e.g. 8 hours gives 28800; the chart items
		// multiply it by 1000 to match the millisecond x values.
		visibleXRange = maxRangeHours * 3600;

		// Newest stored timestamp on the same millisecond x axis as the entries, so each chart
		// learns how far its data reaches.
		float maxX = Long.valueOf(db.getMaxTimestamp() - startTimestamp).floatValue();

		// Adjust currently visible range as per user
		for (int i = 0; i < chartAdapter.getCount(); i++) {
			chartAdapter.getItem(i).setVisibleXRangeMaximum(visibleXRange);
			chartAdapter.getItem(i).setMx(maxX);
		}
		// Makes the list redraw its rows with the new range.
		chartAdapter.notifyDataSetChanged();
	}

	/**
	 * Left empty because the seek bar interface requires it; only onProgressChanged does any work.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	private void appendEntries(boolean sortEnabled) {
		// Every chart gets the same x, taken from the last timestamp a helper stored through
		// setCurrentTimestamp.
		float xPosition = Long.valueOf(currentTimestamp - startTimestamp).floatValue();

		if (hasSog) {
			// The third argument is always 0; the last argument is true for the angle charts (COG,
			// CTW, TWD, TWA, CD) and false for the speed and percent charts.
			chartAdapter.getItem(sogIndex).addEntry(xPosition, sog, 0, sortEnabled, false);
		}
		if (hasCog) {
			chartAdapter.getItem(cogIndex).addEntry(xPosition, cog, 0, sortEnabled, true);
		}
		if (hasStw) {
			chartAdapter.getItem(stwIndex).addEntry(xPosition, stw, 0, sortEnabled, false);
		}
		if (hasStw) {
			chartAdapter.getItem(ctwIndex).addEntry(xPosition, ctw, 0, sortEnabled, true);
		}
		if (hasTws) {
			chartAdapter.getItem(twsIndex).addEntry(xPosition, tws, 0, sortEnabled, false);
		}
		if (hasTwd) {
			chartAdapter.getItem(twdIndex).addEntry(xPosition, twd, 0, sortEnabled, true);
		}
		if (hasTwa) {
			chartAdapter.getItem(twaIndex).addEntry(xPosition, twa, 0, sortEnabled, true);
		}
		if (hasCs) {
			chartAdapter.getItem(csIndex).addEntry(xPosition, cs, 0, sortEnabled, false);
		}
		if (hasCd) {
			chartAdapter.getItem(cdIndex).addEntry(xPosition, cd, 0, sortEnabled, true);
		}
		if (hasStwEff) {
			chartAdapter.getItem(stwEffIndex).addEntry(xPosition, stwEff, 0, sortEnabled, false);
		}
		if (hasVmgEff) {
			chartAdapter.getItem(vmgEffIndex).addEntry(xPosition, vmgEff, 0, sortEnabled, false);
		}

		// Logs x next to the absolute UTC time it came from, so the two can be compared while
		// debugging.
		Log.d(logTag, "Added entry for mX: " + xPosition + " / "
				+ timeFormatter.print(currentTimestamp));
	}

}
