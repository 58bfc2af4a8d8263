/*
 * Drives the NMEA data settings screen: it builds the preference list from XML, keeps summaries
 * and enabled states in step with the stored values, and starts, stops or restarts the external
 * data service through a ServiceManager. Source, protocol, address and port are filled in per data
 * source, both on resume and whenever a key changes. Helper classes such as the click listeners,
 * handlers and scheduled tasks cannot reach private state, so they go through the static accessors
 * to read or update the statistics counters, the handler, the USB port list and the service
 * controls. The change listener is registered in onResume and removed in onPause, so preference
 * changes are only handled while the screen is in front.
 */
package com.valtarel.nmea;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.valtarel.paid.R;
import com.valtarel.paid.SailGribApp;
import com.valtarel.util.IPAddressValidator;
import com.valtarel.util.LocaleHelper;
import com.valtarel.util.SeekBarPreference;
import com.valtarel.util.ServiceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import unnamed.NmeaSettingsHandler;
import unnamed.WifiSettingsClickListener;
import unnamed.StartNmeaServiceTask;
import unnamed.UsbDeviceScanTask;
import unnamed.NmeaStatsHandler;
import unnamed.ServiceToggleClickListener;
import unnamed.CalibrationClickListener;
import unnamed.NkeSettingsClickListener;
import unnamed.UltrasonicSettingsClickListener;
import unnamed.NmeaFileFilter;
import unnamed.FileNameComparator2;
import unnamed.WifiInfoClickListener;

