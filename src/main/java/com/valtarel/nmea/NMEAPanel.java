/*
 * Drives a panel of five data slots, each made of a spinner, a label and a description, plus a
 * title. The constructor reads preferences, calls setUI to load the value and summary arrays, size
 * the text and restore each slot's saved selection, and then calls startListeningToNmea to create
 * a Handler, a watchdog task and a ServiceManager for ExternalDataService. It then listens for
 * preference changes. Slot views, selections and arrays are static, so they are shared across
 * instances and the most recently built panel wins. The many static accessors expose private state
 * to the separate handler, watchdog and spinner-listener classes.
 */
package com.valtarel.nmea;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.valtarel.paid.R;
import com.valtarel.paid.SailGribApp;
import com.valtarel.util.AutoFitTextView;
import com.valtarel.util.ServiceManager;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import unnamed.NmeaWatchdogTask;
import unnamed.NmeaPanelHandler;
import unnamed.DynamicData1SelectedListener;
import unnamed.DynamicData2SelectedListener;
import unnamed.DynamicData3SelectedListener;
import unnamed.DynamicData4SelectedListener;
import unnamed.DynamicData5SelectedListener;

public class NMEAPanel implements SharedPreferences.OnSharedPreferenceChangeListener {
	private static final String TAG = NMEAPanel.class.getSimpleName();
	private static Logger logger = Logger.getLogger(NMEAPanel.class);
	public static String[] getSummaries() {
		return summaries;
	}

	public static int[] getValues() {
		return values;
	}

	public static Logger getLogger() {
		return logger;
	}

	/**
	 * Parallel arrays indexed by spinner position: position i shows summaries[i] and maps to
	 * values[i].
	 */
	private static String[] summaries;
	private static int[] values;

	private Context context;
	private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
	private DateTimeZone displayZone;
	private LinearLayout panelLayout;
	private Handler handler;
	private float screenWidthDp;
	private float screenHeightDp;
	private boolean wasEnabled;
	private boolean panelEnabled;
	private Runnable refreshRunnable;
	private boolean navPanelVisible;
	/**
	 * These three timestamps are written by the helper classes through the static setters below.
	 */
	private long lastRefreshTime;
	private long lastNmeaTime;
	private long lastDisplayTime;
	/**
	 * Delay in milliseconds (60 s) before the watchdog task first runs.
	 */
	private final long refreshDelay = 60000;
	private final long timeout = 30000; // 30 sec
	private DateTimeFormatter dateFormatter = DateTimeFormat.forPattern("EE d MMM yyyy HH:mm:ss ZZ");
	private DateTimeFormatter timeFormatter = DateTimeFormat.forPattern("HH:mm:ss");
	/**
	 * Pattern "#" prints a whole number with no decimals.
	 */
	private DecimalFormat degreeFormat = new DecimalFormat("#");
	private boolean hasNmeaData = false;
	private boolean useLogSource = false;
	private ServiceManager serviceManager;
	/**
	 * For each slot N, selectedIndexN is the spinner position and valueN equals
	 * values[selectedIndexN]. Both are static, so every new panel overwrites them.
	 */
	private static int selectedIndex1;
	private static int value1;
	private static TextView description1;
	private static TextView label1;
	private static Spinner spinner1;
	private static int selectedIndex2;
	private static int value2;
	private static TextView description2;
	private static TextView label2;
	private static Spinner spinner2;
	private static int selectedIndex3;
	private static int value3;
	private static TextView description3;
	private static TextView label3;
	private static Spinner spinner3;
	private static int selectedIndex4;
	private static int value4;
	private static TextView description4;
	private static TextView label4;
	private static Spinner spinner4;
	private static int selectedIndex5;
	private static int value5;
	private static TextView description5;
	public static TextView getDescription1() {
		return description1;
	}



	public static TextView getDescription2() {
		return description2;
	}





	public static TextView getDescription3() {
		return description3;
	}





	public static TextView getDescription4() {
		return description4;
	}





	public static TextView getDescription5() {
		return description5;
	}

	public static Spinner getSpinner1() {
		return spinner1;
	}





	public static Spinner getSpinner2() {
		return spinner2;
	}





	public static Spinner getSpinner3() {
		return spinner3;
	}





	public static Spinner getSpinner4() {
		return spinner4;
	}