@SuppressWarnings({ "deprecation" })
public class NMEASettingsActivity extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	private static final String logTag = NMEASettingsActivity.class
			.getSimpleName();

	// Both fields are this activity, kept as typed aliases so helper code can fetch the context
	// through getSettingsContext.
	private Activity activity = this;
	private Context context = this; 
	// Cached copy of "nmea_enabled", read in onResume and refreshed when that key changes, so the
	// disable-everything block matches the stored switch.
	private boolean nmeaEnabled;
	// One-shot guard for the Bluetooth LE source, set before UltrasonicSettingsActivity is opened,
	// so returning to this screen does not open it again.
	private boolean ultrasonicSettingsOpened;
	// Time of the last accepted start request; 0 after onCreate, so the first request always
	// passes the 5-second throttle in startNmeaServiceIfDue.
	private long lastStartAttemptMillis;
	// Both are public so other code can write the same default preferences; the editor is created
	// once in onCreate and reused, except that toggleNmeaService replaces it with a fresh one.
	public SharedPreferences sharedPrefs;
	public SharedPreferences.Editor prefsEditor;

	private Preference startPref;
	private Preference debugSentencesPref;
	private Preference debugStatsPref;
	private Preference speedCalibrationPref;
	private Preference nkeParamsPref;
	private Preference ultrasonicParamsPref;
	private ListPreference nmeaSourcePref;
	private ListPreference protocolPref;
	private EditTextPreference serverIpPref;
	private EditTextPreference portPref;
	private CheckBoxPreference logReaderModePref;

	private SeekBarPreference maxDistCpaPref;
	private SeekBarPreference maxTimeCpaPref;
	private SeekBarPreference boatSmoothingPref;
	private SeekBarPreference windSmoothingPref;


	private ListPreference logFilePref;
	private ListPreference laylineTypePref;

	// Start time and sentence counter for the debug statistics, reset in onCreate and otherwise
	// only changed through the static accessors.
	private long startTimeMillis;
	private int updateCount;

	// Last received sentence, kept for the debug sentence preference; it starts as an empty string
	// and is set through setLastSentence.
	private String lastSentence;

	private ServiceManager serviceManager;
	private UsbManager usbManager;
	// Static, so every instance of this screen shares one worker thread, and a restart task
	// scheduled by one instance still runs after that instance is gone.
	private static final ScheduledExecutorService scheduler = Executors
			.newSingleThreadScheduledExecutor();
	
	// The only toast this class keeps a reference to; it is cancelled before a new one is made, so
	// repeated actions replace the message instead of queueing behind it.
	private Toast currentToast;
	// Times of the last fix and last event, written and read only through the accessors below.
	private long lastFixMillis;
	private long lastEventMillis;
	// Handler bound to this activity; onResume and the source-change listener post message 101 to
	// it for one source, and helpers reach it through getHandler.
	private final Handler handler = new NmeaSettingsHandler(this);

	// Starts empty; this class only creates the list and hands it out through getUsbPorts, it
	// never fills it itself.
	private List<UsbSerialPort> usbPorts = new ArrayList<UsbSerialPort>();

	// Accessors used by the helper classes in the unnamed package
	public static int setUpdateCount(NMEASettingsActivity activity, int count) {
		// Each setter returns the value it stored, so a caller can assign and use the value in one
		// expression.
		activity.updateCount = count;
		return count;
	}

	public static long setLastEventMillis(NMEASettingsActivity activity, long millis) {
		activity.lastEventMillis = millis;
		return millis;
	}

	public static ServiceManager getServiceManager(NMEASettingsActivity activity) {
		return activity.serviceManager;
	}

	public static String getLogTag() {
		return logTag;
	}

	public static String setLastSentence(NMEASettingsActivity activity, String sentence) {
		activity.lastSentence = sentence;
		return sentence;
	}

	public static long setLastFixMillis(NMEASettingsActivity activity, long millis) {
		activity.lastFixMillis = millis;
		return millis;
	}

	public static void requestUsbDeviceRefresh(NMEASettingsActivity activity) {
		activity.refreshUsbDevices();
	}

	public static Handler getHandler(NMEASettingsActivity activity) {
		return activity.handler;
	}

	public static int incrementUpdateCount(NMEASettingsActivity activity) {
		// Post-increment: the value before the increment is returned, so a count of 5 yields 5 and
		// leaves 6 stored.
		return activity.updateCount++;
	}

	public static int getUpdateCount(NMEASettingsActivity activity) {
		return activity.updateCount;
	}

	public static long getStartTimeMillis(NMEASettingsActivity activity) {
		return activity.startTimeMillis;
	}

	public static long getLastFixMillis(NMEASettingsActivity activity) {
		return activity.lastFixMillis;
	}

	public static long getLastEventMillis(NMEASettingsActivity activity) {
		return activity.lastEventMillis;
	}

	public static Preference getDebugStatsPref(NMEASettingsActivity activity) {
		return activity.debugStatsPref;
	}

	public static String getLastSentence(NMEASettingsActivity activity) {
		return activity.lastSentence;
	}

	public static Preference getDebugSentencesPref(NMEASettingsActivity activity) {
		return activity.debugSentencesPref;
	}

	// Goes through the 5-second throttle in startNmeaServiceIfDue rather than toggling directly,
	// so repeated clicks within that window are dropped.
	public static void requestNmeaServiceStart(NMEASettingsActivity activity) {
		activity.startNmeaServiceIfDue();
	}

	// Has an effect only while the service is running, because stopNmeaService checks isRunning
	// first.
	public static void requestNmeaServiceStop(NMEASettingsActivity activity) {
		activity.stopNmeaService();
	}

	public static Context getSettingsContext(NMEASettingsActivity activity) {
		return activity.context;
	}

	public static UsbManager getUsbManager(NMEASettingsActivity activity) {
		return activity.usbManager;
	}

	public static List<UsbSerialPort> getUsbPorts(NMEASettingsActivity activity) {
		return activity.usbPorts;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The preference screen has to be inflated before any findPreference call below, because
		// each lookup returns null until the XML is loaded.
		addPreferencesFromResource(R.xml.nmea_settings_preferences);

		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefsEditor = sharedPrefs.edit();

		// Marks this screen as open in shared preferences; onDestroy writes it back to false, so
		// the two calls stay paired.
		prefsEditor.putBoolean("inNMEASettingsActivity", true);
		prefsEditor.commit();
		
		nmeaSourcePref = (ListPreference) getPreferenceScreen().findPreference("nmea_source");
		protocolPref = (ListPreference)getPreferenceScreen().findPreference("protocol");
		serverIpPref = (EditTextPreference) getPreferenceScreen().findPreference("server_ip_address");
		portPref = (EditTextPreference)getPreferenceScreen().findPreference("port");
		maxDistCpaPref = (SeekBarPreference) getPreferenceScreen().findPreference("max_dist_cpa_alarm");
		maxTimeCpaPref = (SeekBarPreference) findPreference("max_time_cpa_alarm");
		boatSmoothingPref = (SeekBarPreference) getPreferenceScreen().findPreference("boat_smoothing");
		// Stored smoothing values are shown with a floor of 1: a stored 0 appears as "1" in the
		// summary, and an absent key uses the default 10.
		int value = Math.max(1, sharedPrefs.getInt("boat_smoothing", 10));
		boatSmoothingPref.setSummary(getString(R.string.nmea_smoothing_description).replace("$1", Integer.toString(value)));
		windSmoothingPref = (SeekBarPreference) getPreferenceScreen().findPreference("wind_smoothing");
		value = Math.max(1, sharedPrefs.getInt("wind_smoothing", 10));
		windSmoothingPref.setSummary(getString(R.string.wind_smoothing_description).replace("$1", Integer.toString(value)));


		// Reset the timers and counters
		lastStartAttemptMillis = 0;
		// Reset on every creation, so statistics computed from startTimeMillis and updateCount
		// count only from when this screen was built.
		startTimeMillis = System.currentTimeMillis();
		updateCount = 0;
		lastSentence = "";


		// Instantiate a service manager
		serviceManager = new ServiceManager(SailGribApp.getAppContext(),
				ExternalDataService.class, new NmeaStatsHandler(this));

		debugSentencesPref = getPreferenceScreen().findPreference("debug_nmea_sentences");
		debugStatsPref = getPreferenceScreen().findPreference("debug_nmea_stats");

		startPref = getPreferenceScreen().findPreference("nmea_start");

		// Overwrites "nmea_service_started" with the real running state, so a flag left over from
		// an earlier session cannot make the button show the wrong action.
		if (serviceManager.isRunning()) {
			prefsEditor.putBoolean("nmea_service_started", true);
		} else {
			prefsEditor.putBoolean("nmea_service_started", false);
		}
		prefsEditor.commit();

		// The button title reads the flag that was just committed, so it offers "stop" while the
		// service runs and "start" otherwise.
		if (sharedPrefs.getBoolean("nmea_service_started", false)) {
			startPref.setTitle(getString(R.string.stop_nmea_service));
			startPref.setSummary(getString(R.string.stop_nmea_service_summary));
		} else {
			startPref.setTitle(getString(R.string.start_nmea_service));
			startPref.setSummary(getString(R.string.start_nmea_service_summary));
		}

		// register preference click listener
		startPref.setOnPreferenceClickListener(new ServiceToggleClickListener(this));

		laylineTypePref = (ListPreference) findPreference("layline_current_type");
		final String[] values = getResources().getStringArray(R.array.layline_current_types);
		// The stored string is parsed as an index into the layline type array; the default "1"
		// picks the second entry, and a stored value outside the array would throw here.
		laylineTypePref.setSummary(values[Integer.parseInt(sharedPrefs.getString("layline_current_type", "1"))]);

		speedCalibrationPref = getPreferenceScreen().findPreference("nmea_speedometer_calibration");
		// register preference click listener
		speedCalibrationPref
		.setOnPreferenceClickListener(new CalibrationClickListener(this));

		nkeParamsPref = getPreferenceScreen().findPreference("nmea_set_nke_parameters");
		// register preference click listener
		nkeParamsPref
		.setOnPreferenceClickListener(new NkeSettingsClickListener(this));

		ultrasonicParamsPref = getPreferenceScreen().findPreference("nmea_set_ultrasonic_parameters");
		// register preference click listener
		ultrasonicParamsPref
		.setOnPreferenceClickListener(new UltrasonicSettingsClickListener(this));

		// Only the references are taken here; onResume fills the log file entries every time the
		// screen comes back to the front.
		logFilePref = (ListPreference) getPreferenceScreen().findPreference("log_file");

		logReaderModePref = (CheckBoxPreference) getPreferenceScreen().findPreference("nmea_log_reader_mode");

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Summaries for source, protocol, address and port are refreshed on every resume, because
		// another screen may have changed those values in the meantime.
		nmeaEnabled = sharedPrefs.getBoolean("nmea_enabled", false);
		nmeaSourcePref.setSummary(sharedPrefs.getString("nmea_source", getString(R.string.pref_nmea_source_default)));
		protocolPref.setSummary(sharedPrefs.getString("protocol", getString(R.string.pref_protocol_default)));
		serverIpPref.setSummary(sharedPrefs.getString("server_ip_address", getString(R.string.server_ip_address_default)));
		portPref.setSummary(sharedPrefs.getString("port", getString(R.string.server_port_default)));

		String nmea_source_value = sharedPrefs.getString("nmea_source", getString(R.string.pref_nmea_source_default));
		String protocol_value = sharedPrefs.getString("protocol", getString(R.string.pref_protocol_default));

		// Each known source value, matched ignoring case, gets a fixed address, port and protocol
		// from string resources, and the fields it fixes are locked; sources not listed fall
		// through to the final else, which unlocks all three for manual entry.
		if (nmea_source_value.equalsIgnoreCase("NKE")){
			serverIpPref.setText(getString(R.string.server_ip_address_default));
			portPref.setText(getString(R.string.server_port_default));
			serverIpPref.setSummary(getString(R.string.server_ip_address_default));
			portPref.setSummary(getString(R.string.server_port_default));
			serverIpPref.setEnabled(false);
			portPref.setEnabled(false);
			protocolPref.setValue("TCP");
			protocolPref.setSummary("TCP");
			protocolPref.setEnabled(true);
		} else if (nmea_source_value.equalsIgnoreCase("MiniPlex")){
			serverIpPref.setText(getString(R.string.miniplex_server_ip_address));
			portPref.setText(getString(R.string.miniplex_server_port));
			serverIpPref.setSummary(getString(R.string.miniplex_server_ip_address));
			portPref.setSummary(getString(R.string.miniplex_server_port));
			serverIpPref.setEnabled(false);
			portPref.setEnabled(false);
			protocolPref.setValue("TCP");
			protocolPref.setSummary("TCP");
			protocolPref.setEnabled(false);
		} else if (nmea_source_value.equalsIgnoreCase("vYacht")){
			serverIpPref.setText(getString(R.string.vYacht_server_ip_address));
			portPref.setText(getString(R.string.vYacht_server_port));
			serverIpPref.setSummary(getString(R.string.vYacht_server_ip_address));
			portPref.setSummary(getString(R.string.vYacht_server_port));
			serverIpPref.setEnabled(false);
			portPref.setEnabled(false);
			protocolPref.setValue("TCP");
			protocolPref.setSummary("TCP");
			protocolPref.setEnabled(false);
		} else if (nmea_source_value.equalsIgnoreCase("VesperMarine")){
			serverIpPref.setText(getString(R.string.vesper_server_ip_address));
			portPref.setText(getString(R.string.vesper_server_port));
			serverIpPref.setSummary(getString(R.string.vesper_server_ip_address));
			portPref.setSummary(getString(R.string.vesper_server_port));
			serverIpPref.setEnabled(false);
			portPref.setEnabled(false);
			protocolPref.setValue("TCP");
			protocolPref.setSummary("TCP");
			protocolPref.setEnabled(false);
		} else if (nmea_source_value.equalsIgnoreCase("Optimizer")) {
			serverIpPref.setEnabled(true);
			serverIpPref.setText(getString(R.string.optimizer_server_ip_address));
			serverIpPref.setSummary(getString(R.string.optimizer_server_ip_address));
			// For this source the port is the only value that depends on the stored protocol:
			// "UDP" selects the UDP port resource, and any other protocol selects the TCP one.
			if (protocol_value.equalsIgnoreCase("UDP")) {
				portPref.setText(getString(R.string.optimizer_server_ip_port_UDP));
				portPref.setSummary(getString(R.string.optimizer_server_ip_port_UDP));
			} else {
				portPref.setText(getString(R.string.optimizer_server_ip_port_TCP));
				portPref.setSummary(getString(R.string.optimizer_server_ip_port_TCP));
			}
			serverIpPref.setEnabled(false);
			portPref.setEnabled(false);
			protocolPref.setEnabled(true);
		} else if (nmea_source_value.equalsIgnoreCase("Log")) {
			serverIpPref.setText(getString(R.string.log_server_ip_address));
			portPref.setText(getString(R.string.log_server_ip_port));
			serverIpPref.setSummary(getString(R.string.log_server_ip_address));
			portPref.setSummary(getString(R.string.log_server_ip_port));
			protocolPref.setValue("UDP");
			protocolPref.setSummary("UDP");
			protocolPref.setEnabled(false);
			serverIpPref.setEnabled(false);
			portPref.setEnabled(false);
		} else if (nmea_source_value.equalsIgnoreCase("AIS_Share")) {
			serverIpPref.setText(getString(R.string.dummy_aisshare_ip_address));
			portPref.setText(getString(R.string.dummy_aisshare_ip_port));
			serverIpPref.setSummary(getString(R.string.dummy_aisshare_ip_address));
			portPref.setSummary(getString(R.string.dummy_aisshare_ip_port));
			serverIpPref.setEnabled(false);
			portPref.setEnabled(false);
			protocolPref.setValue("UDP");
			protocolPref.setSummary("UDP");
			protocolPref.setEnabled(false);
		} else if (nmea_source_value.equalsIgnoreCase("dAISy")) {
			serverIpPref.setText(getString(R.string.dummy_daisy_ip_address));
			portPref.setText(getString(R.string.dummy_daisy_ip_port));
			serverIpPref.setSummary(getString(R.string.dummy_daisy_ip_address));
			portPref.setSummary(getString(R.string.dummy_daisy_ip_port));
			protocolPref.setValue("UDP");
			protocolPref.setSummary("UDP");
			protocolPref.setEnabled(false);
			serverIpPref.setEnabled(false);
			portPref.setEnabled(false);
			// Besides the fixed values, this source also posts message 101 to the handler, whose
			// reaction is defined in NmeaSettingsHandler.
			handler.sendEmptyMessage(101);
		} else if (nmea_source_value.equalsIgnoreCase("DK_Innovation")) {
			serverIpPref.setText(getString(R.string.dkinnovation_server_ip_address));
			portPref.setText(getString(R.string.dkinnovation_server_ip_port));
			serverIpPref.setSummary(getString(R.string.dkinnovation_server_ip_address));
			portPref.setSummary(getString(R.string.dkinnovation_server_ip_port));
			serverIpPref.setEnabled(false);
			portPref.setEnabled(false);
			protocolPref.setValue("TCP");
			protocolPref.setSummary("TCP");
			protocolPref.setEnabled(false);
		} else if (nmea_source_value.equalsIgnoreCase("Digital_Yacht")) {
			serverIpPref.setText(getString(R.string.digital_yacht_server_ip_address));
			portPref.setText(getString(R.string.digital_yacht_server_ip_port));
			serverIpPref.setSummary(getString(R.string.digital_yacht_server_ip_address));
			portPref.setSummary(getString(R.string.digital_yacht_server_ip_port));
			serverIpPref.setEnabled(false);
			portPref.setEnabled(false);
			protocolPref.setValue("UDP");
			protocolPref.setSummary("UDP");
			protocolPref.setEnabled(true);
		} else if (nmea_source_value.equalsIgnoreCase("teamSurv")) {
			serverIpPref.setText(getString(R.string.teamsurv_server_ip_address));
			portPref.setText(getString(R.string.teamsurv_server_ip_port));
			serverIpPref.setSummary(getString(R.string.teamsurv_server_ip_address));
			portPref.setSummary(getString(R.string.teamsurv_server_ip_port));
			serverIpPref.setEnabled(false);
			portPref.setEnabled(false);
			protocolPref.setValue("UDP");
			protocolPref.setSummary("UDP");
			protocolPref.setEnabled(true);
		} else if (nmea_source_value.equalsIgnoreCase("Digital_Yacht_Demo")) {
			serverIpPref.setText(getString(R.string.digital_yacht_demo_server_ip_address));
			portPref.setText(getString(R.string.digital_yacht_demo_server_ip_port));
			serverIpPref.setSummary(getString(R.string.digital_yacht_demo_server_ip_address));
			portPref.setSummary(getString(R.string.digital_yacht_demo_server_ip_port));
			serverIpPref.setEnabled(false);
			portPref.setEnabled(false);
			protocolPref.setValue("TCP");
			protocolPref.setSummary("TCP");
			protocolPref.setEnabled(false);
		} else if (nmea_source_value.equalsIgnoreCase("Ultrasonic")) {
			serverIpPref.setText(getString(R.string.ultrasonic_server_ip_address));
			portPref.setText(getString(R.string.ultrasonic_server_ip_port));
			serverIpPref.setSummary(getString(R.string.ultrasonic_server_ip_address));
			portPref.setSummary(getString(R.string.ultrasonic_server_ip_port));
			serverIpPref.setEnabled(false);
			portPref.setEnabled(false);
			protocolPref.setValue("Bluetooth LE");
			protocolPref.setSummary("Bluetooth LE");
			protocolPref.setEnabled(false);
			// While no Bluetooth device address is stored, the Ultrasonic source opens
			// UltrasonicSettingsActivity once per screen; coming back from it does not reopen it.
			String mDeviceName = sharedPrefs.getString("mDeviceAddress", "");
			if (mDeviceName.equals("") && !ultrasonicSettingsOpened){
				// No Bluetooth Ultrasonic sensor selected yet: open its settings
				ultrasonicSettingsOpened = true;
				startActivity(new Intent(this, UltrasonicSettingsActivity.class));	
			}

		} else {
			protocolPref.setEnabled(true);
			serverIpPref.setEnabled(true);
			portPref.setEnabled(true);
		}


		// Ensures the log folder exists; mkdirs may only fail by returning false or by throwing
		// SecurityException, and in both cases the listing below falls back to the "no file found"
		// entry.
		File dir = new File(Environment.getExternalStorageDirectory() + "/sailgrib/nmea/");
		try{
			dir.mkdirs();
		} catch(SecurityException se){
			Log.e(logTag, "" + se.getMessage());
		}  
		// When the folder does not exist, cannot be listed or is empty, entries gets one entry,
		// whose text and value are the "no file found" message.
		CharSequence[] entries = null;
		// A null result from listFiles means the folder could not be listed; that case shows a
		// toast, leaves entries null and relies on the fallback further down.
		if (dir.exists()){
			File[] files = dir.listFiles(new NmeaFileFilter(this));
			if (files == null){
				Toast.makeText(this, getString(R.string.no_nmea_file_found), Toast.LENGTH_LONG).show();
			} else if (files.length > 0){
				// Files are sorted with FileNameComparator2 before use, so the list order comes
				// from that comparator and not from the file system.
				Arrays.sort(files, new FileNameComparator2(this));

				// Bare file names are used, so the value stored under "log_file" is a name within
				// the nmea folder, not a full path.
				entries = new CharSequence[files.length];
				for (int i = 0; i < files.length; i++){
					entries[i] = files[i].getName();
				}
			} else {
				entries = new CharSequence[] {getString(R.string.no_nmea_file_found)};
				Toast.makeText(this, getString(R.string.no_nmea_file_found), Toast.LENGTH_LONG).show();
			}
		}
		// Covers a missing folder and an unreadable one alike, so setEntries never receives null.
		if (entries == null) {
			entries = new CharSequence[] {getString(R.string.no_nmea_file_found)};
		}
		// Entries double as values, so the stored choice equals the displayed text; when no file
		// exists, the "no file found" message itself becomes the only selectable value.
		logFilePref.setEntries(entries);
		logFilePref.setEntryValues(entries);
		// The summary shows the stored file name, or an empty string when none is chosen.
		logFilePref.setSummary(sharedPrefs.getString("log_file",""));

		// Disable/enable other preferences based on whether or not NMEA is
		// enabled
		if (!nmeaEnabled) {
			getPreferenceScreen().findPreference("overwite_speed_course_through_water").setEnabled(false);
			getPreferenceScreen().findPreference("log_nmea_txt").setEnabled(false);
			getPreferenceScreen().findPreference("keep_screen_on").setEnabled(false);
			getPreferenceScreen().findPreference("nmea_source").setEnabled(false);
			getPreferenceScreen().findPreference("protocol").setEnabled(false);
			getPreferenceScreen().findPreference("server_ip_address").setEnabled(false);
			getPreferenceScreen().findPreference("port").setEnabled(false);
			getPreferenceScreen().findPreference("nmea_start").setEnabled(false);
			getPreferenceScreen().findPreference("debug_nmea_stats").setEnabled(false);
			getPreferenceScreen().findPreference("debug_nmea_sentences").setEnabled(false);
			getPreferenceScreen().findPreference("nmea_log_reader_mode").setEnabled(false);
			getPreferenceScreen().findPreference("log_file").setEnabled(false);
			getPreferenceScreen().findPreference("nmea_set_nke_parameters").setEnabled(false);
			getPreferenceScreen().findPreference("nmea_set_ultrasonic_parameters").setEnabled(false);
			getPreferenceScreen().findPreference("layline_current_type").setEnabled(false);

		}

		// Registered only here and removed in onPause, so the listener runs only while the screen
		// is visible and the two calls must stay paired.
		getPreferenceScreen().getSharedPreferences()
		.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		// Unregistered before super.onPause, so no change callback reaches the screen while it is
		// being paused.
		getPreferenceScreen().getSharedPreferences()
		.unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// The base context is swapped for the one LocaleHelper returns, so resources used by this
		// screen follow the app's own language setting.
		super.attachBaseContext(LocaleHelper.onAttach(newBase));
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Enabling or disabling NMEA toggles the whole group of related preferences; switching it
		// off also flags the service to stop and resets the start button.
		if (key.equals("nmea_enabled")) {
			nmeaEnabled = sharedPreferences.getBoolean("nmea_enabled", false);
			String source = sharedPreferences.getString("nmea_source", getString(R.string.pref_nmea_source_default));
			if (nmeaEnabled) {
				// If NMEA is now enabled, enable all NMEA-related preferences
				getPreferenceScreen().findPreference("overwite_speed_course_through_water").setEnabled(true);
				getPreferenceScreen().findPreference("log_nmea_txt").setEnabled(true);
				getPreferenceScreen().findPreference("keep_screen_on").setEnabled(true);
				getPreferenceScreen().findPreference("nmea_source").setEnabled(true);
				getPreferenceScreen().findPreference("protocol").setEnabled(true);
				// The address and port fields are unlocked only for sources that lack a fixed
				// endpoint; every source named in this test keeps the values the source-specific
				// code assigned to it.
				if ((source.equalsIgnoreCase("NKE") == false )&&
						(source.equalsIgnoreCase("MiniPlex") == false) &&
						(source.equalsIgnoreCase("vYacht") == false) &&
						(source.equalsIgnoreCase("VesperMarine") == false) &&
						(source.equalsIgnoreCase("Optimizer") == false) &&
						(source.equalsIgnoreCase("AIS_Share") == false) &&
						(source.equalsIgnoreCase("dAISy") == false) &&
						(source.equalsIgnoreCase("DK_Innovation") == false) &&
						(source.equalsIgnoreCase("Digital_Yacht") == false) &&
						(source.equalsIgnoreCase("Digital_Yacht_Demo") == false) &&
						(source.equalsIgnoreCase("teamSurv") == false) &&
						(source.equalsIgnoreCase("Ultrasonic") == false) &&
						(source.equalsIgnoreCase("Log")== false)) {
					getPreferenceScreen().findPreference("server_ip_address").setEnabled(true);
					getPreferenceScreen().findPreference("port").setEnabled(true);
				}
				getPreferenceScreen().findPreference("nmea_start").setEnabled(true);
				getPreferenceScreen().findPreference("debug_nmea_stats").setEnabled(true);
				getPreferenceScreen().findPreference("debug_nmea_sentences").setEnabled(true);
				getPreferenceScreen().findPreference("nmea_log_reader_mode").setEnabled(true);
				getPreferenceScreen().findPreference("log_file").setEnabled(true);
				getPreferenceScreen().findPreference("nmea_set_nke_parameters").setEnabled(true);
				getPreferenceScreen().findPreference("nmea_set_ultrasonic_parameters").setEnabled(true);
				getPreferenceScreen().findPreference("layline_current_type").setEnabled(true);
			
			// Once NMEA is switched on, a dialog shows the current Wi-Fi network name, or a
			// no-network message when the name is empty, and offers either to go to the Wi-Fi
			// settings or to continue through WifiInfoClickListener with the chosen source.
			WifiReceiver receiverWifi = new WifiReceiver();
			Log.d(logTag, " WifiReceiver SSID" + receiverWifi.getSSID());
			String message;
			if (receiverWifi.getSSID().length() > 0){
				message = getString(R.string.connected_to) + receiverWifi.getSSID() + "\n"+ getString(R.string.choose_different_wifi_network);
				
			} else {
				message = getString(R.string.no_wifi_connected);
			}
			// The dialog is only built while the activity is not finishing, because showing a
			// dialog on a finishing activity has no window left to attach it to.
			if (isFinishing() == false){
				new AlertDialog.Builder(this)
	            .setTitle(getString(R.string.select_a_wifi_network))
	            .setMessage(message)
	            .setNegativeButton(getString(R.string.no),new WifiSettingsClickListener(this))
	            .setPositiveButton(getString(R.string.map), new WifiInfoClickListener(this, source)).show();
				}
			} else {
				// Otherwise, if the user has just disabled NMEA, let's disable all
				// the related preferences until re-enabled

				prefsEditor.putBoolean("stop_nmea_service", true);
				prefsEditor.commit();

				// The debug summaries go back to their static text, so statistics from the stopped
				// service are not left on screen.
				debugSentencesPref.setSummary(getString(R.string.nmea_debug_sentences_summary));
				debugStatsPref.setSummary(getString(R.string.nmea_debug_stats_summary));

				// Writes "not started" right away, so the start button and later reads of this
				// flag agree even before the service has actually stopped.
				prefsEditor.putBoolean("nmea_service_started", false);
				prefsEditor.commit();

				startPref.setTitle(getString(R.string.start_nmea_service));
				startPref.setSummary(getString(R.string.start_nmea_service_summary));

				getPreferenceScreen().findPreference("overwite_speed_course_through_water").setEnabled(false);
				getPreferenceScreen().findPreference("log_nmea_txt").setEnabled(false);
				getPreferenceScreen().findPreference("keep_screen_on").setEnabled(false);
				getPreferenceScreen().findPreference("nmea_source").setEnabled(false);
				getPreferenceScreen().findPreference("protocol").setEnabled(false);
				getPreferenceScreen().findPreference("server_ip_address").setEnabled(false);
				getPreferenceScreen().findPreference("port").setEnabled(false);
				getPreferenceScreen().findPreference("nmea_start").setEnabled(false);
				getPreferenceScreen().findPreference("debug_nmea_stats").setEnabled(false);
				getPreferenceScreen().findPreference("debug_nmea_sentences").setEnabled(false);
				getPreferenceScreen().findPreference("nmea_log_reader_mode").setEnabled(false);
				getPreferenceScreen().findPreference("log_file").setEnabled(false);
				getPreferenceScreen().findPreference("nmea_set_nke_parameters").setEnabled(false);
				getPreferenceScreen().findPreference("nmea_set_ultrasonic_parameters").setEnabled(false);
				getPreferenceScreen().findPreference("layline_current_type").setEnabled(false);

				// Resets the stored GPS source choice to "0" when NMEA is turned off.
				prefsEditor.putString("gps_source", "0");
				prefsEditor.commit();
			}

		} else if (key.equals("nmea_source")) {
			// A source change stops the service by writing the "stop_nmea_service" flag, not by
			// calling stopNmeaService, and the start button is reset so the user has to start
			// again with the new settings.
			prefsEditor.putBoolean("stop_nmea_service", true);
			prefsEditor.commit();

			debugSentencesPref.setSummary(getString(R.string.nmea_debug_sentences_summary));
			debugStatsPref.setSummary(getString(R.string.nmea_debug_stats_summary));

			prefsEditor.putBoolean("nmea_service_started", false);
			prefsEditor.commit();

			startPref.setTitle(getString(R.string.start_nmea_service));
			startPref.setSummary(getString(R.string.start_nmea_service_summary));

			// Source and protocol are read again from the preferences passed to the listener,
			// because both values decide which branch below fills in the address, port and
			// protocol fields.
			String nmea_source_value = sharedPreferences.getString("nmea_source",getString(R.string.pref_nmea_source_default));
			String protocol_value = sharedPreferences.getString("protocol",getString(R.string.pref_protocol_default));
				
			nmeaSourcePref.setSummary(sharedPreferences.getString("nmea_source", getString(R.string.pref_nmea_source_default)));

			// Same kind of per-source table as in onResume, applied right after the change; each
			// branch writes text and summary together, so the field and its displayed value stay
			// equal.
			if (nmea_source_value.equalsIgnoreCase("NKE")){
				serverIpPref.setText(getString(R.string.server_ip_address_default));
				portPref.setText(getString(R.string.server_port_default));
				serverIpPref.setSummary(getString(R.string.server_ip_address_default));
				portPref.setSummary(getString(R.string.server_port_default));
				serverIpPref.setEnabled(false);
				portPref.setEnabled(false);
				protocolPref.setValue("TCP");
				protocolPref.setSummary("TCP");
				protocolPref.setEnabled(false);
			} else if (nmea_source_value.equalsIgnoreCase("MiniPlex")){
				serverIpPref.setText(getString(R.string.miniplex_server_ip_address));
				portPref.setText(getString(R.string.miniplex_server_port));
				serverIpPref.setSummary(getString(R.string.miniplex_server_ip_address));
				portPref.setSummary(getString(R.string.miniplex_server_port));
				serverIpPref.setEnabled(false);
				portPref.setEnabled(false);
				protocolPref.setValue("TCP");
				protocolPref.setSummary("TCP");
				protocolPref.setEnabled(false);
			} else if (nmea_source_value.equalsIgnoreCase("vYacht")){
				serverIpPref.setText(getString(R.string.vYacht_server_ip_address));
				portPref.setText(getString(R.string.vYacht_server_port));
				serverIpPref.setSummary(getString(R.string.vYacht_server_ip_address));
				portPref.setSummary(getString(R.string.vYacht_server_port));
				serverIpPref.setEnabled(false);
				portPref.setEnabled(false);
				protocolPref.setValue("TCP");
				protocolPref.setSummary("TCP");
				protocolPref.setEnabled(false);
			} else if (nmea_source_value.equalsIgnoreCase("VesperMarine")){
				serverIpPref.setText(getString(R.string.vesper_server_ip_address));
				portPref.setText(getString(R.string.vesper_server_port));
				serverIpPref.setSummary(getString(R.string.vesper_server_ip_address));
				portPref.setSummary(getString(R.string.vesper_server_port));
				serverIpPref.setEnabled(false);
				portPref.setEnabled(false);
				protocolPref.setValue("TCP");
				protocolPref.setSummary("TCP");
				protocolPref.setEnabled(false);
			} else if (nmea_source_value.equalsIgnoreCase("Optimizer")) {
				serverIpPref.setEnabled(true);
				serverIpPref.setText(getString(R.string.optimizer_server_ip_address));
				serverIpPref.setSummary(getString(R.string.optimizer_server_ip_address));
				if (protocol_value.equalsIgnoreCase("UDP")) {
					portPref.setText(getString(R.string.optimizer_server_ip_port_UDP));
					portPref.setSummary(getString(R.string.optimizer_server_ip_port_UDP));
				} else {
					portPref.setText(getString(R.string.optimizer_server_ip_port_TCP));
					portPref.setSummary(getString(R.string.optimizer_server_ip_port_TCP));
				}
				serverIpPref.setEnabled(false);
				portPref.setEnabled(false);
				protocolPref.setEnabled(true);
			} else if (nmea_source_value.equalsIgnoreCase("Log")) {
				serverIpPref.setText(getString(R.string.log_server_ip_address));
				portPref.setText(getString(R.string.log_server_ip_port));
				serverIpPref.setSummary(getString(R.string.log_server_ip_address));
				portPref.setSummary(getString(R.string.log_server_ip_port));
				protocolPref.setValue("UDP");
				protocolPref.setSummary("UDP");
				protocolPref.setEnabled(false);
				serverIpPref.setEnabled(false);
				portPref.setEnabled(false);
			} else if (nmea_source_value.equalsIgnoreCase("AIS_Share")) {
				serverIpPref.setText(getString(R.string.dummy_aisshare_ip_address));
				portPref.setText(getString(R.string.dummy_aisshare_ip_port));
				serverIpPref.setSummary(getString(R.string.dummy_aisshare_ip_address));
				portPref.setSummary(getString(R.string.dummy_aisshare_ip_port));
				serverIpPref.setEnabled(false);
				portPref.setEnabled(false);
				protocolPref.setValue("UDP");
				protocolPref.setSummary("UDP");
				protocolPref.setEnabled(false);
				serverIpPref.setEnabled(false);
			} else if (nmea_source_value.equalsIgnoreCase("dAISy")) {
				serverIpPref.setText(getString(R.string.dummy_daisy_ip_address));
				portPref.setText(getString(R.string.dummy_daisy_ip_port));
				serverIpPref.setSummary(getString(R.string.dummy_daisy_ip_address));
				portPref.setSummary(getString(R.string.dummy_daisy_ip_port));
				protocolPref.setValue("UDP");
				protocolPref.setSummary("UDP");
				protocolPref.setEnabled(false);
				serverIpPref.setEnabled(false);
				portPref.setEnabled(false);
				// Posts message 101 to the handler, as onResume does for this source.
				handler.sendEmptyMessage(101);
			} else if (nmea_source_value.equalsIgnoreCase("DK_Innovation")) {
				serverIpPref.setText(getString(R.string.dkinnovation_server_ip_address));
				portPref.setText(getString(R.string.dkinnovation_server_ip_port));
				serverIpPref.setSummary(getString(R.string.dkinnovation_server_ip_address));
				portPref.setSummary(getString(R.string.dkinnovation_server_ip_port));
				serverIpPref.setEnabled(false);
				portPref.setEnabled(false);
				protocolPref.setValue("TCP");
				protocolPref.setSummary("TCP");
				protocolPref.setEnabled(false);
			} else if (nmea_source_value.equalsIgnoreCase("Digital_Yacht")) {
				serverIpPref.setText(getString(R.string.digital_yacht_server_ip_address));
				portPref.setText(getString(R.string.digital_yacht_server_ip_port));
				serverIpPref.setSummary(getString(R.string.digital_yacht_server_ip_address));
				portPref.setSummary(getString(R.string.digital_yacht_server_ip_port));
				serverIpPref.setEnabled(false);
				portPref.setEnabled(false);
				protocolPref.setValue("UDP");
				protocolPref.setSummary("UDP");
				protocolPref.setEnabled(true);
			} else if (nmea_source_value.equalsIgnoreCase("teamSurv")) {
				serverIpPref.setText(getString(R.string.teamsurv_server_ip_address));
				portPref.setText(getString(R.string.teamsurv_server_ip_port));
				serverIpPref.setSummary(getString(R.string.teamsurv_server_ip_address));
				portPref.setSummary(getString(R.string.teamsurv_server_ip_port));
				serverIpPref.setEnabled(false);
				portPref.setEnabled(false);
				protocolPref.setValue("UDP");
				protocolPref.setSummary("UDP");
				protocolPref.setEnabled(true);
			} else if (nmea_source_value.equalsIgnoreCase("BandG_Zeus3")) {
				serverIpPref.setText(getString(R.string.BandG_Zeus3_server_ip_address));
				portPref.setText(getString(R.string.BandG_Zeus3_server_ip_port));
				serverIpPref.setSummary(getString(R.string.BandG_Zeus3_server_ip_address));
				portPref.setSummary(getString(R.string.BandG_Zeus3_server_ip_port));
				// This branch leaves only the address editable, while the port and protocol stay
				// locked to their fixed values.
				serverIpPref.setEnabled(true);
				portPref.setEnabled(false);
				protocolPref.setValue("TCP");
				protocolPref.setSummary("TCP");
				protocolPref.setEnabled(false);
			} else if (nmea_source_value.equalsIgnoreCase("Digital_Yacht_Demo")) {
				serverIpPref.setText(getString(R.string.digital_yacht_demo_server_ip_address));
				portPref.setText(getString(R.string.digital_yacht_demo_server_ip_port));
				serverIpPref.setSummary(getString(R.string.digital_yacht_demo_server_ip_address));
				portPref.setSummary(getString(R.string.digital_yacht_demo_server_ip_port));
				serverIpPref.setEnabled(false);
				portPref.setEnabled(false);
				protocolPref.setValue("TCP");
				protocolPref.setSummary("TCP");
				protocolPref.setEnabled(false);
			} else if (nmea_source_value.equalsIgnoreCase("Ultrasonic")) {
				serverIpPref.setText(getString(R.string.ultrasonic_server_ip_address));
				portPref.setText(getString(R.string.ultrasonic_server_ip_port));
				serverIpPref.setSummary(getString(R.string.ultrasonic_server_ip_address));
				portPref.setSummary(getString(R.string.ultrasonic_server_ip_port));
				serverIpPref.setEnabled(false);
				portPref.setEnabled(false);
				protocolPref.setValue("Bluetooth LE");
				protocolPref.setSummary("Bluetooth LE");
				protocolPref.setEnabled(false);
				String mDeviceName = sharedPreferences.getString("mDeviceAddress", "");
				// Unlike onResume, this path ignores the one-shot flag: picking this source again
				// opens the sensor settings each time no device address is stored, and the flag it
				// sets stops onResume from opening them once more on return.
				if (mDeviceName.equals("")){
					// No Bluetooth Ultrasonic sensor selected yet: open its settings
					ultrasonicSettingsOpened = true;
					startActivity(new Intent(this, UltrasonicSettingsActivity.class));	
				}
			}else {
				protocolPref.setEnabled(true);
				serverIpPref.setEnabled(true);
				portPref.setEnabled(true);
			}
		}else if (key.equals("protocol")) {
			prefsEditor.putBoolean("stop_nmea_service", true);
			prefsEditor.commit();

			debugSentencesPref.setSummary(getString(R.string.nmea_debug_sentences_summary));
			debugStatsPref.setSummary(getString(R.string.nmea_debug_stats_summary));

			prefsEditor.putBoolean("nmea_service_started", false);
			prefsEditor.commit();

			startPref.setTitle(getString(R.string.start_nmea_service));
			startPref.setSummary(getString(R.string.start_nmea_service_summary));

			// A protocol change matters to one source only, whose port depends on it: switching it
			// to "UDP" loads the UDP port, and any other protocol loads the TCP one.
			String protocol_value = sharedPreferences.getString("protocol",getString(R.string.pref_protocol_default));
			protocolPref.setSummary(protocol_value);
			String nmea_source_value = sharedPreferences.getString("nmea_source",getString(R.string.pref_nmea_source_default));
			if (nmea_source_value.equalsIgnoreCase("Optimizer")) {
				serverIpPref.setText(getString(R.string.optimizer_server_ip_address));
				serverIpPref.setSummary(getString(R.string.optimizer_server_ip_address));
				if (protocol_value.equalsIgnoreCase("UDP")) {
					portPref.setText(getString(R.string.optimizer_server_ip_port_UDP));
					portPref.setSummary(getString(R.string.optimizer_server_ip_port_UDP));
				} else {
					portPref.setText(getString(R.string.optimizer_server_ip_port_TCP));
					portPref.setSummary(getString(R.string.optimizer_server_ip_port_TCP));
				}
			}
		} else if (key.equals("server_ip_address")) {
			// A change to "localhost" is skipped entirely; that is the value log reader mode
			// writes itself, so switching to that mode does not run validation or reset the
			// service a second time.
			if(sharedPreferences.getString("server_ip_address", getString(R.string.server_ip_address_default)).equalsIgnoreCase("localhost") == false) {
				prefsEditor.putBoolean("stop_nmea_service", true);
				prefsEditor.commit();

				debugSentencesPref.setSummary(getString(R.string.nmea_debug_sentences_summary));
				debugStatsPref.setSummary(getString(R.string.nmea_debug_stats_summary));

				prefsEditor.putBoolean("nmea_service_started", false);
				prefsEditor.commit();

				startPref.setTitle(getString(R.string.start_nmea_service));
				startPref.setSummary(getString(R.string.start_nmea_service_summary));
				// Any other address has to pass IPAddressValidator; if it fails, the field and
				// summary return to the default address and an error toast is shown.
				IPAddressValidator validator = new IPAddressValidator();
				String serverIp = sharedPreferences.getString("server_ip_address", getString(R.string.server_ip_address_default));
				if (validator.validate(serverIp) == false) {
					serverIpPref.setText(getString(R.string.server_ip_address_default));
					serverIpPref.setSummary(getString(R.string.server_ip_address_default));
					Toast errorToast = Toast.makeText(SailGribApp.getAppContext(), getString(R.string.wrong_server_ip), Toast.LENGTH_LONG);
					errorToast.show();
				} else {
					serverIpPref.setSummary(sharedPreferences.getString("server_ip_address", getString(R.string.server_ip_address_default)));
				}
			}
		} else if (key.equals("port")) {
			prefsEditor.putBoolean("stop_nmea_service", true);
			prefsEditor.commit();

			debugSentencesPref.setSummary(getString(R.string.nmea_debug_sentences_summary));
			debugStatsPref.setSummary(getString(R.string.nmea_debug_stats_summary));

			prefsEditor.putBoolean("nmea_service_started", false);
			prefsEditor.commit();

			startPref.setTitle(getString(R.string.start_nmea_service));
			startPref.setSummary(getString(R.string.start_nmea_service_summary));

			// An empty port is replaced by the default in storage, so the parse below is not
			// handed an empty string.
			if (sharedPreferences.getString("port", getString(R.string.server_port_default)).length() == 0){
				prefsEditor.putString("port", getString(R.string.server_port_default));
				prefsEditor.commit();
			}
			// Values above 65535 are out of the TCP/UDP port range: "70000" puts the default back
			// with an error toast, while "8080" is simply shown as the summary.
			if (Integer.parseInt(sharedPreferences.getString("port", getString(R.string.server_port_default))) > 65535) {
				portPref.setText(getString(R.string.server_port_default));
				portPref.setSummary(getString(R.string.server_port_default));
				Toast errorToast = Toast.makeText(SailGribApp
						.getAppContext(), getString(R.string.wrong_port), Toast.LENGTH_LONG);
				errorToast.show();
			} else {
				portPref.setSummary(sharedPreferences.getString("port", getString(R.string.server_port_default)));
			}

		} else if (key.equalsIgnoreCase("log_file")) {
			// The summary echoes the chosen file name, or stays empty when no file is selected.
			logFilePref.setSummary(sharedPreferences.getString("log_file",""));
		} else if (key.equalsIgnoreCase("nmea_log_reader_mode")) {
			// Turning log reader mode on saves the live connection settings under the "_back" keys
			// before they are overwritten, so turning it off later can restore them.
			if (sharedPreferences.getBoolean("nmea_log_reader_mode",false)){
				prefsEditor.putString("nmea_source_back", sharedPreferences.getString("nmea_source", getString(R.string.pref_nmea_source_default)));
				prefsEditor.putString("protocol_back", sharedPreferences.getString("protocol", getString(R.string.pref_protocol_default)));
				prefsEditor.putString("server_ip_address_back", sharedPreferences.getString("server_ip_address", getString(R.string.server_ip_address_default)));
				prefsEditor.putString("port_back", sharedPreferences.getString("port", getString(R.string.server_port_default)));
				prefsEditor.commit();
				// Switches to replaying from a log over UDP on localhost port 11121, unless the
				// source is already "Log", in which case the current settings stay as they are.
				if (!sharedPreferences.getString("nmea_source", getString(R.string.pref_nmea_source_default)).equalsIgnoreCase("Log")){
					prefsEditor.putString("nmea_source", "Log");
					prefsEditor.putString("protocol", "UDP");
					prefsEditor.putString("server_ip_address", "localhost");
					prefsEditor.putString("port", "11121");
					prefsEditor.commit();
				}
				// Clears the stored AIS position reports, so targets from the live feed do not mix
				// with those replayed from the log.
				DB_AIS_Target db_ais_target = new DB_AIS_Target();
				db_ais_target.clearPositionReportLog();	// clear the AIS targets
				String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sailgrib/nmea/";
				// A stored file name shorter than 4 characters, for example an empty one, counts
				// as no file chosen and brings up a short toast.
				if (sharedPreferences.getString("log_file","").length() < 4){
					if (currentToast != null) {
						currentToast.cancel();
					}
					currentToast = Toast.makeText(activity,R.string.no_file_selected, Toast.LENGTH_SHORT);
					currentToast.show();
				}
			}else {
				// Restores the saved connection settings; if the mode was never turned on, each
				// "_back" key is missing and the resource default is used instead.
				prefsEditor.putString("nmea_source", sharedPreferences.getString("nmea_source_back", getString(R.string.pref_nmea_source_default)));
				prefsEditor.putString("protocol", sharedPreferences.getString("protocol_back", getString(R.string.pref_protocol_default)));
				prefsEditor.putString("server_ip_address", sharedPreferences.getString("server_ip_address_back", getString(R.string.server_ip_address_default)));
				prefsEditor.putString("port", sharedPreferences.getString("port_back", getString(R.string.server_port_default)));
				prefsEditor.commit();
				// Leaving log reader mode also stops the service, so it does not keep replaying
				// with the settings that were just replaced.
				stopNmeaService();
			}
		} else if (key.equalsIgnoreCase("layline_current_type")) {
			// Same index lookup as in onCreate: the stored string is parsed and used to pick the
			// summary text from the array.
			final String[] values = getResources().getStringArray(R.array.layline_current_types);
			laylineTypePref.setSummary(values[Integer.parseInt(sharedPreferences.getString("layline_current_type", "1"))]);
		} else if (key.equals("boat_smoothing")) {
			// A smoothing of 0 is not allowed, so it is pushed back to 1 through the seek bar
			// before the summary is rebuilt.
			if (sharedPreferences.getInt("boat_smoothing", 10) == 0) {
				boatSmoothingPref.setProgress(1);
			}
			int value = sharedPreferences.getInt("boat_smoothing", 10);
			boatSmoothingPref.setSummary(getString(R.string.nmea_smoothing_description).replace("$1", Integer.toString(value)));
		} else if (key.equals("wind_smoothing")) {
			if (sharedPreferences.getInt("wind_smoothing", 10) == 0) {
				windSmoothingPref.setProgress(1);
			}
			int value = sharedPreferences.getInt("wind_smoothing", 10);
			windSmoothingPref.setSummary(getString(R.string.wind_smoothing_description).replace("$1", Integer.toString(value)));
		} else if (key.equals("keep_screen_on")) {
			// The screen-dim wake lock is taken or released in the application object, so it
			// outlasts this screen; a missing key counts as on.
			if (sharedPreferences.getBoolean("keep_screen_on", true)) {
				SailGribApp.acquireScreenDimWakeLock();
				Log.i(logTag, "Screen Dim wakelock acquired.");
			} else {
				SailGribApp.releaseScreenDimWakeLock();
				Log.i(logTag, "Screen dim wakelock released.");
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the open-screen marker set in onCreate, and unbinds the service only when a
		// binding exists, so a service that was never bound is left alone.
		prefsEditor.putBoolean("inNMEASettingsActivity", false);
		prefsEditor.commit();
		if (serviceManager != null && serviceManager.isBound()) {
			serviceManager.unbind();
		}

	}

	// Reads the global mock-location setting: the string "0" means off, and any other value is
	// taken as on.
	public static boolean isMockSettingsON(Context context) {
		// returns true if mock location enabled, false if not enabled.
		if (Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ALLOW_MOCK_LOCATION).equals("0"))
			return false;
		else
			return true;
	}


	// Reports whether mock locations are allowed, using the method that fits the platform version;
	// on any exception it returns false, because the result is only assigned after a check
	// succeeds.
	public boolean isMockLocationEnabled() {
		boolean isMockLocation = false;
		try {
			// From API 23 the check asks AppOpsManager whether the mock-location operation is
			// allowed for this process's uid; older versions read the "mock_location" secure
			// setting, where anything other than "0" counts as enabled.
			if (Build.VERSION.SDK_INT >= 23) {

				AppOpsManager opsManager = (AppOpsManager) (context.getSystemService(Context.APP_OPS_SERVICE));
				isMockLocation = (opsManager.checkOp(AppOpsManager.OPSTR_MOCK_LOCATION, android.os.Process.myUid(), "com.valtarel.paid") ==  AppOpsManager.MODE_ALLOWED);
			} else {
				isMockLocation = !android.provider.Settings.Secure.getString(context.getContentResolver(), "mock_location").equals("0");
			}
		} catch (Exception e) {
			return isMockLocation;
		}


		return isMockLocation;
	}

	/**
	 * Check if we should start (or restart) the NMEA service
	 */
	private void startNmeaServiceIfDue() {
		// Only proceed if we haven't tried to start within the last 5 seconds
		if (System.currentTimeMillis() > lastStartAttemptMillis + 5000) {
			Log.d(logTag,
					"startNMEAService passed timer condition, starting service");
			// Example: with the last attempt at t=10000 ms, a call at t=13000 is ignored and one
			// at t=15001 goes ahead and records 15001 as the new attempt time.
			lastStartAttemptMillis = System.currentTimeMillis();
			// The button is switched to "stop" after the toggle whichever branch the toggle took,
			// and the debug summaries are reset to their static text.
			toggleNmeaService();
			// Update text view
			debugSentencesPref.setSummary(getString(R.string.nmea_debug_sentences_summary));
			debugStatsPref.setSummary(getString(R.string.nmea_debug_stats_summary));
			startPref.setTitle(getString(R.string.stop_nmea_service));
			startPref
			.setSummary(getString(R.string.stop_nmea_service_summary));
		}
	}

	/**
	 * Method toggles the service
	 */
	private void toggleNmeaService() {
		// A running service is stopped and StartNmeaServiceTask is scheduled 1 second later on the
		// shared scheduler, which turns this into a restart; a stopped service is simply started.
		if (serviceManager.isRunning()) {
			serviceManager.stop();
			Log.d(logTag, "service.stop() - Stop the  NMEA Service");
			// Schedule the follow-up task one second later, giving stop time
			// to execute
			StartNmeaServiceTask stateUpdateTask = new StartNmeaServiceTask(
					this);
			scheduler.schedule(stateUpdateTask, 1,
					TimeUnit.SECONDS);
		} else {
			serviceManager.start();
			Log.d(logTag, "service.start() - Start the NMEA Service");
		}
		// A fresh editor is taken before "start_nmea_service" is cleared, so that reset is always
		// written after a toggle, whichever branch ran.
		prefsEditor = sharedPrefs.edit();
		// reset start_nmea_service
		prefsEditor.putBoolean("start_nmea_service", false);
		prefsEditor.commit();
		Log.d(logTag, "start_nmea_service set tu True - line 1309 NMEASettings - starting external data service");
	}


	private void stopNmeaService() {
		// Does nothing unless the service is running; otherwise it unbinds first and then stops
		// the service, and it checks isRunning again right before the stop.
		if (serviceManager.isRunning()) {
			if (serviceManager != null && serviceManager.isBound()) {
				serviceManager.unbind();
				Log.d(logTag,
						"Service unbound from NMEASettingsActivity");
			}
			if (serviceManager.isRunning()){
				serviceManager.stop();
				debugSentencesPref.setSummary(getString(R.string.nmea_debug_sentences_summary));
				debugStatsPref.setSummary(getString(R.string.nmea_debug_stats_summary));
				// After a stop, the navigation-panel and AIS button states are set back to 0 and
				// the debug summaries return to their static text.
				prefsEditor.putInt("stateButtonNavPanel", 0);
				prefsEditor.putInt("stateButtonAIS",0);
				prefsEditor.commit();
				Log.d(logTag,
						"stopNMEAService stateButtonNavPanel = 0");
				// Any toast still on screen is cancelled first, so repeated stops show one message
				// instead of a queue of them.
				if (currentToast != null) {
					currentToast.cancel();
				}
				currentToast = Toast.makeText(activity,R.string.stopping_ws_data_service, Toast.LENGTH_SHORT);
				currentToast.show();
			}
			// The button goes back to "start" whenever a running service was found, even if the
			// second isRunning check skipped the stop.
			startPref.setTitle(getString(R.string.start_nmea_service));
			startPref.setSummary(getString(R.string.start_nmea_service_summary));
		}
	}

	/**
	 * Refresh the UsbSerialPorts and devices.
	 */
	private void refreshUsbDevices() {
		Log.d(logTag, "Starting to refresh device list ...");

		// The UsbManager is fetched on every refresh, so getUsbManager returns null until the
		// first refresh has run.
		usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);

		// The device scan itself runs in UsbDeviceScanTask, which gets this activity and can reach
		// the USB manager and the port list through the static accessors.
		new UsbDeviceScanTask(this).execute((Void) null);
	}



}