	public static Spinner getSpinner5() {
		return spinner5;
	}
	private static Spinner spinner5;
	private static TextView label5;
	private boolean useGmt;
	private Locale locale;
	public AutoFitTextView titleText;
	public static ServiceManager getServiceManager(NMEAPanel panel){
		return panel.serviceManager;
	}
	public static SharedPreferences getPreferences(NMEAPanel panel){
		return panel.preferences;
	}
	public static SharedPreferences.Editor getEditor(NMEAPanel panel){
		return panel.preferencesEditor;
	}
	public static Handler getHandler(NMEAPanel panel){
		return panel.handler;
	}
	public static long getLastDisplayTime(NMEAPanel panel){
		return panel.lastDisplayTime;
	}
	public static long getLastRefreshTime(NMEAPanel panel){
		return panel.lastRefreshTime;
	}
	public static long getLastNmeaTime(NMEAPanel panel){
		return panel.lastNmeaTime;
	}
	public static DateTimeFormatter getTimeFormatter(NMEAPanel panel){
		return panel.timeFormatter;
	}
	public static Locale getLocale(NMEAPanel panel){
		return panel.locale;
	}
	public static DateTimeZone getDisplayZone(NMEAPanel panel){
		return panel.displayZone;
	}
	public static boolean isPanelEnabled(NMEAPanel panel){
		return panel.panelEnabled;
	}
	public static boolean isUsingLogSource(NMEAPanel panel){
		return panel.useLogSource;
	}
	public static String formatDegreesFor(NMEAPanel panel, double degrees){
		return panel.formatDegrees(degrees);
	}

	/**
	 * Like the other setters here, it returns the value it stores, so the call can be used inside
	 * an expression.
	 */
	public static long setLastDisplayTime(NMEAPanel panel, long time){
		panel.lastDisplayTime = time;
		return time;
	}
	public static int getValue1(){
		return value1;
	}
	/**
	 * Updates only the mapped value and leaves selectedIndex1 untouched; the caller keeps the two
	 * in step.
	 */
	public static int setValue1(int value){
		NMEAPanel.value1  = value;
		return value1;
	}
	public static TextView getLabel1(){
		return label1;
	}
	public static int getValue2(){
		return value2;
	}
	public static int setValue2(int value){
		NMEAPanel.value2  = value;
		return value2;
	}
	public static TextView getLabel2(){
		return label2;
	}
	public static int getValue3(){
		return value3;
	}
	public static int setValue3(int value){
		NMEAPanel.value3  = value;
		return value3;
	}
	public static TextView getLabel3(){
		return label3;
	}
	public static int getValue4(){
		return value4;
	}
	public static int setValue4(int value){
		NMEAPanel.value4 = value;
		return value4;
	}
	public static TextView getLabel4(){
		return label4;
	}
	public static int getValue5(){
		return value5;
	}
	public static int setValue5(int value){
		NMEAPanel.value5 = value;
		return value5;
	}
	public static TextView getLabel5(){
		return label5;
	}
	public static long setLogReaderStart(NMEAPanel panel, long val){
		panel.logReaderStart  = val;
		return val;
	}
	public static long getLogReaderStart(NMEAPanel panel){
		return panel.logReaderStart;
	}
	public static long setLastNmeaTimeFrom(NMEAPanel panel, long time){
		panel.lastNmeaTime = time;
		return time;
	}
	public static String getTag(){
		return TAG;
	}
	public static long setLastRefreshTime(NMEAPanel panel, long time) {
		panel.lastRefreshTime = time;
		return time;
	}
	
	/**
	 * Reset to 0 whenever nmea_log_reader_started changes; otherwise set through
	 * setLogReaderStart.
	 */
	private long logReaderStart;
	
	/**
	 * Constructor for NmeaPanel object.
	 * 
	 * @param nmeaPanelLayout
	 */
	public NMEAPanel(LinearLayout nmeaPanelLayout) {
		// The application context is used rather than the layout's context, so the panel does not
		// hold on to an activity.
		context = SailGribApp.getAppContext();
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// A single editor is created once and handed to helpers through getEditor.
		preferencesEditor = preferences.edit();
		wasEnabled = false;
		panelEnabled = true;
		this.panelLayout = nmeaPanelLayout;

		// setUI runs first, so the arrays, slot views, locale and display zone exist before the
		// handler, watchdog and service manager are created.
		setUI();
		startListeningToNmea();

		
		preferences.registerOnSharedPreferenceChangeListener(this);
	}

	public LinearLayout getlinearLayoutNMEAPanel(){
		return this.panelLayout;
	}

	@SuppressLint("HandlerLeak")
	public void startListeningToNmea(){


		// The no-argument Handler binds to the calling thread's Looper, so this must be called on
		// a thread that has one, such as the UI thread.
		handler = new Handler();
		refreshRunnable = new NmeaWatchdogTask(this);
		
		// The watchdog is scheduled only when nmea_enabled is true, with its first run 60 s later;
		// any later runs depend on NmeaWatchdogTask itself.
		if (preferences.getBoolean("nmea_enabled", false)){
			handler.postDelayed(refreshRunnable, refreshDelay);
		}
		// A new ServiceManager replaces the previous one each time this method runs.
		serviceManager = new ServiceManager(context, ExternalDataService.class, new NmeaPanelHandler(this));    
	}

	/**
	 * Only sets a flag, which helpers read through isPanelEnabled.
	 */
	public void enableNMEAPanel() {
		// enable the NMEA panel
		panelEnabled = true;
	}

	public void disableNMEAPanel() {
		// disable the NMEA panel
		panelEnabled = false;
	}

	/**
	 * Relies on serviceManager, which the constructor sets through startListeningToNmea.
	 */
	public boolean isBound(){
		return serviceManager.isBound();
	}
	
	/**
	 * Also removes any pending watchdog run, so no refresh fires after unbinding.
	 */
	public void unbindExternalDataService(){
		if (serviceManager != null && serviceManager.isBound()){
			serviceManager.unbind();
			Log.d(TAG, "Unbinding from ExternalDataService");
		}
		if (handler != null && refreshRunnable != null){
			handler.removeCallbacks(refreshRunnable);
		}
	}
	
	/**
	 * Unbinds first when already bound, so bind is never called twice in a row; the watchdog is
	 * not rescheduled here.
	 */
	public void bindExternalDataService(){
		if (serviceManager != null){
			if (serviceManager.isBound()){
				serviceManager.unbind();
				Log.d(TAG, "Unbinding from ExternalDataService");
			}
			serviceManager.bind();
			Log.d(TAG, "Binding to ExternalDataService");
		}

	}
	

	public void setUI(){
		//Spinner
		values  = context.getResources().getIntArray(R.array.dynamic_values);
		summaries  = context.getResources().getStringArray(R.array.dynamic_values_summary);

		DisplayMetrics display = context.getResources().getDisplayMetrics();
		// Converts pixels to dp; for example, 1080 px at density 3.0 gives 360 dp.
		screenWidthDp = display.widthPixels/display.density;
		screenHeightDp = display.heightPixels/display.density;

		// Here the flag can only become true; onSharedPreferenceChanged later sets it either way.
		if (preferences.getString("nmea_source", context.getString(R.string.default_nmea_source)).equalsIgnoreCase("Log")){
			// get NMEA data from the log 
			useLogSource = true;
		}
		// Title text
		titleText = (AutoFitTextView) panelLayout.findViewById(R.id.text_view_panel_title);
		String titleString = context.getResources().getString(R.string.NMEA_panel_title);
		titleText.setText(titleString);
		titleText.setTextColor(Color.parseColor("#ff0000"));
		
		
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context,
				R.array.dynamic_labels, R.layout.nmea_simple_spinner_item);
		// Screens under 480 dp tall use the small item layout; one adapter is shared by all five
		// spinners.
		if (screenHeightDp < 480){
			adapter = ArrayAdapter.createFromResource(context,
					R.array.dynamic_labels, R.layout.nmea_simple_spinner_item_small);
		}
		adapter.setDropDownViewResource(R.layout.nmea_simple_spinner_dropdown_item);


		spinner1 = (Spinner) panelLayout.findViewById(R.id.spinner_dynamic_data_1);
		label1 = (TextView) panelLayout.findViewById(R.id.text_view_dynamic_1);
		description1 = (TextView) panelLayout.findViewById(R.id.text_view_dynamic_2);
		// Screens under 480 dp wide shrink each description to 10 sp.
		if (screenWidthDp < 480){
			description1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		}
		spinner1.setAdapter(adapter);
		spinner1.setOnItemSelectedListener(new DynamicData1SelectedListener(this));
		// Saved index for this slot; the defaults are 4, 5, 6, 7 and 11 for slots 1 to 5. The
		// listener is attached before setSelection.
		selectedIndex1 = preferences.getInt("nmea_dynamic_data1", 4);
		value1 = values[selectedIndex1];
		spinner1.setSelection(selectedIndex1);
		description1.setText(summaries[selectedIndex1]);

		spinner2 = (Spinner) panelLayout.findViewById(R.id.spinner_dynamic_data_2);
		label2 = (TextView) panelLayout.findViewById(R.id.text_view_dynamic_3);
		description2 = (TextView) panelLayout.findViewById(R.id.text_view_dynamic_4);
		if (screenWidthDp < 480){
			description2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		}
		spinner2.setAdapter(adapter);
		spinner2.setOnItemSelectedListener(new DynamicData2SelectedListener(this));
		selectedIndex2 = preferences.getInt("nmea_dynamic_data2", 5);
		value2 = values[selectedIndex2];
		spinner2.setSelection(selectedIndex2);
		description2.setText(summaries[selectedIndex2]);

		spinner3 = (Spinner) panelLayout.findViewById(R.id.spinner_dynamic_data_3);
		label3 = (TextView) panelLayout.findViewById(R.id.text_view_dynamic_5);
		description3 = (TextView) panelLayout.findViewById(R.id.text_view_dynamic_6);
		if (screenWidthDp < 480){
			description3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		}
		spinner3.setAdapter(adapter);
		spinner3.setOnItemSelectedListener(new DynamicData3SelectedListener(this));
		selectedIndex3 = preferences.getInt("nmea_dynamic_data3", 6);
		value3 = values[selectedIndex3];
		spinner3.setSelection(selectedIndex3);
		description3.setText(summaries[selectedIndex3]);
		
		spinner4 = (Spinner) panelLayout.findViewById(R.id.spinner_dynamic_data_4);
		label4 = (TextView) panelLayout.findViewById(R.id.text_view_dynamic_7);
		description4 = (TextView) panelLayout.findViewById(R.id.text_view_dynamic_8);
		if (screenWidthDp < 480){
			description4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		}
		spinner4.setAdapter(adapter);
		spinner4.setOnItemSelectedListener(new DynamicData4SelectedListener(this));
		selectedIndex4 = preferences.getInt("nmea_dynamic_data4", 7);
		value4 = values[selectedIndex4];
		spinner4.setSelection(selectedIndex4);
		description4.setText(summaries[selectedIndex4]);
		
		spinner5 = (Spinner) panelLayout.findViewById(R.id.spinner_dynamic_data_5);
		label5 = (TextView) panelLayout.findViewById(R.id.text_view_dynamic_9);
		description5 = (TextView) panelLayout.findViewById(R.id.text_view_dynamic_10);
		if (screenWidthDp < 480){
			description5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		}
		spinner5.setAdapter(adapter);
		spinner5.setOnItemSelectedListener(new DynamicData5SelectedListener(this));
		selectedIndex5 = preferences.getInt("nmea_dynamic_data5", 11);
		value5 = values[selectedIndex5];
		spinner5.setSelection(selectedIndex5);
		description5.setText(summaries[selectedIndex5]);


		/* displayZone is either the local time zone or GMT.
		 * The language is checked with its ISO 639-2/T code.
		 */
		String language = Locale.getDefault().getISO3Language();
		// The list holds both three-letter forms for French ("fre", "fra") and German ("ger",
		// "deu").
		List<String> listOfEuropeanLang = Arrays.asList("fre", "fra", "eng", "spa", "ger", "deu");
		DateTimeZone zone = DateTimeZone.getDefault();
		useGmt = preferences.getBoolean("use_gmt", false);
		// Any language outside the list falls back to Locale.US for formatting.
		if (listOfEuropeanLang.contains(language))
			// French, English, Spanish or German
			locale = Locale.getDefault();
		else
			// default to English
			locale = Locale.US;
		
		if (useGmt)
			displayZone = DateTimeZone.UTC;
		else
			displayZone = zone;
		
	}
	
	/**
	 * Repeats setUI's locale and zone choice but takes the GMT flag as an argument; it neither
	 * reads use_gmt nor changes useGmt.
	 */
	public void setDisplayZone(boolean gmt) {
		/* displayZone is either the local time zone or GMT.
		 * The language is checked with its ISO 639-2/T code.
		 */
		String language = Locale.getDefault().getISO3Language();
		List<String> listOfEuropeanLang = Arrays.asList("fre", "fra", "eng", "spa", "ger", "deu");
		DateTimeZone zone = DateTimeZone.getDefault();
		if (listOfEuropeanLang.contains(language))
			// French, English, Spanish or German
			locale = Locale.getDefault();
		else
			// default to English
			locale = Locale.US;
		
		if (gmt)
			displayZone = DateTimeZone.UTC;
		else
			displayZone = zone;
		
	}
	
	private String formatDegrees(double deg){
		// Rounds to the nearest whole degree and maps 360 to 0: 359.6 rounds to 360 and returns
		// "0", 359.4 returns "359" and 361 stays "361".
		if (degreeFormat.format(Math.round(deg)).equalsIgnoreCase("360")){
			return degreeFormat.format(Math.round(0));
		}
		return degreeFormat.format(Math.round(deg));
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sp, String key) {

		if (key.equalsIgnoreCase("nmea_source")){
			if (sp.getString("nmea_source", context.getString(R.string.default_nmea_source)).equalsIgnoreCase("Log")){
				// get NMEA data from the log 
				useLogSource = true;
			}else{
				useLogSource = false;
			}
		}
		
		if (key.equalsIgnoreCase("stateButtonNavPanel")){
			int panelState = sp.getInt("stateButtonNavPanel", 0);
			if (panelState == 2){
				navPanelVisible = true;
			}else{
				navPanelVisible = false;
			}
		}
		
		if (key.equalsIgnoreCase("nmea_log_reader_started")){
			logReaderStart = 0;
		}
		
	}
}
