/*
 * Builds the settings screen for a GRIB request covering a rectangle whose four corner coordinates
 * arrive in the launching intent. onCreate inflates the preference XML and stores a field
 * reference to every category and preference, because the screen is reshaped by removing and
 * re-adding those same objects and a removed one can no longer be found by key. onResume reads the
 * stored "source" and rebuilds the visible tree for it: it fills the model, time-step,
 * forecast-day and file lists, clamps stored values to what the chosen model and the free or paid
 * status allow, and shows an estimated file size. onSharedPreferenceChanged reacts to each edited
 * key, either by repeating that per-source rebuild or by clamping one value, and then refreshes
 * titles and the size estimate. The change listener is registered at the end of onResume and
 * removed in onPause, so writes made by this class while it is registered can re-enter the handler
 * with the key they changed.
 */
package com.valtarel.paid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.valtarel.util.LocaleHelper;
import com.valtarel.util.RegionsFilesListDownload;
import com.valtarel.util.TimePreference;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

import unnamed.GribFixFile;
import unnamed.SummaryUpdateListener;
import unnamed.RangeValidationListener;
import unnamed.GribFileFilter3;
import unnamed.OldFileDeleteListener;
import unnamed.NoOpDialogListener2;
import unnamed.ResetTextDialogListener;
import unnamed.AccountSetupClickListener;
import unnamed.ApplyRoutingClickListener;

@SuppressWarnings("deprecation")
public class SetGribParametersActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * log4j logger used next to android Log in the catch blocks that read the Great Circle account
	 * file and in MD5_Hash, so the same failure is written to both logs.
	 */
	private static Logger logger = Logger.getLogger(SetGribParametersActivity.class);
	/**
	 * Simple class name, used as the tag for every android Log call in this class.
	 */
	private static final String tag = SetGribParametersActivity.class.getSimpleName();
	/**
	 * Application context taken from SailGribApp in onCreate; it is used for toasts in the change
	 * handler, for the Great Circle account update and as the source of the login intent, and is
	 * exposed through getAppContext.
	 */
	private Context appContext;
	// variables
	private SharedPreferences preferences;

	/**
	 * Static, so one listener instance is shared by every activity instance; bindPreference
	 * attaches it and also calls it once with the stored value so the display matches before any
	 * edit.
	 */
	private static Preference.OnPreferenceChangeListener summaryChangeListener = new SummaryUpdateListener();

	public SetGribParametersActivity() {

		EMAIL_ADDRESS_PATTERN = Pattern
				.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}"
						+ "\\@" + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" + "(" + "\\."
						+ "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" + ")+");

	}

	// preference categories
	private PreferenceCategory methodCategory;
	/**
	 * Kept in a field because updateRequestMethodVisibility removes this category from the screen
	 * and later re-adds it, and findPreference cannot return a category that is no longer
	 * attached.
	 */
	private PreferenceCategory thirdCategory;

	// preferences
	private ListPreference sourcePreference;
	/**
	 * Its entries are replaced per source: region names read from the region files for
	 * "SailGrib_for_Iridium", file descriptions with URLs as values for "Other" and "Weathernco";
	 * other sources remove it from the screen.
	 */
	private ListPreference gribFileUrlPreference;
	/**
	 * Stored as a string; "1" hides the third category in updateRequestMethodVisibility, and any
	 * other value shows the xgate and axcess point options. Several source branches force it to
	 * "0" or "1".
	 */
	private ListPreference requestMethodPreference;
	/**
	 * Entries are set per source: from the parsed model list for "SailGrib", from resource arrays
	 * for "SailGrib_for_Iridium", "SailDocs" and "GMN", and from the account file for
	 * "Great_Circle".
	 */
	private ListPreference modelPreference;
	private ListPreference resolutionPreference;
	/**
	 * Entries and values are the selected model's time steps for "SailGrib"; other sources keep
	 * the XML list and only clamp the stored value.
	 */
	private ListPreference timeIntervalPreference;
	private ListPreference subscriptionIntervalPreference;
	/**
	 * For free users ("sailgrib_free_paid" equal to 0 and not premium) the SailGrib branches
	 * reduce its entries to "1" and "2"; paid users get the model's own list.
	 */
	private ListPreference forecastDaysPreference;
	/**
	 * Read by outside classes through getMaxFilesizePreference; onResume attaches a
	 * RangeValidationListener to it on every resume, replacing the previous listener.
	 */
	private EditTextPreference maxFilesizePreference;
	private EditTextPreference gribDirectoryPreference;
	/**
	 * An accepted value of 5 or more triggers cleanOldGribFiles from the change handler; smaller
	 * values are raised to 5 first.
	 */
	private EditTextPreference daysBeforeDeletionPreference;

	// text preferences
	private EditTextPreference subscriptionDaysPreference;
	private EditTextPreference xgateEmailPreference;
	private EditTextPreference axcessEmailPreference;
	private EditTextPreference greatCircleEmailPreference;
	/**
	 * Its title never shows the stored password; onResume appends dots and the change handler
	 * appends dashes or a prompt string.
	 */
	private EditTextPreference greatCirclePasswordPreference;
	/**
	 * Stores an expiry time in epoch seconds; "-1" or an empty string mean no known expiry, and
	 * the email handler writes "-1" whenever the address changes.
	 */
	private EditTextPreference greatCircleValidityPreference;

	/**
	 * Sent together with the next field as the first credential pair in each
	 * GreatCircle_Update_User_Acount construction in this class, ahead of the user's own email and
	 * password.
	 */
	final String accountName = "demo_partner";
	final String accountPassword = "YOUR_PARTNER_PASSWORD";
	final String greatCircleDirectory = "sailgrib/greatcircle";

	// Const
	private final double fileSizeFactor = 1;

	/**
	 * Assigned once in the constructor and used only through isValidEmail in the shown code.
	 */
	public final Pattern EMAIL_ADDRESS_PATTERN;
	/**
	 * The nine weather-variable checkboxes from here to currentPreference are taken off the first
	 * category by removeVariablePreferences and put back selectively by applySailGribVariables,
	 * applyGreatCircleVariables, applyGmnSettings or the SailDocs source branch, so each model
	 * shows only the variables it offers.
	 */
	private CheckBoxPreference windPreference;
	private CheckBoxPreference pressurePreference;
	private CheckBoxPreference precipitationPreference;
	private CheckBoxPreference cloudCoverPreference;
	private CheckBoxPreference airTemperaturePreference;
	private CheckBoxPreference wavePreference;
	private CheckBoxPreference capePreference;
	private CheckBoxPreference hgt500Preference;
	private CheckBoxPreference currentPreference;
	/**
	 * When checked under "SailDocs" or "SailGrib_for_Iridium", the days, time and interval
	 * preferences below are added to the second category; when cleared they are removed.
	 */
	private CheckBoxPreference subscriptionPreference;
	private CheckBoxPreference addEqualSignPreference;
	/**
	 * Controls whether the speed and course fields are shown; the change handler repeats that
	 * check after every key, so the two fields follow this box whatever key changed.
	 */
	private CheckBoxPreference movingForecastsPreference;
	private EditTextPreference movingForecastsSpeedPreference;
	private EditTextPreference movingForecastsCoursePreference;
	/**
	 * xgate and axcess point exclude each other: turning one on unchecks the other, both in
	 * onResume and in the change handler.
	 */
	private CheckBoxPreference xgatePreference;
	private CheckBoxPreference axcessPointPreference;
	private TimePreference subscriptionTimePreference;
	/**
	 * Removed from the screen at the end of every onResume, yet still reachable by other classes
	 * through getRequestGribPreference, whose stored value persists.
	 */
	private CheckBoxPreference requestGribPreference;
	/**
	 * Removed from the second category in onCreate; the field keeps the reference.
	 */
	private CheckBoxPreference switchToGreatCirclePreference;
	/**
	 * Text view under the preferences showing the estimated request size; it is hidden whenever
	 * the estimate is 0 or less.
	 */
	private TextView fileSizeLabel;
	/**
	 * Rebuilt on every onResume; only the "SailGrib" paths read its model list and look up
	 * selectedModel from it.
	 */
	private SailGrib_Models models;

	/**
	 * Looked up only on the "SailGrib" paths; estimateFileSize treats null as "no estimate", so
	 * other sources get a range from their own formulas instead.
	 */
	private GribModel selectedModel;
	/**
	 * Re-read from the stored "model" at the top of every change callback, so the model-specific
	 * checks in the handler test the stored choice rather than a value left from an earlier call.
	 */
	private String selectedModelName;

	/**
	 * Supplies descriptions and URLs for the file list under the "Other" family of sources
	 * (including the localized "Autres", "andere", "otro").
	 */
	private GribFilesList_Other otherFilesList;

	/**
	 * Supplies descriptions and URLs for the file list under the "Weathernco" source.
	 */
	private GribFilesList_Weathernco weathercoFilesList;

	/**
	 * The rectangle corners come from the intent extras in onCreate. estimateFileSize overwrites
	 * them with the rectangle clipped to the selected SailGrib model's bounds, so later estimates
	 * in the same activity start from the clipped rectangle.
	 */
	private double bottomRightLat;
	private double bottomRightLon;

	private double topLeftLat;
	private double topLeftLon;
	/**
	 * Last estimate in kilobytes, recomputed at the end of onResume and of every change callback.
	 */
	private double estimatedFileSize;
	private double estimatedFileSizeDouble;

	/**
	 * Read from "isPremium" on each resume; free limits apply only when this is false and
	 * freePaidStatus is 0.
	 */
	private boolean premiumEnabled;
	/**
	 * Parsed from the hidden "sailgrib_free_paid" string on each resume; the preference is removed
	 * from the screen in onCreate but its stored value is still read here.
	 */
	private int freePaidStatus;

	/**
	 * Read from "is_vr" on each resume; under "SailGrib" it restricts the model list to names
	 * containing "_vr" and, in onResume, forces "gfs_vr_100".
	 */
	private boolean isVr;

	/**
	 * These static accessors give code holding an instance of this activity read access to its
	 * private state; the model check goes through checkModelAllowed, which reads the Great Circle
	 * account file on each call.
	 */
	public static int getFreePaidStatus(SetGribParametersActivity activity) {
		return activity.freePaidStatus;
	}

	/**
	 * Delegates to checkModelAllowed, which returns true when the account file cannot be read, so
	 * a missing file never marks a model as disallowed.
	 */
	public static boolean isModelAllowed(SetGribParametersActivity activity,
			String model) {
		return activity.checkModelAllowed(model);
	}

	public static boolean isPremiumUser(SetGribParametersActivity activity) {
		return activity.premiumEnabled;
	}

	public static EditTextPreference getMaxFilesizePreference(
			SetGribParametersActivity activity) {
		return activity.maxFilesizePreference;
	}

	public static SharedPreferences getPrefs(SetGribParametersActivity activity) {
		return activity.preferences;
	}

	public static CheckBoxPreference getRequestGribPreference(
			SetGribParametersActivity activity) {
		return activity.requestGribPreference;
	}

	public static Context getAppContext(SetGribParametersActivity activity) {
		return activity.appContext;
	}

	/**
	 * Runs once per instance: inflate preferences, attach the content layout, read the rectangle,
	 * wire both buttons and capture every preference object into fields before anything is
	 * removed. onResume depends on these fields being set, and on the hidden preferences already
	 * being detached.
	 */
	@Override
	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The preference tree must exist before setContentView, and the layout must hold the list
		// that PreferenceActivity fills with it, plus the two buttons and the file-size label
		// looked up below.
		addPreferencesFromResource(R.xml.prefs);
		setContentView(R.layout.layout_gribparameters);

		// The application context is held, rather than this activity, for toasts and account
		// updates that the handler starts.
		appContext = SailGribApp.getAppContext();
		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		// getDouble returns 0.0 for a missing key, so an intent without corners yields a rectangle
		// at 0,0 rather than an error from these calls.
		Bundle extras = getIntent().getExtras();
		topLeftLat = extras.getDouble("topLeftLat"); // get location of the
														// selection
		topLeftLon = extras.getDouble("topLeftLon");
		bottomRightLat = extras.getDouble("bottomRightLat");
		bottomRightLon = extras.getDouble("bottomRightLon");

		// Both buttons are wired before any preference lookups; their listeners receive this
		// activity and can reach its state through the static accessors above.
		setupSaveButton();
		
		setupRequestButton();

		// Every category and preference is looked up once while the whole XML tree is still
		// attached; later code removes many of them and can only re-add them through these fields.
		methodCategory = (PreferenceCategory) this.getPreferenceScreen()
				.findPreference("method_category");

		thirdCategory = (PreferenceCategory) this.getPreferenceScreen()
				.findPreference("third_category");

		sourcePreference = (ListPreference) this.getPreferenceScreen()
				.findPreference("source");
		gribFileUrlPreference = (ListPreference) this.getPreferenceScreen()
				.findPreference("gribfile_url");

		switchToGreatCirclePreference = (CheckBoxPreference) this
				.getPreferenceScreen().findPreference(
						"switch_to_great_circle");

		requestMethodPreference = (ListPreference) this.getPreferenceScreen()
				.findPreference("request_method_int");
		
		greatCircleEmailPreference = (EditTextPreference) this
				.getPreferenceScreen().findPreference(
						"great_circle_email");

		greatCirclePasswordPreference = (EditTextPreference) this
				.getPreferenceScreen().findPreference(
						"great_circle_password");

		greatCircleValidityPreference = (EditTextPreference) this
				.getPreferenceScreen().findPreference(
						"great_circle_validity");

		modelPreference = (ListPreference) this.getPreferenceScreen()
				.findPreference("model");
		resolutionPreference = (ListPreference) this.getPreferenceScreen()
				.findPreference("resolution");
		forecastDaysPreference = (ListPreference) this.getPreferenceScreen()
				.findPreference("f_days");
		timeIntervalPreference = (ListPreference) this.getPreferenceScreen()
				.findPreference("time_interval");

		maxFilesizePreference = (EditTextPreference) this
				.getPreferenceScreen().findPreference(
						"max_filesize");

		gribDirectoryPreference = (EditTextPreference) this
				.getPreferenceScreen().findPreference(
						"my_grib_directory");

		daysBeforeDeletionPreference = (EditTextPreference) this
				.getPreferenceScreen().findPreference(
						"days_before_deletion");
		windPreference = (CheckBoxPreference) this.getPreferenceScreen()
				.findPreference("wind");

		wavePreference = (CheckBoxPreference) this.getPreferenceScreen()
				.findPreference("wave");

		pressurePreference = (CheckBoxPreference) this.getPreferenceScreen()
				.findPreference("pressure");

		precipitationPreference = (CheckBoxPreference) this
				.getPreferenceScreen().findPreference("precipitation");

		cloudCoverPreference = (CheckBoxPreference) this.getPreferenceScreen()
				.findPreference("cloud_cover");

		airTemperaturePreference = (CheckBoxPreference) this
				.getPreferenceScreen().findPreference("air_temperature");

		capePreference = (CheckBoxPreference) this.getPreferenceScreen()
				.findPreference("cape");

		hgt500Preference = (CheckBoxPreference) this.getPreferenceScreen()
				.findPreference("hgt500");

		currentPreference = (CheckBoxPreference) this.getPreferenceScreen()
				.findPreference("current");
		movingForecastsPreference = (CheckBoxPreference) this
				.getPreferenceScreen()
				.findPreference("moving_forecasts");
		movingForecastsSpeedPreference = (EditTextPreference) this
				.getPreferenceScreen().findPreference(
						"moving_forecasts_speed");
		movingForecastsCoursePreference = (EditTextPreference) this
				.getPreferenceScreen().findPreference(
						"moving_forecasts_course");

		subscriptionPreference = (CheckBoxPreference) this
				.getPreferenceScreen().findPreference("subscription");
		subscriptionDaysPreference = (EditTextPreference) this
				.getPreferenceScreen().findPreference(
						"subscription_days");
		subscriptionTimePreference = (TimePreference) this
				.getPreferenceScreen().findPreference(
						"subscription_time");
		subscriptionIntervalPreference = (ListPreference) this
				.getPreferenceScreen().findPreference(
						"subscription_interval");
		addEqualSignPreference = (CheckBoxPreference) this
				.getPreferenceScreen().findPreference(
						"isAddEqualSignToRequest");

		xgatePreference = (CheckBoxPreference) this.getPreferenceScreen()
				.findPreference("xgate");
		xgateEmailPreference = (EditTextPreference) this
				.getPreferenceScreen().findPreference("xgate_email_address");

		axcessPointPreference = (CheckBoxPreference) this
				.getPreferenceScreen().findPreference("axcess_point");
		axcessEmailPreference = (EditTextPreference) this
				.getPreferenceScreen().findPreference(
						"axcess_point_email_address");

		requestGribPreference = (CheckBoxPreference) this
				.getPreferenceScreen().findPreference("request_grib");
		fileSizeLabel = (TextView) findViewById(R.id.filesize);

		// Attaches the shared summary listener to the request method list and fires it once with
		// the stored string, or "" when nothing is stored.
		bindPreference(findPreference("request_method_int"));

		// Preferences that only carry stored values are detached from the screen here; removing
		// them from the hierarchy does not clear their stored values, which onResume still reads
		// (for example "sailgrib_free_paid").
		PreferenceCategory secondCategory = (PreferenceCategory) findPreference("second_category");
		
		// remove unused preferences
		EditTextPreference latPrevFile = (EditTextPreference) findPreference("lat_prevfile");
		secondCategory.removePreference(latPrevFile);
		
		EditTextPreference lngPrevFile = (EditTextPreference) findPreference("lng_prevfile");
		secondCategory.removePreference(lngPrevFile);
		
		EditTextPreference freePaidStatusPref = (EditTextPreference) findPreference("sailgrib_free_paid");
		secondCategory.removePreference(freePaidStatusPref);
		
		EditTextPreference betaOutDatePref = (EditTextPreference) findPreference("beta_out_date_milli");
		secondCategory.removePreference(betaOutDatePref);
		
		CheckBoxPreference switchToGreatCirclePref = (CheckBoxPreference) findPreference("switch_to_great_circle");
		secondCategory.removePreference(switchToGreatCirclePref);

		
	}

	/**
	 * Rebuilds the whole screen from stored values each time the activity becomes visible. The
	 * branch taken depends on "source", and each branch removes the preferences that source cannot
	 * use; removal is guarded by null checks because an earlier resume may already have detached
	 * them. The change listener is only registered at the end, so the setValue and setChecked
	 * calls made here do not reach onSharedPreferenceChanged.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Default "0" means that with no stored status and no "isPremium", the free limits apply.
		freePaidStatus = Integer.parseInt(preferences.getString("sailgrib_free_paid", "0"));
		premiumEnabled = preferences.getBoolean("isPremium", false);

		// ListPreference titles do not follow their values on their own, so each title is rebuilt
		// as a label plus the stored value here and again in the change handler.
		sourcePreference
				.setTitle(getString(R.string.title_grib_source) + preferences.getString("source", "SailGrib"));
		setRequestMethodTitle(requestMethodPreference,
				getString(R.string.tv_request_method), preferences.getString("request_method_int", "1"));
		modelPreference
				.setTitle(getString(R.string.title_grib_model) + preferences.getString("model", ""));
		resolutionPreference.setTitle(
				getString(R.string.title_grib_resolution)
						+ preferences.getString("resolution", "") + "°");
		forecastDaysPreference.setTitle(
				getString(R.string.title_grib_fdays) + preferences.getString("f_days", "8"));
		// Chooses the singular label only for exactly 1; for "3" the title reads the interval
		// followed by the plural label.
		String tempTimeString = ((Integer.parseInt(preferences.getString(
				"time_interval", "")) == 1) ? getString(R.string.hour)
				: getString(R.string.hours));
		timeIntervalPreference.setTitle(
				getString(R.string.title_grib_time_interval)
						+ preferences.getString("time_interval", "")
						+ tempTimeString);
		maxFilesizePreference.setTitle(
				getString(R.string.title_grib_max_filesize)
						+ preferences.getString("max_filesize", "5000")+ " kb");
		 // A new RangeValidationListener is created on every resume and replaces the previous
		 // change listener of the max file size preference.
		 maxFilesizePreference.setOnPreferenceChangeListener(new
		 RangeValidationListener(SetGribParametersActivity.this));

		gribDirectoryPreference.setTitle(
				getString(R.string.title_grib_directory)
						+ preferences.getString("my_grib_directory", ""));
		daysBeforeDeletionPreference.setTitle(
				getString(R.string.title_grib_days_before_deletion)
						+ preferences.getString("days_before_deletion", "90") + getString(R.string.days));

		// The source string selects one of the branches below; an unrecognized value runs none of
		// them and only the shared xgate, title and size steps at the end apply.
		String source = preferences.getString("source", "SailGrib");
		
		isVr = preferences.getBoolean("is_vr", false);

		// Each list is built inside its own try, so one failing constructor is only logged and
		// does not stop the other two; the failing field keeps whatever it held before.
		try {
			models = new SailGrib_Models();
			Log.d(tag, models.toString());
		} catch (Exception e) {
			Log.e(tag, " " + e.getMessage());
		}

		try {
			otherFilesList = new GribFilesList_Other();
			Log.d(tag, otherFilesList.toString());
		} catch (Exception e) {
			Log.e(tag, " " + e.getMessage());
		}

		try {
			weathercoFilesList = new GribFilesList_Weathernco();
			Log.d(tag, weathercoFilesList.toString());
		} catch (Exception e) {
			Log.e(tag, " " + e.getMessage());
		}

		// "SailGrib" branch: fill the model list from the parsed models, make the stored model
		// valid, then show that model's variables and restrict time steps and forecast days to its
		// ranges.
		if (source.equals("SailGrib")) {
			// Set the default selected model
			selectedModelName = preferences.getString("model", "gfs_050");
			List<String> modelList = new ArrayList<String>();
			List<String> listValuesList = new ArrayList<String>();

			setRequestMethodTitle(requestMethodPreference,
					getString(R.string.tv_request_method), preferences.getString("request_method_int", "1"));
			// Refreshes the third category from the stored request method, which this branch
			// leaves unchanged.
			updateRequestMethodVisibility();

			// With no model list, the model is forced to "gfs_050"; the later membership check
			// then resets it again because listValuesList stays empty.
			if (models.getGribModels() != null) {
				// Entries are display names and values are model names. Without VR all models are
				// listed; with VR only those whose model name contains "_vr", ignoring case, so a
				// model "GFS_VR_100" would be kept.
				if(!isVr) {
					for (int x = 0; x < models.getGribModels().size(); x++)
					{
						modelList.add(models.getGribModels().get(x).getName());
						listValuesList.add(models.getGribModels().get(x)
								.getModelName());
					}
			
					CharSequence[] modelNamesList = new CharSequence[modelList.size()];
					modelList.toArray(modelNamesList);
			
					CharSequence[] listValues = new CharSequence[listValuesList.size()];
					listValuesList.toArray(listValues);
					
					modelPreference.setEntries(modelNamesList);
					modelPreference.setEntryValues(listValues);
				}
				else
				{
					for (int x = 0; x < models.getGribModels().size(); x++) {
						if(models.getGribModels().get(x).getModelName().toLowerCase().contains("_vr")) {
							modelList.add(models.getGribModels().get(x).getName());
							listValuesList.add(models.getGribModels().get(x)
								.getModelName());
						}
						
					}
			
					CharSequence[] modelNamesList = new CharSequence[modelList.size()];
					modelList.toArray(modelNamesList);
			
					CharSequence[] listValues = new CharSequence[listValuesList.size()];
					listValuesList.toArray(listValues);
					
					modelPreference.setEntries(modelNamesList);
					modelPreference.setEntryValues(listValues);
				}
				
			} else {
				modelPreference.setValue("gfs_050");
				modelPreference.setTitle(getString(R.string.title_grib_model)
						+ "gfs_050");
				selectedModelName = "gfs_050";
			}

			// A stored model absent from the values just offered (for instance a VR model after VR
			// was turned off) falls back to "gfs_050"; setValue writes it, so later reads of
			// "model" see the fallback.
			if (!listValuesList.contains(selectedModelName)) {
				modelPreference.setValue("gfs_050");
				modelPreference.setTitle(getString(R.string.title_grib_model)
						+ "gfs_050");
				selectedModelName = "gfs_050";
			}

			// VR overrides the choice made above, whatever was stored.
			if (isVr) {
				modelPreference.setValue("gfs_vr_100");
				modelPreference.setTitle(getString(R.string.title_grib_model)
						+ "gfs_vr_100");
				selectedModelName = "gfs_vr_100";
			}
			
			if (models.getGribModels() != null) {
				selectedModel = models.getGribModel(selectedModelName);
			}
			// Clear the shared optional preferences and all variable checkboxes first, so the
			// model's variables can be re-added without duplicates or leftovers from another
			// source.
			removeUnusedPreferences();
			removeVariablePreferences();

			// Adds back only the checkboxes whose parameters this model offers and unchecks the
			// rest.
			applySailGribVariables(selectedModel.getRequestParameters());
			// Double.toString gives the list value, for example 0.5 becomes "0.5"; if the XML list
			// lacks that string the list shows no selected entry.
			resolutionPreference
					.setValue(Double.toString(selectedModel.getResolutionLat()));

			// Ensure chosen timeInterval is a valid value for this model,
			// otherwise reset to the model's default timeInterval
			String tempTimeInterval = preferences.getString("time_interval", "3");
			// The model's time steps serve as both labels and values; a stored interval missing
			// from them is replaced by the model's default step, so for steps {"3","6"} a stored
			// "1" becomes the default step.
			CharSequence timeIntervals[] = selectedModel.getTimestepsArray();
			timeIntervalPreference.setEntryValues(timeIntervals);
			timeIntervalPreference.setEntries(timeIntervals);
			if (!Arrays.asList(timeIntervals).contains(tempTimeInterval)) {
				timeIntervalPreference.setValue(Integer.toString(selectedModel
						.getStepDt()));
			}

			// Ensure chosen fDays is a valid value for this model, otherwise
			// reset to the model's maximum fDays
			int tempFDayValue = Integer.parseInt(preferences.getString("f_days", "8"));
			int maxForecastDays = selectedModel.getMaxDays();
			int fdays = Math.max(1,
					Math.min(tempFDayValue, maxForecastDays));
			CharSequence fDays[] = new CharSequence[] { "1", "2" };
			if (freePaidStatus == 0 && !premiumEnabled) { // If Free version, the FDays range is 1 - 2
				fdays = Math.max(1, Math.min(fdays, 2));
				forecastDaysPreference.setEntries(fDays);
				forecastDaysPreference.setEntryValues(fDays);
				maxForecastDays = 2;
			} else { 
				fDays = selectedModel.getForecastDays().toArray(
						new CharSequence[selectedModel.getForecastDays().size()]);
				forecastDaysPreference.setEntries(fDays);
				forecastDaysPreference.setEntryValues(fDays);
			}
			// If the clamped count is not one of the offered entries, the maximum is stored
			// instead; for a paid list of {"1","2","3","5","16"} and fdays 10, the value becomes
			// "16".
			if (!Arrays.asList(fDays).contains(Integer.toString(fdays))) {
				forecastDaysPreference.setValue(Integer
						.toString(maxForecastDays));
			} else {
				forecastDaysPreference.setValue(Integer
						.toString(fdays));
			}
			modelPreference.setTitle(getString(R.string.title_grib_model)
					+ selectedModelName);
			forecastDaysPreference.setTitle(getString(R.string.title_grib_fdays)
					+ fdays);

		} else if (source.equals("SailGrib_for_Iridium")) {
			

			// "SailGrib_for_Iridium" branch: the request method is written as "0" and its list and
			// category are removed, so the user cannot change it; the later visibility update then
			// shows the third category.
			requestMethodPreference.setValue("0");

			// Remove the request methods category
			PreferenceCategory prefCategoryRequestMethod = (PreferenceCategory) findPreference("method_category");
			ListPreference preferenceRequestMethod = (ListPreference) findPreference("request_method_int");
			if (preferenceRequestMethod != null) {
				prefCategoryRequestMethod.removePreference(preferenceRequestMethod);
			}

			// The method category is taken off the root screen too, since it would otherwise
			// remain as an empty header.
			PreferenceScreen prefScreenRequestMethod = (PreferenceScreen) findPreference("grib_preferenceScreen");
			if (prefScreenRequestMethod != null
					&& prefCategoryRequestMethod != null) {
				prefScreenRequestMethod
						.removePreference(prefCategoryRequestMethod);
			}

			// The request button is shown only for "Great_Circle"; every other branch hides it.
			Button btnRequest = (Button) findViewById(R.id.bt_request);
			btnRequest.setVisibility(View.GONE);

			// The Great Circle account fields, resolution, time interval, moving-forecast fields
			// and all variable checkboxes are removed; this source keeps only the model, forecast
			// days, region list, subscription and request-method options.
			PreferenceCategory firstCat = (PreferenceCategory) findPreference("first_category");
			EditTextPreference prefEmail = (EditTextPreference) findPreference("great_circle_email");
			if (prefEmail != null) {
				firstCat.removePreference(prefEmail);
			}

			EditTextPreference prefPassword = (EditTextPreference) findPreference("great_circle_password");
			if (prefPassword != null) {
				firstCat.removePreference(prefPassword);
			}

			EditTextPreference prefValidity = (EditTextPreference) findPreference("great_circle_validity");
			if (prefValidity != null) {
				firstCat.removePreference(prefValidity);
			}

			firstCat = (PreferenceCategory) findPreference("first_category");
			ListPreference prefResolution = (ListPreference) findPreference("resolution");
			if (prefResolution != null) {
				firstCat.removePreference(prefResolution);
			}

			ListPreference prefInterval = (ListPreference) findPreference("time_interval");
			if (prefInterval != null) {
				firstCat.removePreference(prefInterval);
			}

			firstCat = (PreferenceCategory) findPreference("first_category");
			CheckBoxPreference prefMovingForecast = (CheckBoxPreference) this
					.getPreferenceScreen().findPreference("moving_forecasts");
			if (prefMovingForecast != null) {
				firstCat.removePreference(prefMovingForecast);
			}

			EditTextPreference prefSpeed = (EditTextPreference) findPreference("moving_forecasts_speed");
			if (prefSpeed != null) {
				firstCat.removePreference(prefSpeed);
			}

			EditTextPreference prefCourse = (EditTextPreference) findPreference("moving_forecasts_course");
			if (prefCourse != null) {
				firstCat.removePreference(prefCourse);
			}

			firstCat = (PreferenceCategory) findPreference("first_category");
			CheckBoxPreference prefWind = (CheckBoxPreference) this
					.getPreferenceScreen().findPreference("wind");
			if (prefWind != null) {
				firstCat.removePreference(prefWind);
			}

			CheckBoxPreference prefPressure = (CheckBoxPreference) this
					.getPreferenceScreen().findPreference("pressure");
			if (prefPressure != null) {
				firstCat.removePreference(prefPressure);
			}

			CheckBoxPreference prefRain = (CheckBoxPreference) this
					.getPreferenceScreen().findPreference("precipitation");
			if (prefRain != null) {
				firstCat.removePreference(prefRain);
			}

			CheckBoxPreference prefClouds = (CheckBoxPreference) this
					.getPreferenceScreen().findPreference("cloud_cover");
			if (prefClouds != null) {
				firstCat.removePreference(prefClouds);
			}

			CheckBoxPreference prefTemp = (CheckBoxPreference) this
					.getPreferenceScreen().findPreference("air_temperature");
			if (prefTemp != null) {
				firstCat.removePreference(prefTemp);
			}

			CheckBoxPreference prefWave = (CheckBoxPreference) this
					.getPreferenceScreen().findPreference("wave");
			if (prefWave != null) {
				firstCat.removePreference(prefWave);
			}

			CheckBoxPreference prefCape = (CheckBoxPreference) this
					.getPreferenceScreen().findPreference("cape");
			if (prefCape != null) {
				firstCat.removePreference(prefCape);
			}

			CheckBoxPreference prefHgt500 = (CheckBoxPreference) this
					.getPreferenceScreen().findPreference("hgt500");
			if (prefHgt500 != null) {
				firstCat.removePreference(prefHgt500);
			}

			CheckBoxPreference prefCurrent = (CheckBoxPreference) this
					.getPreferenceScreen().findPreference("current");
			if (prefCurrent != null) {
				firstCat.removePreference(prefCurrent);
			}

			// second settings category
			firstCat = (PreferenceCategory) findPreference("second_category");
			EditTextPreference prefFileSize = (EditTextPreference) findPreference("max_filesize");
			if (prefFileSize != null) {
				firstCat.removePreference(prefFileSize);
			}

			firstCat = (PreferenceCategory) findPreference("second_category");
			CheckBoxPreference prefEqualSign = (CheckBoxPreference) this
					.getPreferenceScreen().findPreference(
							"isAddEqualSignToRequest");
			if (prefEqualSign != null) {
				firstCat.removePreference(prefEqualSign);
			}

			// Model labels and values come from two parallel resource arrays.
			CharSequence modelNamesList[] = getResources().getStringArray(
					R.array.list_model_iridium);
			modelPreference.setEntries(modelNamesList);

			CharSequence listValues[] = getResources().getStringArray(
					R.array.list_model_values_iridium);
			modelPreference.setEntryValues(listValues);

			
			movingForecastsSpeedPreference
					.setTitle(getString(R.string.title_grib_moving_forecasts_speed)
							+ preferences.getString(
									"moving_forecasts_speed", "6")
							+ " "
							+ getString(R.string.kts));
			movingForecastsCoursePreference
					.setTitle(getString(R.string.title_grib_moving_forecasts_course)
							+ preferences.getString(
									"moving_forecasts_course", "270")
							+ "°");
			// Speed and course are shown only while moving forecasts are on; both titles are
			// refreshed first so a re-added field already shows its stored value.
			if (!Boolean.valueOf(preferences.getBoolean(
					"moving_forecasts", false))) {
				PreferenceCategory prefCategory = (PreferenceCategory) findPreference("first_category");
				EditTextPreference pref = (EditTextPreference) findPreference("moving_forecasts_speed");
				if (pref != null) {
					prefCategory.removePreference(pref);
				}

				pref = (EditTextPreference) findPreference("moving_forecasts_course");
				if (pref != null) {
					prefCategory.removePreference(pref);
				}
			} else {
				PreferenceCategory prefCategory = (PreferenceCategory) findPreference("first_category");
				prefCategory.addPreference(movingForecastsSpeedPreference);
				prefCategory.addPreference(movingForecastsCoursePreference);
			}

			// Default titles: 30 days, 06:00 UTC and the stored interval; these are refreshed even
			// when the fields are hidden, so they are right when they reappear.
			subscriptionDaysPreference
					.setTitle(getString(R.string.title_grib_subscription_days)
							+ preferences.getString(
									"subscription_days", "30")
							+ getString(R.string.subscription_days_unit));
			subscriptionTimePreference
					.setTitle(getString(R.string.title_grib_subscription_time)
							+ preferences.getString(
									"subscription_time", "06:00") + " UTC");

			subscriptionIntervalPreference
					.setTitle(getString(R.string.title_grib_subscription_interval)
							+ preferences.getString(
									"subscription_interval", "toto")
							+ getString(R.string.subscription_interval_unit));
			// The subscription box is always added for this source; its three detail fields follow
			// its stored state.
			PreferenceCategory prefCategory = (PreferenceCategory) findPreference("second_category");
			prefCategory.addPreference(subscriptionPreference);
			if (!Boolean.valueOf(preferences.getBoolean("subscription", false))) {
				prefCategory = (PreferenceCategory) findPreference("second_category");
				EditTextPreference pref = (EditTextPreference) findPreference("subscription_days");
				if (pref != null) {
					prefCategory.removePreference(pref);
				}
				TimePreference pref1 = (TimePreference) findPreference("subscription_time");
				if (pref1 != null) {
					prefCategory.removePreference(pref1);
				}
				ListPreference lPref = (ListPreference) findPreference("subscription_interval");
				if (lPref != null) {
					prefCategory.removePreference(lPref);
				}
			} else {
				prefCategory = (PreferenceCategory) findPreference("second_category");
				prefCategory.addPreference(subscriptionDaysPreference);
				prefCategory.addPreference(subscriptionTimePreference);
				prefCategory.addPreference(subscriptionIntervalPreference);
			}

			// The method was stored as "0" at the top of this branch, so the update shows the
			// xgate and axcess point options.
			updateRequestMethodVisibility();
			PreferenceCategory p = (PreferenceCategory) findPreference("first_category");
			p.addPreference(gribFileUrlPreference);
			// This source offers only "arpege_europe" and "arpege_monde"; any other stored model,
			// such as the default "gfs_050", is replaced by "arpege_europe".
			String selModel = preferences.getString("model", "gfs_050");
			selectedModelName = selModel;
			if (!selModel.equalsIgnoreCase("arpege_europe")
					&& !selModel.equalsIgnoreCase("arpege_monde")) {
				modelPreference.setValue("arpege_europe");
				modelPreference.setTitle(getString(R.string.title_grib_model)
						+ "arpege_europe");
				selModel = "arpege_europe";
				selectedModelName = selModel;
			}

			// Placeholders only: the model is one of the two arpege names by now, so one of the
			// branches below always replaces both arrays.
			CharSequence regionNames[] = { "One", "Two", "Three" };
			CharSequence regionLatsLons[] = regionNames;

			if (selModel.equalsIgnoreCase("arpege_europe")) {
				regionNames = RegionsFilesListDownload
						.readRegionfileNames("arpege_europe_regions.txt");
				regionLatsLons = RegionsFilesListDownload
						.readRegionfileCoordinates("arpege_europe_regions.txt");
			} else if (selModel.equalsIgnoreCase("arpege_monde")) {
				regionNames = RegionsFilesListDownload
						.readRegionfileNames("arpege_monde_regions.txt");
				regionLatsLons = RegionsFilesListDownload
						.readRegionfileCoordinates("arpege_monde_regions.txt");
			}

			// Region names are both labels and values; the coordinates array is parallel, so the
			// summary shows the coordinates at the selected region's index.
			gribFileUrlPreference.setEntries(regionNames);
			gribFileUrlPreference.setEntryValues(regionNames);
			// getEntry is null when the stored value is not one of the region names. The first
			// region is then stored, and because setValue writes through, the following read of
			// "gribfile_url" returns that first name, which becomes the title and the summary
			// index.
			if (gribFileUrlPreference.getEntry() == null) {
				gribFileUrlPreference.setValue(regionNames[0].toString());
				String url = preferences.getString("gribfile_url",
						getString(R.string.u_europe));
				gribFileUrlPreference.setTitle(getString(R.string.title_grib_url)
						+ url);
				gribFileUrlPreference.setSummary(regionLatsLons[gribFileUrlPreference
						.findIndexOfValue(url)]);
			} else {
				String url = preferences.getString("gribfile_url",
						getString(R.string.u_europe));
				gribFileUrlPreference.setTitle(getString(R.string.title_grib_url)
						+ gribFileUrlPreference.getEntry());
				gribFileUrlPreference.setSummary(regionLatsLons[gribFileUrlPreference
						.findIndexOfValue(url)]);
			}

			// "arpege_europe" is limited to 1..4 days and "arpege_monde" fixed at 4; free users
			// are then reduced to 1..2. Example: stored 6 with "arpege_europe" gives 4, and 2 for
			// a free user.
			int i = Integer.parseInt(preferences.getString("f_days", ""));
			if (selModel.equals("arpege_europe")) {
				i = Math.max(1, Math.min(i, 4));
				forecastDaysPreference.setValue(Integer.toString(i));

			} else if (selModel.equals("arpege_monde")) {
				i = 4;
				forecastDaysPreference.setValue(Integer.toString(i));

			}
			
			if (freePaidStatus == 0 && !premiumEnabled) // If Free version, the FDays range is 1 - 2
				i = Math.max(1, Math.min(i, 2));
			forecastDaysPreference.setValue(Integer.toString(i));
			// The title reads the stored value after setValue, so it shows the final clamped
			// count.
			forecastDaysPreference.setTitle(getString(R.string.title_grib_fdays)
					+ preferences.getString("f_days", "8"));
		} else if (source.equals("Great_Circle")) {

			// "Great_Circle" branch: show the request button, the account fields and the models
			// from the account file, then limit days and time steps using the model limits stored
			// in that file.
			Button btnRequest = (Button) findViewById(R.id.bt_request);
			btnRequest.setVisibility(View.VISIBLE);

			greatCircleEmailPreference
					.setTitle(getString(R.string.title_grib_great_circle_mail)
							+ preferences.getString(
									"great_circle_email", ""));
			greatCircleEmailPreference
					.setText(preferences.getString(
							"great_circle_email", ""));

			// The password title shows dots and never the value; setText loads the stored password
			// into the edit dialog.
			greatCirclePasswordPreference
					.setTitle(getString(R.string.title_grib_great_circle_password)
							+ ".....");
			greatCirclePasswordPreference.setText(preferences
					.getString("great_circle_password", ""));

			setRequestMethodTitle(requestMethodPreference, getString(R.string.tv_request_method), preferences.getString("request_method_int",
					"1"));
			// Expiry is shown only when both email and password are stored. Validity is epoch
			// seconds: "-1" or empty shows the today label; a future time (delta above 0) shows
			// the valid-range title and the expiry date. Example: a validity one day ahead gives
			// delta 86400 and a date formatted from validity times 1000 ms. A past expiry leaves
			// the title as it was.
			if ((preferences.getString(
					"great_circle_email", "").length() > 0)
					&& (preferences.getString(
							"great_circle_password", "").length() > 0)) {
				String firstTimestring = preferences.getString("great_circle_validity",
						"-1");

				if (firstTimestring.length() == 0) {
					firstTimestring = "-1";
				}
				long firstTime = Long.parseLong(firstTimestring);
				long delta = firstTime - (System.currentTimeMillis() / 1000);
				String subscription = preferences.getString("great_circle_subscription", "");
				if (firstTime == -1) {
					greatCircleValidityPreference
							.setTitle(getString(R.string.title_grib_great_circle_validity)
									+ getString(R.string.today));
				} else if (delta > 0) {
					SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy");
					greatCircleValidityPreference.setTitle(getString(R.string.gc_valid_range) +subscription);
					greatCircleValidityPreference.setSummary(getString(R.string.title_grib_great_circle_expiry_greyed)
					+ df.format(firstTime * 1000L));
				} 

			} else {
				// Without stored credentials the user is only prompted by a toast; the screen
				// still builds from the account file if one exists.
				Toast.makeText(
						SetGribParametersActivity.this,
						getString(R.string.alert_gc_enter_mail_password),
						Toast.LENGTH_LONG).show();
			}

			// Account file under external storage; it is read for model names, parameters, source
			// names and step limits in the rest of this branch.
			String _fileName = Environment.getExternalStorageDirectory() + "/sailgrib/greatcircle"
					+ "/gc_user_account.xml";

			try {
				// Model names serve as both labels and values. On an IOException the list keeps
				// its previous entries and the failure is logged in both logs.
				modelPreference
						.setEntries(GreatCircle_Verify_User_Account
								.getUserAccountModelNames(_fileName));
				modelPreference
						.setEntryValues(GreatCircle_Verify_User_Account
								.getUserAccountModelNames(_fileName));
			} catch (IOException ex) {
				Log.e(tag, "IOException: " + ex.getMessage(), ex);
				logger.error("SetSettingsActivity onResume IOException: "
						+ ex.getMessage());
			}

			setRequestMethodTitle(requestMethodPreference, getString(R.string.tv_request_method), preferences.getString("request_method_int", "1"));

			// The 500 hPa height checkbox is unchecked for this source before the model's
			// variables are applied.
			hgt500Preference.setChecked(false);

			// remove unused preferences
			PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference("first_category");
			ListPreference listPreference = (ListPreference) findPreference("gribfile_url");
			if (listPreference != null) {
				preferenceCategory.removePreference(listPreference);
			}

			preferenceCategory = (PreferenceCategory) findPreference("first_category");
			listPreference = (ListPreference) findPreference("resolution");
			if (listPreference != null) {
				preferenceCategory.removePreference(listPreference);
			}

			preferenceCategory = (PreferenceCategory) findPreference("first_category");
			CheckBoxPreference movingForecasts = (CheckBoxPreference) this
					.getPreferenceScreen().findPreference("moving_forecasts");
			if (movingForecasts != null) {
				preferenceCategory.removePreference(movingForecasts);
			}

			EditTextPreference prefSpeed = (EditTextPreference) findPreference("moving_forecasts_speed");
			if (prefSpeed != null) {
				preferenceCategory.removePreference(prefSpeed);
			}

			EditTextPreference prefCourse = (EditTextPreference) findPreference("moving_forecasts_course");
			if (prefCourse != null) {
				preferenceCategory.removePreference(prefCourse);
			}

			preferenceCategory = (PreferenceCategory) findPreference("second_category");
			CheckBoxPreference subscription = (CheckBoxPreference) this
					.getPreferenceScreen().findPreference("subscription");
			if (subscription != null) {
				preferenceCategory.removePreference(subscription);
			}

			EditTextPreference prefNumDays = (EditTextPreference) findPreference("subscription_days");
			if (prefNumDays != null) {
				preferenceCategory.removePreference(prefNumDays);
			}
			TimePreference prefTime = (TimePreference) findPreference("subscription_time");
			if (prefTime != null) {
				preferenceCategory.removePreference(prefTime);
			}
			ListPreference prefInterval = (ListPreference) findPreference("subscription_interval");
			if (prefInterval != null) {
				preferenceCategory.removePreference(prefInterval);
			}

			preferenceCategory = (PreferenceCategory) findPreference("second_category");
			CheckBoxPreference equalSign = (CheckBoxPreference) this
					.getPreferenceScreen().findPreference(
							"isAddEqualSignToRequest");
			if (equalSign != null) {
				preferenceCategory.removePreference(equalSign);
			}

			// If the stored model is not among the account file's names, "gfspara_0_5" is stored;
			// the comparison runs against the entries just loaded.
			selectedModelName = preferences.getString("model", "gfspara_0_5");
			if (!Arrays.asList(modelPreference.getEntries()).contains(
					selectedModelName))
				modelPreference.setValue("gfspara_0_5");

			// The model summary shows the source name read from the account file for the selected
			// model.
			try {
				modelPreference
						.setSummary(GreatCircle_Verify_User_Account
								.getModelSourceName(_fileName, selectedModelName));
			} catch (IOException ex) {
				Log.e(tag, "IOException: " + ex.getMessage(), ex);
				logger.error("SetSettingsActivity onResume IOException: "
						+ ex.getMessage());
			}

			// Set up the model params, given selected model
			selectedModelName = preferences.getString("model", "");
			ArrayList<String> modelParams = new ArrayList<String>();
			try {
				modelParams = GreatCircle_Verify_User_Account.getModelParameters(
						_fileName, selectedModelName);
			} catch (IOException ex) {
				Log.e(tag, "IOException: " + ex.getMessage(), ex);
				logger.error("SetSettingsActivity onResume IOException: "
						+ ex.getMessage());

			}

			// Variables are cleared and re-added from the model's parameter names in the account
			// file.
			removeVariablePreferences();
			applyGreatCircleVariables(modelParams);

			updateRequestMethodVisibility();

			// Ensure chosen fDays is a valid value for this model, otherwise
			// reset to the model's default fDays
			int tempFDayValue = Integer.parseInt(preferences.getString(
					"f_days", ""));

			int maxForecastDays;

			// For Great Circle, set forecast days to step_to
			String _fileName2 = Environment.getExternalStorageDirectory()
					+ "/sailgrib/greatcircle" + "/gc_user_account.xml";
			try {
				maxForecastDays = GreatCircle_Verify_User_Account.getmodelStep(
						_fileName2, preferences.getString("model", ""),
						"step_to");
			} catch (NumberFormatException ex) {
				Log.e(tag, "NumberFormatException: " + ex.getMessage(), ex);
				logger.error("SetSettingsActivity onResume NumberFormatException: "
						+ ex.getMessage());
				maxForecastDays = tempFDayValue;
			} catch (IOException ex) {
				Log.e(tag, "IOException: " + ex.getMessage(), ex);
				logger.error("SetSettingsActivity onResume IOException: "
						+ ex.getMessage());
				maxForecastDays = tempFDayValue;
			}

			int fdays = Math.max(1, Math.min(tempFDayValue, maxForecastDays / 24));
			forecastDaysPreference.setValue(Integer.toString(fdays));
			forecastDaysPreference.setTitle(getString(R.string.title_grib_fdays)
					+ preferences.getString("f_days", "8"));

			// Ensure chosen timeInterval is a valid value for this model,
			// otherwise
			// reset to the model's default timeInterval
			int tempTimeInterval = Integer.parseInt(preferences.getString(
					"time_interval", ""));

			int maxTimeInterval;

			// For Great Circle, set time interval to step_dt
			_fileName2 = Environment.getExternalStorageDirectory()
					+ "/sailgrib/greatcircle" + "/gc_user_account.xml";
			try {
				maxTimeInterval = GreatCircle_Verify_User_Account.getmodelStep(
						_fileName2, preferences.getString("model", ""),
						"step_dt");
			} catch (NumberFormatException ex) {
				Log.e(tag, "NumberFormatException: " + ex.getMessage(), ex);
				logger.error("SetSettingsActivity onSharedPreferenceChanged NumberFormatException: "
						+ ex.getMessage());
				maxTimeInterval = tempTimeInterval;
			} catch (IOException ex) {
				Log.e(tag, "IOException: " + ex.getMessage(), ex);
				logger.error("SetSettingsActivity onSharedPreferenceChanged IOException: "
						+ ex.getMessage());
				maxTimeInterval = tempTimeInterval;
			}

			maxTimeInterval = Math.min(24, Math.max(tempTimeInterval, maxTimeInterval));
			timeIntervalPreference.setValue(Integer.toString(maxTimeInterval));

			// With both credentials present, the account file is refreshed by constructing
			// GreatCircle_Update_User_Acount with the partner pair, the user's pair, "yes" and the
			// file name; the object is not kept, so the construction itself carries the work.
			if ((preferences.getString(
					"great_circle_email", "").length() > 0)
					&& (preferences.getString(
							"great_circle_password", "").length() > 0)) {
				new GreatCircle_Update_User_Acount(
						appContext, accountName, accountPassword,
						preferences.getString("great_circle_email", ""),preferences.getString(
								"great_circle_password", ""), "yes",
						"gc_user_account.xml");

			}

		} else if (source.equals("SailDocs")) {
			// "SailDocs" branch: the method is stored as "0" and its list and category removed,
			// the model list comes from resource arrays, and resolution, moving forecasts,
			// subscription and the equal-sign option are shown.
			requestMethodPreference.setValue("0");
			

			modelPreference.setEntries(getResources().getStringArray(
					R.array.list_model_saildocs));
			modelPreference.setEntryValues(getResources().getStringArray(
					R.array.list_value_model_saildocs));

			Button btnRequest = (Button) findViewById(R.id.bt_request);
			btnRequest.setVisibility(View.GONE);

			// remove unused preferences
			PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference("first_category");
			ListPreference listPreference = (ListPreference) findPreference("gribfile_url");
			if (listPreference != null) {
				preferenceCategory.removePreference(listPreference);
			}

			// After the request method list is removed, the same variable still holds the method
			// category, which is then taken off the root screen.
			preferenceCategory = (PreferenceCategory) findPreference("method_category");
			ListPreference listPreference1 = (ListPreference) findPreference("request_method_int");
			if (listPreference1 != null) {
				preferenceCategory.removePreference(listPreference1);
			}

			PreferenceScreen prefScreenRequestMethod = (PreferenceScreen) findPreference("grib_preferenceScreen");
			if (prefScreenRequestMethod != null
					&& preferenceCategory != null) {
				prefScreenRequestMethod
						.removePreference(preferenceCategory);
			}

			PreferenceCategory firstCat = (PreferenceCategory) findPreference("first_category");
			EditTextPreference prefEmail = (EditTextPreference) findPreference("great_circle_email");
			if (prefEmail != null) {
				firstCat.removePreference(prefEmail);
			}

			EditTextPreference prefPassword = (EditTextPreference) findPreference("great_circle_password");
			if (prefPassword != null) {
				firstCat.removePreference(prefPassword);
			}

			EditTextPreference prefValidity = (EditTextPreference) findPreference("great_circle_validity");
			if (prefValidity != null) {
				firstCat.removePreference(prefValidity);
			}

			preferenceCategory = (PreferenceCategory) findPreference("first_category");
			// The current checkbox is removed for this source; the other variable checkboxes are
			// left as they are.
			CheckBoxPreference pref2 = (CheckBoxPreference) findPreference("current");
			if (pref2 != null) {
				preferenceCategory.removePreference(pref2);
			}

			preferenceCategory = (PreferenceCategory) findPreference("first_category");
			// Re-added through fields because another source may have detached these preferences
			// on an earlier resume.
			preferenceCategory.addPreference(resolutionPreference);

			preferenceCategory = (PreferenceCategory) findPreference("first_category");
			preferenceCategory.addPreference(movingForecastsPreference);

			preferenceCategory = (PreferenceCategory) findPreference("second_category");
			preferenceCategory.addPreference(subscriptionPreference);

			preferenceCategory = (PreferenceCategory) findPreference("second_category");
			preferenceCategory.addPreference(addEqualSignPreference);

			movingForecastsSpeedPreference
					.setTitle(getString(R.string.title_grib_moving_forecasts_speed)
							+ preferences.getString(
									"moving_forecasts_speed", "6")
							+ " "
							+ getString(R.string.kts));
			movingForecastsCoursePreference
					.setTitle(getString(R.string.title_grib_moving_forecasts_course)
							+ preferences.getString(
									"moving_forecasts_course", "270")
							+ "°");
			// Same speed and course visibility rule as under "SailGrib_for_Iridium".
			if (!preferences.getBoolean("moving_forecasts", false)) {
				PreferenceCategory prefCategory = (PreferenceCategory) findPreference("first_category");
				EditTextPreference pref = (EditTextPreference) findPreference("moving_forecasts_speed");
				if (pref != null) {
					prefCategory.removePreference(pref);
				}

				pref = (EditTextPreference) findPreference("moving_forecasts_course");
				if (pref != null) {
					prefCategory.removePreference(pref);
				}
			} else {
				PreferenceCategory prefCategory = (PreferenceCategory) findPreference("first_category");
				prefCategory.addPreference(movingForecastsSpeedPreference);
				prefCategory.addPreference(movingForecastsCoursePreference);
			}

			subscriptionDaysPreference
					.setTitle(getString(R.string.title_grib_subscription_days)
							+ preferences.getString(
									"subscription_days", "30")
							+ getString(R.string.subscription_days_unit));
			subscriptionTimePreference
					.setTitle(getString(R.string.title_grib_subscription_time)
							+ preferences.getString(
									"subscription_time", "06:00") + " UTC");

			subscriptionIntervalPreference
					.setTitle(getString(R.string.title_grib_subscription_interval)
							+ preferences.getString(
									"subscription_interval", "toto")
							+ getString(R.string.subscription_interval_unit));
			PreferenceCategory prefCategory = (PreferenceCategory) findPreference("second_category");
			prefCategory.addPreference(subscriptionPreference);
			// Subscription detail fields follow the stored checkbox; the checkbox itself is added
			// just above.
			if (!preferences.getBoolean("subscription", false)) {
				prefCategory = (PreferenceCategory) findPreference("second_category");
				EditTextPreference pref = (EditTextPreference) findPreference("subscription_days");
				if (pref != null) {
					prefCategory.removePreference(pref);
				}
				TimePreference pref1 = (TimePreference) findPreference("subscription_time");
				if (pref1 != null) {
					prefCategory.removePreference(pref1);
				}
				ListPreference lPref = (ListPreference) findPreference("subscription_interval");
				if (lPref != null) {
					prefCategory.removePreference(lPref);
				}

			} else {
				prefCategory = (PreferenceCategory) findPreference("second_category");
				prefCategory.addPreference(subscriptionDaysPreference);
				prefCategory.addPreference(subscriptionTimePreference);
				prefCategory.addPreference(subscriptionIntervalPreference);
			}

			prefCategory = (PreferenceCategory) findPreference("second_category");
			prefCategory.addPreference(addEqualSignPreference);

			// Stored method "0" means this update shows the third category.
			updateRequestMethodVisibility();

		} else if (source.equals("Other") || source.equals("Autres") || source.equals("andere") || source.equals("otro")
				|| source.equals("Open_Skiron")
				|| source.equals("Open_WRF") || source.equals("Weathernco")) {

			// "Other" family branch, also taking the localized names and the "Open_Skiron",
			// "Open_WRF" and "Weathernco" sources: the method is stored as "1", so the visibility
			// update below hides the third category, and nearly every request setting is removed,
			// leaving at most the file list.
			requestMethodPreference.setValue("1");

			Button btnRequest = (Button) findViewById(R.id.bt_request);
			btnRequest.setVisibility(View.GONE);

			// Remove the request methods category
			PreferenceCategory prefCategoryRequestMethod = (PreferenceCategory) findPreference("method_category");
			ListPreference preferenceRequestMethod = (ListPreference) findPreference("request_method_int");
			if (preferenceRequestMethod != null) {
				prefCategoryRequestMethod.removePreference(preferenceRequestMethod);
			}

			PreferenceScreen prefScreenRequestMethod = (PreferenceScreen) findPreference("grib_preferenceScreen");
			if (prefScreenRequestMethod != null
					&& prefCategoryRequestMethod != null) {
				prefScreenRequestMethod
						.removePreference(prefCategoryRequestMethod);
			}

			PreferenceCategory firstCat = (PreferenceCategory) findPreference("first_category");
			EditTextPreference prefEmail = (EditTextPreference) findPreference("great_circle_email");
			if (prefEmail != null) {
				firstCat.removePreference(prefEmail);
			}

			EditTextPreference prefPassword = (EditTextPreference) findPreference("great_circle_password");
			if (prefPassword != null) {
				firstCat.removePreference(prefPassword);
			}

			EditTextPreference prefValidity = (EditTextPreference) findPreference("great_circle_validity");
			if (prefValidity != null) {
				firstCat.removePreference(prefValidity);
			}

			// remove unused preferences first category
			firstCat = (PreferenceCategory) findPreference("first_category");
			// This local variable shadows the field inside this branch and is only used to detach
			// the model list.
			ListPreference modelPreference = (ListPreference) findPreference("model");
			if (modelPreference != null) {
				firstCat.removePreference(modelPreference);
			}

			ListPreference prefResolution = (ListPreference) findPreference("resolution");
			if (prefResolution != null) {
				firstCat.removePreference(prefResolution);
			}

			ListPreference prefFDays = (ListPreference) findPreference("f_days");
			if (prefFDays != null) {
				firstCat.removePreference(prefFDays);
			}

			ListPreference prefInterval = (ListPreference) findPreference("time_interval");
			if (prefInterval != null) {
				firstCat.removePreference(prefInterval);
			}

			firstCat = (PreferenceCategory) findPreference("first_category");
			CheckBoxPreference prefMovingForecast = (CheckBoxPreference) this
					.getPreferenceScreen().findPreference("moving_forecasts");
			if (prefMovingForecast != null) {
				firstCat.removePreference(prefMovingForecast);
			}

			EditTextPreference prefSpeed = (EditTextPreference) findPreference("moving_forecasts_speed");
			if (prefSpeed != null) {
				firstCat.removePreference(prefSpeed);
			}

			EditTextPreference prefCourse = (EditTextPreference) findPreference("moving_forecasts_course");
			if (prefCourse != null) {
				firstCat.removePreference(prefCourse);
			}

			// second settings category

			PreferenceCategory secondCat = (PreferenceCategory) findPreference("second_category");

			// remove unused preferences
			EditTextPreference prefFileSize = (EditTextPreference) findPreference("max_filesize");
			if (prefFileSize != null) {
				secondCat.removePreference(prefFileSize);
			}

			CheckBoxPreference subscriptionPref = (CheckBoxPreference) this
					.getPreferenceScreen().findPreference("subscription");
			if (subscriptionPref != null) {
				secondCat.removePreference(subscriptionPref);
			}

			EditTextPreference prefNumDays = (EditTextPreference) findPreference("subscription_days");
			if (prefNumDays != null) {
				secondCat.removePreference(prefNumDays);
			}
			TimePreference prefTime = (TimePreference) findPreference("subscription_time");
			if (prefTime != null) {
				secondCat.removePreference(prefTime);
			}
			ListPreference prefIntervalSub = (ListPreference) findPreference("subscription_interval");
			if (prefIntervalSub != null) {
				secondCat.removePreference(prefIntervalSub);
			}

			secondCat = (PreferenceCategory) findPreference("second_category");
			CheckBoxPreference prefEqualSign = (CheckBoxPreference) this
					.getPreferenceScreen().findPreference(
							"isAddEqualSignToRequest");
			if (prefEqualSign != null) {
				secondCat.removePreference(prefEqualSign);
			}

			// remove the variable preferences
			firstCat = (PreferenceCategory) findPreference("first_category");
			CheckBoxPreference prefWind = (CheckBoxPreference) this
					.getPreferenceScreen().findPreference("wind");
			if (prefWind != null) {
				firstCat.removePreference(prefWind);
			}

			CheckBoxPreference prefPressure = (CheckBoxPreference) this
					.getPreferenceScreen().findPreference("pressure");
			if (prefPressure != null) {
				firstCat.removePreference(prefPressure);
			}

			CheckBoxPreference prefRain = (CheckBoxPreference) this
					.getPreferenceScreen().findPreference("precipitation");
			if (prefRain != null) {
				firstCat.removePreference(prefRain);
			}

			CheckBoxPreference prefClouds = (CheckBoxPreference) this
					.getPreferenceScreen().findPreference("cloud_cover");
			if (prefClouds != null) {
				firstCat.removePreference(prefClouds);
			}

			CheckBoxPreference prefTemp = (CheckBoxPreference) this
					.getPreferenceScreen().findPreference("air_temperature");
			if (prefTemp != null) {
				firstCat.removePreference(prefTemp);
			}

			CheckBoxPreference prefWave = (CheckBoxPreference) this
					.getPreferenceScreen().findPreference("wave");
			if (prefWave != null) {
				firstCat.removePreference(prefWave);
			}

			CheckBoxPreference prefCape = (CheckBoxPreference) this
					.getPreferenceScreen().findPreference("cape");
			if (prefCape != null) {
				firstCat.removePreference(prefCape);
			}

			CheckBoxPreference prefHgt500 = (CheckBoxPreference) this
					.getPreferenceScreen().findPreference("hgt500");
			if (prefHgt500 != null) {
				firstCat.removePreference(prefHgt500);
			}

			CheckBoxPreference prefCurrent = (CheckBoxPreference) this
					.getPreferenceScreen().findPreference("current");
			if (prefCurrent != null) {
				firstCat.removePreference(prefCurrent);
			}

			// Method "1" was stored above, so this removes the xgate and axcess point options and
			// the third category.
			updateRequestMethodVisibility();

			// Open_Skiron and Open_WRF do not need the file url list
			if (source.equals("Open_Skiron")
					|| source.equals("Open_WRF")) {
				// remove unused preferences
				PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference("first_category");
				ListPreference listPreference = (ListPreference) findPreference("gribfile_url");
				if (listPreference != null) {
					preferenceCategory.removePreference(listPreference);
				}
			} else { // all other sources need the gribfile url prefs
				// Labels are the file descriptions and values are their URLs, from the
				// "Weathernco" list for that source and from the other list for the rest.
				ArrayList<String> modelList = new ArrayList<String>();
				ArrayList<String> listValuesList = new ArrayList<String>();

				PreferenceCategory p = (PreferenceCategory) findPreference("first_category");
				p.addPreference(gribFileUrlPreference);

				if (source.equals("Weathernco")) {
					for (int x = 0; x < weathercoFilesList.getGribFixFiles().size(); x++) {
						modelList.add(weathercoFilesList.getGribFixFiles().get(x).getDescription());
						listValuesList.add(weathercoFilesList.getGribFixFiles().get(x).getUrl());
					}
				} else {
					for (int x = 0; x < otherFilesList.getGribFixFiles().size(); x++) {
						modelList.add(otherFilesList.getGribFixFiles().get(x).getDescription());
						listValuesList.add(otherFilesList.getGribFixFiles().get(x).getUrl());
					}
				}

				CharSequence listNames[] = new CharSequence[modelList.size()];
			    modelList.toArray(listNames);

				CharSequence listValues[] = new CharSequence[listValuesList
						.size()];
				listValuesList.toArray(listValues);
				
				gribFileUrlPreference.setEntries(listNames);
				gribFileUrlPreference.setEntryValues(listValues);

				// A stored URL among the values becomes the summary; otherwise the first file is
				// stored and shown, so switching from a source with another list lands on its
				// first entry.
				String currentUrl = preferences.getString("gribfile_url", getString(R.string.u_europe));
				gribFileUrlPreference.setTitle(getString(R.string.title_grib_url) + gribFileUrlPreference.getEntry());
				if (gribFileUrlPreference.findIndexOfValue(currentUrl) != -1) {
					gribFileUrlPreference.setSummary(listValues[gribFileUrlPreference.findIndexOfValue(currentUrl)]);
				} else {
					gribFileUrlPreference.setValue(listValues[0].toString());
					gribFileUrlPreference.setTitle(getString(R.string.title_grib_url) + listNames[0]);
					gribFileUrlPreference.setSummary(listValues[0]);
				}
			}

		} else if (source.equals("GMN")) {
			// "GMN" configures itself in applyGmnSettings, which this handler also calls when the
			// model changes under that source.
			applyGmnSettings();
		}

		// The xgate email field is shown only when xgate is on. The xgate check runs first and
		// unchecks axcess point, so with both stored as on, axcess point ends off: its stored flag
		// is read again afterwards and its email field is removed.
		boolean isPressed = preferences.getBoolean("xgate", false);
		if (isPressed == false) {
			PreferenceCategory prefCategory = (PreferenceCategory) findPreference("third_category");
			EditTextPreference pref = (EditTextPreference) findPreference("xgate_email_address");
			if (pref != null) {
				prefCategory.removePreference(pref);
			}
		}
		if (isPressed == true) {
			axcessPointPreference.setChecked(false);
		}
		xgateEmailPreference.setTitle(getString(R.string.title_grib_xgate_email)
				+ preferences.getString("xgate_email_address", ""));

		isPressed = preferences.getBoolean("axcess_point", false);
		if (isPressed == false) {
			PreferenceCategory prefCategory = (PreferenceCategory) findPreference("third_category");
			EditTextPreference pref = (EditTextPreference) findPreference("axcess_point_email_address");
			if (pref != null) {
				prefCategory.removePreference(pref);
			}
		}
		if (isPressed == true) {
			xgatePreference.setChecked(false);
		}
		axcessEmailPreference
				.setTitle(getString(R.string.title_grib_axcess_point_email)
						+ preferences.getString(
								"axcess_point_email_address", ""));

		// The title depends only on "isPremium", not on freePaidStatus.
		setTitle(getString(R.string.app_name));

		if (preferences.getBoolean("isPremium", false)) {
			setTitle(getString(R.string.app_name_full));
		}

		// hide the "Request Grib" preference
		PreferenceCategory prefCategory = (PreferenceCategory) findPreference("second_category");
		CheckBoxPreference pref = (CheckBoxPreference) findPreference("request_grib");
		if (pref != null) {
			prefCategory.removePreference(pref);
		}

		// The label shows the estimate rounded to whole kilobytes in place of "$1"; for example
		// 1234.6 shows as "1235". Sources without a formula return 0, which hides the label.
		estimatedFileSize = estimateFileSize();
		estimatedFileSizeDouble = estimatedFileSize * 1.0;

		if (estimatedFileSize > 0) {
			fileSizeLabel.setVisibility(View.VISIBLE);
			String fileSizeMsg = getString(R.string.grib_estimated_filesize);
			fileSizeMsg = fileSizeMsg.replace("$1",
					String.format("%.0f", estimatedFileSize));
			fileSizeLabel.setText(fileSizeMsg);
		} else
			fileSizeLabel.setVisibility(View.GONE);

		// Registered last so the values written while building the screen do not run the handler;
		// onPause removes it again.
		this.getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);

	}

	/**
	 * Only passes through to the superclass.
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Only passes through to the superclass.
	 */
	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Unregisters the listener that onResume registered, so preference writes made while the
	 * activity is paused do not reach the handler.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}

    
	/**
	 * The base context is replaced by the one LocaleHelper.onAttach returns, so the getString and
	 * getResources calls in this class resolve through it.
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
    
	/**
	 * Adds nothing and returns the superclass's result.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu _menu) {
		return super.onCreateOptionsMenu(_menu);
	}

	/**
	 * Attaches the shared summary listener and calls it directly with the stored string (or "" if
	 * absent), so the summary is set before the user changes anything. It reads a string, so only
	 * string-valued preferences fit.
	 */
	private static void bindPreference(Preference preference) {

		// Set the listener to watch for value changes.
		preference.setOnPreferenceChangeListener(summaryChangeListener);

		// Trigger the listener immediately with the preference's
		// current value.
		summaryChangeListener.onPreferenceChange(
				preference,
				PreferenceManager.getDefaultSharedPreferences(
						preference.getContext()).getString(preference.getKey(),
						""));
	}

	/**
	 * Runs after any stored preference changes while the activity is resumed. A "source" change
	 * rebuilds the tree like onResume but must re-add preferences that the previous source
	 * removed; other keys clamp or reformat one setting. After the key-specific part, the
	 * moving-forecast fields, interval title and file-size estimate are refreshed for every key.
	 * Values written here with setValue, setChecked or setText can re-enter this method with their
	 * own key.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences,
			String key) {
		// Only the resolution clamps use this; they apply on versions newer than FROYO.
		int sdkVersion = Build.VERSION.SDK_INT;

		String source = preferences.getString("source", "SailGrib");
		selectedModelName = preferences.getString("model", "");
		// if the setting changing is the source, repopulate the model list,
		// etc
		if (key.equals("source")) {

			sourcePreference.setTitle(getString(R.string.title_grib_source) + source);

			if (source.equals("SailGrib")) {
				
				// Set the default selected model
				selectedModelName = preferences.getString("model", "gfs_050");

				List<String> modelList = new ArrayList<String>();
				List<String> listValuesList = new ArrayList<String>();
				
				// The method category and its list may have been detached by a previous source, so
				// both are re-added before the method title and third category are refreshed.
				PreferenceScreen prefScreenRequestMethod = (PreferenceScreen) findPreference("grib_preferenceScreen");
				if (prefScreenRequestMethod != null) {
					prefScreenRequestMethod.addPreference(methodCategory);
				}
				PreferenceCategory prefCategoryRequestMethod = (PreferenceCategory) findPreference("method_category");
				prefCategoryRequestMethod.addPreference(requestMethodPreference);
				setRequestMethodTitle(requestMethodPreference, getString(R.string.tv_request_method), preferences.getString("request_method_int",
						"1"));
				updateRequestMethodVisibility();
				
				// Without VR the list is built from the parsed models; with VR it comes from
				// resource arrays, and those values are also copied into listValuesList so the
				// membership check below works in both cases.
				if(!isVr) {
					for (int x = 0; x < models.getGribModels().size(); x++) {
						modelList.add(models.getGribModels().get(x).getName());
						listValuesList.add(models.getGribModels().get(x)
								.getModelName());
					}
			
					CharSequence[] modelNamesList = new CharSequence[modelList.size()];
					modelList.toArray(modelNamesList);
			
					CharSequence[] listValues = new CharSequence[listValuesList.size()];
					listValuesList.toArray(listValues);
					
					modelPreference.setEntries(modelNamesList);
					modelPreference.setEntryValues(listValues);
				}
				else
				{
					CharSequence modelNamesList[] = getResources().getStringArray(R.array.list_model_sailgrib_vr);
					modelPreference.setEntries(modelNamesList);
		
					String listValues[] = getResources().getStringArray(R.array.list_model_values_sailgrib_vr);
					modelPreference.setEntryValues(listValues);
					listValuesList.addAll(Arrays.asList(listValues));
				}
				// Ensure chosen model is a valid value, otherwise reset to the
				// default selection
				if (!listValuesList.contains(selectedModelName)) {
					modelPreference.setValue("gfs_050");
					modelPreference.setTitle(getString(R.string.title_grib_model)
							+ "gfs_050");
					selectedModelName = "gfs_050";
				}

				selectedModel = models.getGribModel(selectedModelName);

				removeUnusedPreferences();
				removeVariablePreferences();

				// Model, forecast days, time interval and max file size may have been detached by
				// another source, so they are re-added before the model's values are applied.
				PreferenceCategory firstCat = (PreferenceCategory) findPreference("first_category");
				firstCat.addPreference(modelPreference);
				firstCat.addPreference(forecastDaysPreference);
				firstCat.addPreference(timeIntervalPreference);

				PreferenceCategory secondCat = (PreferenceCategory) findPreference("second_category");
				secondCat.addPreference(maxFilesizePreference);

				firstCat = (PreferenceCategory) findPreference("second_category");

				// From here the model's variables, resolution, time steps and forecast days are
				// applied exactly as in onResume's "SailGrib" branch.
				applySailGribVariables(selectedModel.getRequestParameters());
				resolutionPreference
						.setValue(Double.toString(selectedModel
								.getResolutionLat()));

				// Ensure chosen timeInterval is a valid value for this model,
				// otherwise
				// reset to the model's default timeInterval
				String tempTimeInterval = preferences.getString("time_interval",
						"3");
				CharSequence timeIntervals[] = selectedModel.getTimestepsArray();
				timeIntervalPreference.setEntryValues(timeIntervals);
				timeIntervalPreference.setEntries(timeIntervals);
				if (!Arrays.asList(timeIntervals).contains(tempTimeInterval)) {
					timeIntervalPreference.setValue(Integer
							.toString(selectedModel.getStepDt()));
				}

				// Ensure chosen fDays is a valid value for this model,
				// otherwise
				// reset to the model's maximum fDays
				int tempFDayValue = Integer.parseInt(preferences.getString("f_days",
						"8"));
				int maxForecastDays = selectedModel.getMaxDays();
				int fdays = Math.max(1,
						Math.min(tempFDayValue, maxForecastDays));

				CharSequence fDays[] = new CharSequence[] { "1", "2" };
				if (freePaidStatus == 0 && !premiumEnabled) { // If Free version, the FDays range is 1 - 2
					fdays = Math.max(1, Math.min(fdays, 2));
					forecastDaysPreference.setEntries(fDays);
					forecastDaysPreference.setEntryValues(fDays);
					maxForecastDays = 2;
				} else { // Else Paid version, we can have full range up to maxForecastDays
					fDays = selectedModel.getForecastDays().toArray(
							new CharSequence[selectedModel.getForecastDays()
									.size()]);
					forecastDaysPreference.setEntries(fDays);
					forecastDaysPreference.setEntryValues(fDays);
				}
				if (!Arrays.asList(fDays).contains(Integer.toString(fdays))) {
					forecastDaysPreference.setValue(Integer
							.toString(maxForecastDays));
				} else {
					forecastDaysPreference.setValue(Integer
							.toString(fdays));
				}
				modelPreference.setTitle(getString(R.string.title_grib_model)
						+ selectedModelName);
				forecastDaysPreference.setTitle(getString(R.string.title_grib_fdays)
						+ fdays);

			} else if (source.equals("SailGrib_for_Iridium")) {

				// Same reshaping as onResume's "SailGrib_for_Iridium" branch; this write re-enters
				// the handler with the method key, which refreshes the method title and third
				// category.
				requestMethodPreference.setValue("0");
				

				// Remove the request methods category
				PreferenceCategory prefCategoryRequestMethod = (PreferenceCategory) findPreference("method_category");
				ListPreference preferenceRequestMethod = (ListPreference) findPreference("request_method_int");
				if (preferenceRequestMethod != null) {
					prefCategoryRequestMethod
							.removePreference(preferenceRequestMethod);
				}

				PreferenceScreen prefScreenRequestMethod = (PreferenceScreen) findPreference("grib_preferenceScreen");
				if (prefScreenRequestMethod != null
						&& prefCategoryRequestMethod != null) {
					prefScreenRequestMethod
							.removePreference(prefCategoryRequestMethod);
				}

				Button btnRequest = (Button) findViewById(R.id.bt_request);
				btnRequest.setVisibility(View.GONE);

				PreferenceCategory firstCat = (PreferenceCategory) findPreference("first_category");
				EditTextPreference prefEmail = (EditTextPreference) findPreference("great_circle_email");
				if (prefEmail != null) {
					firstCat.removePreference(prefEmail);
				}

				EditTextPreference prefPassword = (EditTextPreference) findPreference("great_circle_password");
				if (prefPassword != null) {
					firstCat.removePreference(prefPassword);
				}

				EditTextPreference prefValidity = (EditTextPreference) findPreference("great_circle_validity");
				if (prefValidity != null) {
					firstCat.removePreference(prefValidity);
				}

				firstCat = (PreferenceCategory) findPreference("first_category");
				ListPreference prefResolution = (ListPreference) findPreference("resolution");
				if (prefResolution != null) {
					firstCat.removePreference(prefResolution);
				}

				ListPreference prefInterval = (ListPreference) findPreference("time_interval");
				if (prefInterval != null) {
					firstCat.removePreference(prefInterval);
				}

				firstCat = (PreferenceCategory) findPreference("first_category");
				CheckBoxPreference prefMovingForecast = (CheckBoxPreference) this
						.getPreferenceScreen().findPreference(
								"moving_forecasts");
				if (prefMovingForecast != null) {
					firstCat.removePreference(prefMovingForecast);
				}

				EditTextPreference prefSpeed = (EditTextPreference) findPreference("moving_forecasts_speed");
				if (prefSpeed != null) {
					firstCat.removePreference(prefSpeed);
				}

				EditTextPreference prefCourse = (EditTextPreference) findPreference("moving_forecasts_course");
				if (prefCourse != null) {
					firstCat.removePreference(prefCourse);
				}

				firstCat = (PreferenceCategory) findPreference("first_category");
				CheckBoxPreference prefWind = (CheckBoxPreference) this
						.getPreferenceScreen().findPreference("wind");
				if (prefWind != null) {
					firstCat.removePreference(prefWind);
				}

				CheckBoxPreference prefPressure = (CheckBoxPreference) this
						.getPreferenceScreen().findPreference("pressure");
				if (prefPressure != null) {
					firstCat.removePreference(prefPressure);
				}

				CheckBoxPreference prefRain = (CheckBoxPreference) this
						.getPreferenceScreen().findPreference("precipitation");
				if (prefRain != null) {
					firstCat.removePreference(prefRain);
				}

				CheckBoxPreference prefClouds = (CheckBoxPreference) this
						.getPreferenceScreen().findPreference("cloud_cover");
				if (prefClouds != null) {
					firstCat.removePreference(prefClouds);
				}

				CheckBoxPreference prefTemp = (CheckBoxPreference) this
						.getPreferenceScreen().findPreference("air_temperature");
				if (prefTemp != null) {
					firstCat.removePreference(prefTemp);
				}

				CheckBoxPreference prefWave = (CheckBoxPreference) this
						.getPreferenceScreen().findPreference("wave");
				if (prefWave != null) {
					firstCat.removePreference(prefWave);
				}

				CheckBoxPreference prefCape = (CheckBoxPreference) this
						.getPreferenceScreen().findPreference("cape");
				if (prefCape != null) {
					firstCat.removePreference(prefCape);
				}

				CheckBoxPreference prefHgt500 = (CheckBoxPreference) this
						.getPreferenceScreen().findPreference("hgt500");
				if (prefHgt500 != null) {
					firstCat.removePreference(prefHgt500);
				}

				CheckBoxPreference prefCurrent = (CheckBoxPreference) this
						.getPreferenceScreen().findPreference("current");
				if (prefCurrent != null) {
					firstCat.removePreference(prefCurrent);
				}

				// second settings category
				firstCat = (PreferenceCategory) findPreference("second_category");

				firstCat = (PreferenceCategory) findPreference("second_category");
				CheckBoxPreference prefEqualSign = (CheckBoxPreference) this
						.getPreferenceScreen().findPreference(
								"isAddEqualSignToRequest");
				if (prefEqualSign != null) {
					firstCat.removePreference(prefEqualSign);
				}

				// Model and forecast days are re-added because another source may have detached
				// them.
				PreferenceCategory prefCategory = (PreferenceCategory) findPreference("first_category");
				prefCategory.addPreference(modelPreference);
				prefCategory.addPreference(forecastDaysPreference);

				CharSequence modelNamesList[] = getResources().getStringArray(
						R.array.list_model_iridium);
				modelPreference.setEntries(modelNamesList);

				CharSequence listValues[] = getResources().getStringArray(
						R.array.list_model_values_iridium);
				modelPreference.setEntryValues(listValues);

				movingForecastsSpeedPreference
						.setTitle(getString(R.string.title_grib_moving_forecasts_speed)
								+ preferences.getString(
										"moving_forecasts_speed", "6") + " "+getString(R.string.kts));
				movingForecastsCoursePreference
						.setTitle(getString(R.string.title_grib_moving_forecasts_course)
								+ preferences.getString(
										"moving_forecasts_course", "270")
								+ "°");
				if (!Boolean.valueOf(preferences.getBoolean(
						"moving_forecasts", false))) {
					prefCategory = (PreferenceCategory) findPreference("first_category");
					EditTextPreference pref = (EditTextPreference) findPreference("moving_forecasts_speed");
					if (pref != null) {
						prefCategory.removePreference(pref);
					}

					pref = (EditTextPreference) findPreference("moving_forecasts_course");
					if (pref != null) {
						prefCategory.removePreference(pref);
					}
				} else {
					prefCategory = (PreferenceCategory) findPreference("first_category");
					prefCategory.addPreference(movingForecastsSpeedPreference);
					prefCategory.addPreference(movingForecastsCoursePreference);
				}

				subscriptionDaysPreference
						.setTitle(getString(R.string.title_grib_subscription_days)
								+ preferences.getString(
										"subscription_days", "30")
								+ getString(R.string.subscription_days_unit));
				subscriptionTimePreference
						.setTitle(getString(R.string.title_grib_subscription_time)
								+ preferences.getString(
										"subscription_time", "06:00") + " UTC");

				subscriptionIntervalPreference
						.setTitle(getString(R.string.title_grib_subscription_interval)
								+ preferences.getString(
										"subscription_interval", "toto")
								+ getString(R.string.subscription_interval_unit));
				PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference("second_category");
				preferenceCategory.addPreference(subscriptionPreference);

				if (!Boolean.valueOf(preferences.getBoolean("subscription",
						false))) {
					preferenceCategory = (PreferenceCategory) findPreference("second_category");
					EditTextPreference pref = (EditTextPreference) findPreference("subscription_days");
					if (pref != null) {
						preferenceCategory.removePreference(pref);
					}
					TimePreference pref1 = (TimePreference) findPreference("subscription_time");
					if (pref1 != null) {
						preferenceCategory.removePreference(pref1);
					}
					ListPreference lPref = (ListPreference) findPreference("subscription_interval");
					if (lPref != null) {
						preferenceCategory.removePreference(lPref);
					}
				} else {
					preferenceCategory = (PreferenceCategory) findPreference("second_category");
					preferenceCategory.addPreference(subscriptionDaysPreference);
					preferenceCategory
							.addPreference(subscriptionTimePreference);
					preferenceCategory
							.addPreference(subscriptionIntervalPreference);
				}

				updateRequestMethodVisibility();

				PreferenceCategory p = (PreferenceCategory) findPreference("first_category");
				p.addPreference(gribFileUrlPreference);
				// The model is limited to the two arpege names, with "arpege_europe" as the
				// fallback; its setValue re-enters the handler with the model key and rebuilds the
				// region list for it.
				String selModel = preferences.getString("model", "gfs_050");
				selectedModelName = selModel;

				if (!selModel.equalsIgnoreCase("arpege_europe")
						&& !selModel.equalsIgnoreCase("arpege_monde")) {
					modelPreference.setValue("arpege_europe");
					modelPreference.setTitle(getString(R.string.title_grib_model)
							+ "arpege_europe");
					selModel = "arpege_europe";
					selectedModelName = selModel;
				}

				CharSequence regionNames[] = { "One", "Two", "Three" };
				CharSequence regionLatsLons[] = regionNames;

				if (selModel.equalsIgnoreCase("arpege_europe")) {
					regionNames = RegionsFilesListDownload
							.readRegionfileNames("arpege_europe_regions.txt");
					regionLatsLons = RegionsFilesListDownload
							.readRegionfileCoordinates("arpege_europe_regions.txt");
				} else if (selModel.equalsIgnoreCase("arpege_monde")) {
					regionNames = RegionsFilesListDownload
							.readRegionfileNames("arpege_monde_regions.txt");
					regionLatsLons = RegionsFilesListDownload
							.readRegionfileCoordinates("arpege_monde_regions.txt");
				}

				gribFileUrlPreference.setEntries(regionNames);
				gribFileUrlPreference.setEntryValues(regionNames);
				if (gribFileUrlPreference.getEntry() == null) {
					gribFileUrlPreference.setValue(regionNames[0].toString());
					String url = preferences.getString("gribfile_url",
							getString(R.string.u_europe));
					gribFileUrlPreference.setTitle(getString(R.string.title_grib_url)
							+ url);
					gribFileUrlPreference.setSummary(regionLatsLons[gribFileUrlPreference
							.findIndexOfValue(url)]);
				} else {
					String url = preferences.getString("gribfile_url",
							getString(R.string.u_europe));
					gribFileUrlPreference.setTitle(getString(R.string.title_grib_url)
							+ gribFileUrlPreference.getEntry());
					gribFileUrlPreference.setSummary(regionLatsLons[gribFileUrlPreference
							.findIndexOfValue(url)]);
				}

				// Here "arpege_monde" is clamped to 1..4 like "arpege_europe", and free users are
				// then limited to 1..2.
				int i = Integer.parseInt(preferences.getString("f_days", ""));
				if (selModel.equals("arpege_europe")) {
					i = Math.max(1, Math.min(i, 4));
					forecastDaysPreference.setValue(Integer.toString(i));
				} else if (selModel.equals("arpege_monde")) {
					i = Math.max(1, Math.min(i, 4));
					forecastDaysPreference.setValue(Integer.toString(i));
				}
				
				if (freePaidStatus == 0 && !premiumEnabled) // If Free version, the FDays range is 1 - 2
					i = Math.max(1, Math.min(i, 2));
				forecastDaysPreference.setValue(Integer.toString(i));
				forecastDaysPreference.setTitle(getString(R.string.title_grib_fdays)
						+ preferences.getString("f_days", "8"));

			} else if (source.equals("Great_Circle")) {

				// Switch to "Great_Circle": re-add the account fields, model, forecast days,
				// interval, max file size and the method category, store method "1", then reload
				// models and limits from the account file.
				Button btnRequest = (Button) findViewById(R.id.bt_request);
				btnRequest.setVisibility(View.VISIBLE);

				setRequestMethodTitle(requestMethodPreference, getString(R.string.tv_request_method), preferences.getString("request_method_int",
						"1"));

				greatCircleEmailPreference
						.setTitle(getString(R.string.title_grib_great_circle_mail)
								+ preferences.getString("great_circle_email",
										""));
				
				greatCirclePasswordPreference
						.setTitle(getString(R.string.title_grib_great_circle_password)
								+ ".....");
				PreferenceCategory prefCategory = (PreferenceCategory) findPreference("second_category");
				prefCategory.addPreference(maxFilesizePreference);

				PreferenceScreen prefScreenRequestMethod = (PreferenceScreen) findPreference("grib_preferenceScreen");
				if (prefScreenRequestMethod != null) {
					prefScreenRequestMethod.addPreference(methodCategory);
				}
				
				PreferenceCategory prefCategoryRequestMethod = (PreferenceCategory) findPreference("method_category");
				prefCategoryRequestMethod.addPreference(requestMethodPreference);

				prefCategory = (PreferenceCategory) findPreference("first_category");
				prefCategory.addPreference(greatCircleEmailPreference);
				prefCategory.addPreference(greatCirclePasswordPreference);
				prefCategory.addPreference(greatCircleValidityPreference);

				prefCategory = (PreferenceCategory) findPreference("first_category");
				prefCategory.addPreference(modelPreference);
				prefCategory.addPreference(forecastDaysPreference);
				prefCategory.addPreference(timeIntervalPreference);

				// Method "1" is written, which re-enters the handler with the method key and hides
				// the third category.
				requestMethodPreference.setValue("1");
				setRequestMethodTitle(requestMethodPreference, getString(R.string.tv_request_method), preferences.getString("request_method_int",
						"1"));

				String _fileName = Environment
						.getExternalStorageDirectory() + "/sailgrib/greatcircle"
						+ "/gc_user_account.xml";

				try {
					modelPreference
							.setEntries(GreatCircle_Verify_User_Account
									.getUserAccountModelNames(_fileName));

					modelPreference
							.setEntryValues(GreatCircle_Verify_User_Account
									.getUserAccountModelNames(_fileName));
				} catch (IOException ex) {
					Log.e(tag, "IOException: " + ex.getMessage(), ex);
					logger.error("SetSettingsActivity onResume IOException: "
							+ ex.getMessage());
				}

				selectedModelName = preferences.getString("model", "gfspara_0_5");
				if (!Arrays.asList(modelPreference.getEntries()).contains(
						selectedModelName))
					modelPreference.setValue("gfspara_0_5");

				// Set up the model params, given selected model
				selectedModelName = preferences.getString("model", "");
				ArrayList<String> modelParams = new ArrayList<String>();
				try {
					modelParams = GreatCircle_Verify_User_Account.getModelParameters(
							_fileName, selectedModelName);
				} catch (IOException ex) {
					Log.e(tag, "IOException: " + ex.getMessage(), ex);
					logger.error("SetSettingsActivity onResume IOException: "
							+ ex.getMessage());
				}

				// prefCategory still holds the first category at this point, so the 500 hPa
				// checkbox is detached from there and unchecked.
				CheckBoxPreference hgt500Pref = (CheckBoxPreference) findPreference("hgt500");
				if (hgt500Pref != null) {
					prefCategory.removePreference(hgt500Pref);
				}
				hgt500Preference.setChecked(false);

				// populate summary with model_source
				try {
					modelPreference
							.setSummary(GreatCircle_Verify_User_Account
									.getModelSourceName(_fileName, selectedModelName));
				} catch (IOException ex) {
					Log.e(tag, "IOException: " + ex.getMessage(), ex);
					logger.error("SetSettingsActivity onResume IOException: "
							+ ex.getMessage());
				}

				removeVariablePreferences();
				applyGreatCircleVariables(modelParams);

				// Ensure chosen fDays is a valid value for this model,
				// otherwise
				// reset to the model's default fDays
				int tempFDayValue = Integer.parseInt(preferences.getString("f_days",
						""));

				int maxForecastDays;

				// For Great Circle, set forecast days to step_to
				_fileName = Environment.getExternalStorageDirectory()
						+ "/sailgrib/greatcircle" + "/gc_user_account.xml";
				try {
					maxForecastDays = GreatCircle_Verify_User_Account.getmodelStep(
							_fileName,
							preferences.getString("model", ""), "step_to");
				} catch (NumberFormatException ex) {
					Log.e(tag, "NumberFormatException: " + ex.getMessage(), ex);
					logger.error("SetSettingsActivity onSharedPreferenceChanged NumberFormatException: "
							+ ex.getMessage());
					maxForecastDays = tempFDayValue;
				} catch (IOException ex) {
					Log.e(tag, "IOException: " + ex.getMessage(), ex);
					logger.error("SetSettingsActivity onSharedPreferenceChanged IOException: "
							+ ex.getMessage());
					maxForecastDays = tempFDayValue;
				}

				// Same days and step limits as onResume's "Great_Circle" branch: "step_to" hours
				// divided by 24 for days, and the interval raised to "step_dt" and capped at 24.
				int fdays = Math.max(1, Math.min(tempFDayValue, maxForecastDays / 24));
				forecastDaysPreference.setValue(Integer.toString(fdays));
				forecastDaysPreference.setTitle(getString(R.string.title_grib_fdays)
						+ preferences.getString("f_days", "8"));

				// Ensure chosen timeInterval is a valid value for this model,
				// otherwise
				// reset to the model's default timeInterval
				int tempTimeInterval = Integer.parseInt(preferences.getString(
						"time_interval", ""));

				int maxTimeInterval;

				// For Great Circle, set time interval to step_dt
				_fileName = Environment.getExternalStorageDirectory()
						+ "/sailgrib/greatcircle" + "/gc_user_account.xml";
				try {
					maxTimeInterval = GreatCircle_Verify_User_Account.getmodelStep(
							_fileName, preferences
									.getString("model", ""),
							"step_dt");
				} catch (NumberFormatException ex) {
					Log.e(tag, "NumberFormatException: " + ex.getMessage(), ex);
					logger.error("SetSettingsActivity onSharedPreferenceChanged NumberFormatException: "
							+ ex.getMessage());
					maxTimeInterval = tempTimeInterval;
				} catch (IOException ex) {
					Log.e(tag, "IOException: " + ex.getMessage(), ex);
					logger.error("SetSettingsActivity onSharedPreferenceChanged IOException: "
							+ ex.getMessage());
					maxTimeInterval = tempTimeInterval;
				}

				maxTimeInterval = Math.min(24, Math.max(tempTimeInterval,
						maxTimeInterval));
				timeIntervalPreference
						.setValue(Integer.toString(maxTimeInterval));

				// remove unused preferences
				PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference("first_category");
				ListPreference listPreference = (ListPreference) findPreference("gribfile_url");
				if (listPreference != null) {
					preferenceCategory.removePreference(listPreference);
				}

				preferenceCategory = (PreferenceCategory) findPreference("first_category");
				listPreference = (ListPreference) findPreference("resolution");
				if (listPreference != null) {
					preferenceCategory.removePreference(listPreference);
				}

				CheckBoxPreference movingForecasts = (CheckBoxPreference) this
						.getPreferenceScreen().findPreference(
								"moving_forecasts");
				if (movingForecasts != null) {
					preferenceCategory.removePreference(movingForecasts);
				}

				preferenceCategory = (PreferenceCategory) findPreference("second_category");
				CheckBoxPreference subscription = (CheckBoxPreference) this
						.getPreferenceScreen().findPreference("subscription");
				if (subscription != null) {
					preferenceCategory.removePreference(subscription);
				}

				CheckBoxPreference equalSign = (CheckBoxPreference) this
						.getPreferenceScreen().findPreference(
								"isAddEqualSignToRequest");
				if (equalSign != null) {
					preferenceCategory.removePreference(equalSign);
				}
				// end unused preferences

				if ((preferences.getString("great_circle_email", "").length() > 0)
						&& (preferences.getString("great_circle_password", "")
								.length() > 0)) {
					new GreatCircle_Update_User_Acount(appContext, accountName,
							accountPassword, preferences.getString("great_circle_email", ""), preferences.getString("great_circle_password", ""),
							"yes", "gc_user_account.xml");
				} else {
					startActivity(new Intent(appContext,
							GreatCircle_LoginActivity.class));
				}

			} else if (source.equals("SailDocs")) {

				// Switch to "SailDocs": show model, days, interval, resolution, all nine variable
				// checkboxes, max file size, moving forecasts, subscription and the equal-sign
				// option; detach the file list, method list and account fields.
				Button btnRequest = (Button) findViewById(R.id.bt_request);
				btnRequest.setVisibility(View.GONE);

				PreferenceCategory p = (PreferenceCategory) findPreference("first_category");

				p.addPreference(modelPreference);
				p.addPreference(forecastDaysPreference);
				p.addPreference(timeIntervalPreference);

				// remove unused preferences
				PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference("first_category");
				ListPreference listPreference = (ListPreference) findPreference("gribfile_url");
				if (listPreference != null) {
					preferenceCategory.removePreference(listPreference);
				}

				preferenceCategory = (PreferenceCategory) findPreference("method_category");
				ListPreference listPreference1 = (ListPreference) findPreference("request_method_int");
				if (listPreference1 != null) {
					preferenceCategory.removePreference(listPreference1);
				}

				preferenceCategory = (PreferenceCategory) findPreference("first_category");
				EditTextPreference prefEmail = (EditTextPreference) findPreference("great_circle_email");
				if (prefEmail != null) {
					preferenceCategory.removePreference(prefEmail);
				}

				EditTextPreference prefPassword = (EditTextPreference) findPreference("great_circle_password");
				if (prefPassword != null) {
					preferenceCategory.removePreference(prefPassword);
				}

				EditTextPreference prefValidity = (EditTextPreference) findPreference("great_circle_validity");
				if (prefValidity != null) {
					preferenceCategory.removePreference(prefValidity);
				}

				CheckBoxPreference pref = (CheckBoxPreference) findPreference("current");
				if (pref != null) {
					preferenceCategory.removePreference(pref);
				}

				// Writing "0" re-enters the handler with the method key, which shows the third
				// category.
				requestMethodPreference.setValue("0");
				setRequestMethodTitle(requestMethodPreference, getString(R.string.tv_request_method), preferences.getString("request_method_int",
						"1"));

				modelPreference.setEntries(getResources().getStringArray(
						R.array.list_model_saildocs));
				modelPreference.setEntryValues(getResources().getStringArray(
						R.array.list_value_model_saildocs));
				// Storing "GFS" re-enters the handler with the model key under "SailDocs", which
				// applies the GFS presets (0.5 resolution, 3 hours, 2 or 8 days, pressure on).
				modelPreference.setValue("GFS");

				PreferenceCategory secondCat = (PreferenceCategory) findPreference("second_category");
				secondCat.addPreference(maxFilesizePreference);

				preferenceCategory = (PreferenceCategory) findPreference("first_category");
				preferenceCategory.addPreference(resolutionPreference);

				preferenceCategory = (PreferenceCategory) findPreference("first_category");
				preferenceCategory.addPreference(windPreference);
				preferenceCategory.addPreference(pressurePreference);
				preferenceCategory.addPreference(precipitationPreference);
				preferenceCategory.addPreference(cloudCoverPreference);
				preferenceCategory.addPreference(airTemperaturePreference);
				preferenceCategory.addPreference(wavePreference);
				preferenceCategory.addPreference(capePreference);
				preferenceCategory.addPreference(hgt500Preference);
				preferenceCategory.addPreference(currentPreference);

				PreferenceCategory prefCategory = (PreferenceCategory) findPreference("first_category");
				prefCategory.addPreference(movingForecastsPreference);
				prefCategory = (PreferenceCategory) findPreference("second_category");
				prefCategory.addPreference(subscriptionPreference);
				prefCategory = (PreferenceCategory) findPreference("second_category");
				prefCategory.addPreference(addEqualSignPreference);

			} else if (source.equals("Other") || source.equals("Autres") || source.equals("andere") || source.equals("otro")
					|| source.equals("Open_Skiron")
					|| source.equals("Open_WRF") || source.equals("Weathernco")) {

				// Switch to the "Other" family, identical to the matching onResume branch: method
				// "1", most settings detached, and the file list built for sources other than
				// "Open_Skiron" and "Open_WRF".
				requestMethodPreference.setValue("1");

				Button btnRequest = (Button) findViewById(R.id.bt_request);
				btnRequest.setVisibility(View.GONE);

				// Remove the request methods category
				PreferenceCategory prefCategoryRequestMethod = (PreferenceCategory) findPreference("method_category");
				ListPreference preferenceRequestMethod = (ListPreference) findPreference("request_method_int");
				if (preferenceRequestMethod != null) {
					prefCategoryRequestMethod
							.removePreference(preferenceRequestMethod);
				}

				PreferenceScreen prefScreenRequestMethod = (PreferenceScreen) findPreference("grib_preferenceScreen");
				if (prefScreenRequestMethod != null
						&& prefCategoryRequestMethod != null) {
					prefScreenRequestMethod
							.removePreference(prefCategoryRequestMethod);
				}

				PreferenceCategory firstCat = (PreferenceCategory) findPreference("first_category");
				EditTextPreference prefEmail = (EditTextPreference) findPreference("great_circle_email");
				if (prefEmail != null) {
					firstCat.removePreference(prefEmail);
				}

				EditTextPreference prefPassword = (EditTextPreference) findPreference("great_circle_password");
				if (prefPassword != null) {
					firstCat.removePreference(prefPassword);
				}

				EditTextPreference prefValidity = (EditTextPreference) findPreference("great_circle_validity");
				if (prefValidity != null) {
					firstCat.removePreference(prefValidity);
				}

				// remove unused preferences first category
				firstCat = (PreferenceCategory) findPreference("first_category");
				ListPreference modelPreference = (ListPreference) findPreference("model");
				if (modelPreference != null) {
					firstCat.removePreference(modelPreference);
				}

				ListPreference prefResolution = (ListPreference) findPreference("resolution");
				if (prefResolution != null) {
					firstCat.removePreference(prefResolution);
				}

				ListPreference prefFDays = (ListPreference) findPreference("f_days");
				if (prefFDays != null) {
					firstCat.removePreference(prefFDays);
				}

				ListPreference prefInterval = (ListPreference) findPreference("time_interval");
				if (prefInterval != null) {
					firstCat.removePreference(prefInterval);
				}

				// update first cat
				firstCat = (PreferenceCategory) findPreference("first_category");
				CheckBoxPreference prefMovingForecast = (CheckBoxPreference) this
						.getPreferenceScreen().findPreference(
								"moving_forecasts");
				if (prefMovingForecast != null) {
					firstCat.removePreference(prefMovingForecast);
				}

				EditTextPreference prefSpeed = (EditTextPreference) findPreference("moving_forecasts_speed");
				if (prefSpeed != null) {
					firstCat.removePreference(prefSpeed);
				}

				EditTextPreference prefCourse = (EditTextPreference) findPreference("moving_forecasts_course");
				if (prefCourse != null) {
					firstCat.removePreference(prefCourse);
				}

				// second settings category

				PreferenceCategory secondCat = (PreferenceCategory) findPreference("second_category");

				// remove unused preferences
				EditTextPreference prefFileSize = (EditTextPreference) findPreference("max_filesize");
				if (prefFileSize != null) {
					secondCat.removePreference(prefFileSize);
				}

				secondCat = (PreferenceCategory) findPreference("second_category");
				CheckBoxPreference prefSubscription = (CheckBoxPreference) this
						.getPreferenceScreen().findPreference("subscription");
				if (prefSubscription != null) {
					secondCat.removePreference(prefSubscription);
				}

				EditTextPreference prefNumDays = (EditTextPreference) findPreference("subscription_days");
				if (prefNumDays != null) {
					secondCat.removePreference(prefNumDays);
				}
				TimePreference prefTime = (TimePreference) findPreference("subscription_time");
				if (prefTime != null) {
					secondCat.removePreference(prefTime);
				}
				ListPreference prefIntervalSub = (ListPreference) findPreference("subscription_interval");
				if (prefIntervalSub != null) {
					secondCat.removePreference(prefIntervalSub);
				}

				secondCat = (PreferenceCategory) findPreference("second_category");
				CheckBoxPreference prefEqualSign = (CheckBoxPreference) this
						.getPreferenceScreen().findPreference(
								"isAddEqualSignToRequest");
				if (prefEqualSign != null) {
					secondCat.removePreference(prefEqualSign);
				}

				// remove the variable preferences
				firstCat = (PreferenceCategory) findPreference("first_category");
				CheckBoxPreference prefWind = (CheckBoxPreference) this
						.getPreferenceScreen().findPreference("wind");
				if (prefWind != null) {
					firstCat.removePreference(prefWind);
				}

				CheckBoxPreference prefPressure = (CheckBoxPreference) this
						.getPreferenceScreen().findPreference("pressure");
				if (prefPressure != null) {
					firstCat.removePreference(prefPressure);
				}

				CheckBoxPreference prefRain = (CheckBoxPreference) this
						.getPreferenceScreen().findPreference("precipitation");
				if (prefRain != null) {
					firstCat.removePreference(prefRain);
				}

				CheckBoxPreference prefClouds = (CheckBoxPreference) this
						.getPreferenceScreen().findPreference("cloud_cover");
				if (prefClouds != null) {
					firstCat.removePreference(prefClouds);
				}

				CheckBoxPreference prefTemp = (CheckBoxPreference) this
						.getPreferenceScreen().findPreference("air_temperature");
				if (prefTemp != null) {
					firstCat.removePreference(prefTemp);
				}

				CheckBoxPreference prefWave = (CheckBoxPreference) this
						.getPreferenceScreen().findPreference("wave");
				if (prefWave != null) {
					firstCat.removePreference(prefWave);
				}

				CheckBoxPreference prefCape = (CheckBoxPreference) this
						.getPreferenceScreen().findPreference("cape");
				if (prefCape != null) {
					firstCat.removePreference(prefCape);
				}

				CheckBoxPreference prefHgt500 = (CheckBoxPreference) this
						.getPreferenceScreen().findPreference("hgt500");
				if (prefHgt500 != null) {
					firstCat.removePreference(prefHgt500);
				}

				CheckBoxPreference prefCurrent = (CheckBoxPreference) this
						.getPreferenceScreen().findPreference("current");
				if (prefCurrent != null) {
					firstCat.removePreference(prefCurrent);
				}

				updateRequestMethodVisibility();

				if (source.equals("Open_Skiron")
						|| source.equals("Open_WRF")) {
					// remove unused preferences
					PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference("first_category");
					ListPreference listPreference = (ListPreference) findPreference("gribfile_url");
					if (listPreference != null) {
						preferenceCategory.removePreference(listPreference);
					}
				} else { // all other sources need the gribfile url prefs

					ArrayList<String> modelList = new ArrayList<String>();
					ArrayList<String> listValuesList = new ArrayList<String>();

					PreferenceCategory p = (PreferenceCategory) findPreference("first_category");
					p.addPreference(gribFileUrlPreference);

					if (source.equals("Weathernco")) {
						for (int x = 0; x < weathercoFilesList.getGribFixFiles().size(); x++) {
							modelList.add(weathercoFilesList.getGribFixFiles().get(x).getDescription());
							listValuesList.add(weathercoFilesList.getGribFixFiles().get(x).getUrl());
						}
					} else {
						for (int x = 0; x < otherFilesList.getGribFixFiles().size(); x++) {
							modelList.add(otherFilesList.getGribFixFiles().get(x).getDescription());
							listValuesList.add(otherFilesList.getGribFixFiles().get(x).getUrl());
						}
					}

					CharSequence listNames[] = new CharSequence[modelList.size()];
				    modelList.toArray(listNames);

					CharSequence listValues[] = new CharSequence[listValuesList
							.size()];
					listValuesList.toArray(listValues);
				
					gribFileUrlPreference.setEntries(listNames);
					gribFileUrlPreference.setEntryValues(listValues);

					String currentUrl = preferences.getString("gribfile_url", getString(R.string.u_europe));
					gribFileUrlPreference.setTitle(getString(R.string.title_grib_url) + gribFileUrlPreference.getEntry());
					if (gribFileUrlPreference.findIndexOfValue(currentUrl) != -1) {
						gribFileUrlPreference.setSummary(listValues[gribFileUrlPreference.findIndexOfValue(currentUrl)]);
					} else {
						gribFileUrlPreference.setValue(listValues[0].toString());
						gribFileUrlPreference.setTitle(getString(R.string.title_grib_url) + listNames[0]);
						gribFileUrlPreference.setSummary(listValues[0]);
					}
				}

			} else if (source.equals("GMN")) {
				applyGmnSettings();
			}

		} else if (key.equals("gribfile_url")) {
			// A new file choice: under "SailGrib_for_Iridium" the summary shows the coordinates
			// for the selected region, read from the region file of the current arpege model;
			// other sources show a label followed by the URL.
			if (source.equals("SailGrib_for_Iridium")) {				
				
				String selModel = preferences.getString("model", "gfs_050");
				selectedModelName = selModel;
				String url = preferences.getString("gribfile_url",
						getString(R.string.u_europe));

				CharSequence regionNames[] = { "One", "Two", "Three" };
				CharSequence regionLatsLons[] = regionNames;

				if (selModel.equalsIgnoreCase("arpege_europe")) {
					regionLatsLons = RegionsFilesListDownload
							.readRegionfileCoordinates("arpege_europe_regions.txt");
				} else if (selModel.equalsIgnoreCase("arpege_monde")) {
					regionLatsLons = RegionsFilesListDownload
							.readRegionfileCoordinates("arpege_monde_regions.txt");
				}
				gribFileUrlPreference.setTitle(getString(R.string.title_grib_url)
						+ gribFileUrlPreference.getEntry());
				gribFileUrlPreference.setSummary(regionLatsLons[gribFileUrlPreference
						.findIndexOfValue(url)]);

			} else {
				String url = preferences.getString("gribfile_url",
						getString(R.string.u_europe));
				gribFileUrlPreference.setTitle(getString(R.string.title_grib_url)
						+ gribFileUrlPreference.getEntry());
				gribFileUrlPreference.setSummary(getString(R.string.title_grib_selected_url) + url);
			}
		} else if (key.equals("request_method_int")) {
			// A method change updates the list title to the chosen entry's label and shows or
			// hides the third category.
			Integer.parseInt(preferences.getString(
					"request_method_int", "1"));
			setRequestMethodTitle(requestMethodPreference, getString(R.string.tv_request_method), preferences.getString("request_method_int",
					"1"));
			updateRequestMethodVisibility();
			
		} else if (key.equals("great_circle_email")) {
			// A new email resets the stored validity to "-1". A valid address also clears the
			// password and turns its title into a prompt; an invalid non-empty one only shows a
			// toast. Because validity was just written as "-1", the expiry display below normally
			// takes its first branch and clears the summary.
			String emailAddr = preferences.getString("great_circle_email", "");

			greatCircleEmailPreference
					.setTitle(getString(R.string.title_grib_great_circle_mail)
							+ preferences.getString("great_circle_email",
									""));
			greatCircleValidityPreference.setText("-1");

			if (isValidEmail(emailAddr)) {			
				greatCirclePasswordPreference
						.setText("");
				greatCirclePasswordPreference
						.setTitle(getString(R.string.title_grib_great_circle_password)
								+ getString(R.string.gc_enter_existing_acc));
			} else if (emailAddr.length() > 0) {
				Toast.makeText(SetGribParametersActivity.this,
						getString(R.string.gc_invalid_email_address),
						Toast.LENGTH_SHORT).show();
			}
			String firstTimestring = preferences.getString("great_circle_validity",
					"-1");
			String subscription = preferences.getString("great_circle_subscription", "");
			if (firstTimestring.length() == 0) {
				firstTimestring = "-1";
			}
			long firstTime = Long.parseLong(firstTimestring);
			long delta = firstTime - (System.currentTimeMillis() / 1000);

			if (firstTime == -1) {
				greatCircleValidityPreference
						.setTitle(getString(R.string.title_grib_great_circle_expiry));
				greatCircleValidityPreference.setSummary("");
			} else if (delta > 0) {
				SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy");
				greatCircleValidityPreference.setTitle(getString(R.string.gc_valid_range) +subscription);
				greatCircleValidityPreference.setSummary(getString(R.string.title_grib_great_circle_expiry_greyed)
				+ df.format(firstTime * 1000L));
			} 

		} else if (key.equals("great_circle_password")) {
			
			// A password equal to the prompt string is left untouched; any other value refreshes
			// the account file with the stored credentials, and its title shows dashes instead of
			// the value.
			if(preferences.getString("great_circle_password", "").equals(getString(R.string.gc_enter_existing_acc))) {
				
			} else {
				greatCirclePasswordPreference
					.setTitle(getString(R.string.title_grib_great_circle_password)
							+ "-----");
	
				new GreatCircle_Update_User_Acount(appContext, accountName,
					accountPassword, preferences.getString("great_circle_email", ""), preferences.getString("great_circle_password", ""),
					"yes", "gc_user_account.xml");
				
				
				}
				
			
			// After the account update the expiry title and summary are refreshed from the stored
			// validity, using the same seconds rule as in onResume.
			String firstTimestring = preferences.getString("great_circle_validity",
					"-1");
			String subscription = preferences.getString("great_circle_subscription", "");
			if (firstTimestring.length() == 0) {
				firstTimestring = "-1";
			}
			long firstTime = Long.parseLong(firstTimestring);
			long delta = firstTime - (System.currentTimeMillis() / 1000);
			
			if (firstTime == -1) {
				greatCircleValidityPreference
						.setTitle(getString(R.string.title_grib_great_circle_expiry));
				greatCircleValidityPreference.setSummary("");
			} else if (delta > 0) {
				SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy");
				greatCircleValidityPreference.setTitle(getString(R.string.gc_valid_range) +subscription);
				greatCircleValidityPreference.setSummary(getString(R.string.title_grib_great_circle_expiry_greyed)
				+ df.format(firstTime * 1000L));
			} 
			
		} else if (key.equals("model") && source.equals("SailGrib")) {
			// Set Selected Model
			selectedModelName = preferences.getString("model", "");
			modelPreference.setTitle(getString(R.string.title_grib_model)
					+ selectedModelName);

			// Make the selected model available to the other methods
			selectedModel = models.getGribModel(selectedModelName);

			removeUnusedPreferences();
			removeVariablePreferences();

			applySailGribVariables(selectedModel.getRequestParameters());
			resolutionPreference
					.setValue(Double.toString(selectedModel.getResolutionLat()));

			// Ensure chosen timeInterval is a valid value for this model,
			// otherwise
			// reset to the model's default timeInterval
			String tempTimeInterval = preferences.getString("time_interval", "3");
			CharSequence timeIntervals[] = selectedModel.getTimestepsArray();
			timeIntervalPreference.setEntryValues(timeIntervals);
			timeIntervalPreference.setEntries(timeIntervals);
			if (!Arrays.asList(timeIntervals).contains(tempTimeInterval)) {
				timeIntervalPreference.setValue(Integer
						.toString(selectedModel.getStepDt()));
			}

			// Ensure chosen fDays is a valid value for this model, otherwise
			// reset to the model's maximum fDays
			int tempFDayValue = Integer
					.parseInt(preferences.getString("f_days", "8"));
			int maxForecastDays = selectedModel.getMaxDays();
			int fdays = Math.max(1, Math.min(tempFDayValue, maxForecastDays));

			CharSequence fDays[] = new CharSequence[] { "1", "2" };
			if (freePaidStatus == 0 && !premiumEnabled) { // If Free version, the FDays range is 1 - 2
				fdays = Math.max(1, Math.min(fdays, 2));
				forecastDaysPreference.setEntries(fDays);
				forecastDaysPreference.setEntryValues(fDays);
				maxForecastDays = 2;
			} else { // Else Paid version, we can have full range up to
						// maxForecastDays
				fDays = selectedModel.getForecastDays().toArray(
						new CharSequence[selectedModel.getForecastDays().size()]);
				forecastDaysPreference.setEntries(fDays);
				forecastDaysPreference.setEntryValues(fDays);
			}
			if (!Arrays.asList(fDays).contains(Integer.toString(fdays))) {
				forecastDaysPreference.setValue(Integer
						.toString(maxForecastDays));
			} else {
				forecastDaysPreference.setValue(Integer.toString(fdays));
			}
			modelPreference.setTitle(getString(R.string.title_grib_model)
					+ selectedModelName);
			forecastDaysPreference.setTitle(getString(R.string.title_grib_fdays)
					+ fdays);

		} else if (key.equals("model") && source.equals("SailGrib_for_Iridium")) {
			// Model change under "SailGrib_for_Iridium": reload region names and coordinates for
			// the new model and keep or reset the selected region as in onResume.
			String modelHolder = preferences.getString("model", "gfs_050");
			modelPreference.setTitle(getString(R.string.title_grib_model)
					+ modelHolder);

			CharSequence regionNames[] = { "One", "Two", "Three" };
			CharSequence regionLatsLons[] = regionNames;

			if (modelHolder.equalsIgnoreCase("arpege_europe")) {
				regionNames = RegionsFilesListDownload
						.readRegionfileNames("arpege_europe_regions.txt");
				regionLatsLons = RegionsFilesListDownload
						.readRegionfileCoordinates("arpege_europe_regions.txt");
			} else if (modelHolder.equalsIgnoreCase("arpege_monde")) {
				regionNames = RegionsFilesListDownload
						.readRegionfileNames("arpege_monde_regions.txt");
				regionLatsLons = RegionsFilesListDownload
						.readRegionfileCoordinates("arpege_monde_regions.txt");
			}

			gribFileUrlPreference.setEntries(regionNames);
			gribFileUrlPreference.setEntryValues(regionNames);
			if (gribFileUrlPreference.getEntry() == null) {
				gribFileUrlPreference.setValue(regionNames[0].toString());
				String url = preferences.getString("gribfile_url",
						getString(R.string.u_europe));
				gribFileUrlPreference.setTitle(getString(R.string.title_grib_url)
						+ url);
				gribFileUrlPreference.setSummary(regionLatsLons[gribFileUrlPreference
						.findIndexOfValue(url)]);
			} else {
				String url = preferences.getString("gribfile_url",
						getString(R.string.u_europe));
				gribFileUrlPreference.setTitle(getString(R.string.title_grib_url)
						+ gribFileUrlPreference.getEntry());
				gribFileUrlPreference.setSummary(regionLatsLons[gribFileUrlPreference
						.findIndexOfValue(url)]);
			}
		} else if (key.equals("model") && source.equals("SailDocs")) {
			// Model change under "SailDocs": each known model stores its own defaults. "GFS" gives
			// resolution 0.5, 3 hours and 8 days (2 for free users), pressure on; "WW3" gives 1.0,
			// 3 hours and waves only; "COAMPS" gives 0.2, 6 hours and 2 days. Each setValue
			// re-enters the handler, where the resolution, interval and days rules then apply.
			modelPreference.setTitle(getString(R.string.title_grib_model)
					+ selectedModelName);

			if (selectedModelName.equalsIgnoreCase("GFS")) {
				resolutionPreference.setValue(Double.toString(0.5));
				timeIntervalPreference.setValue(Integer.toString(3));
				if (freePaidStatus == 0 && !premiumEnabled) {
					forecastDaysPreference.setValue(Integer.toString(2));
				}
				else forecastDaysPreference.setValue(Integer.toString(8));
				forecastDaysPreference.setTitle(getString(R.string.title_grib_fdays)
						+ preferences.getString("f_days", "8"));
				pressurePreference.setChecked(true);
				precipitationPreference.setChecked(false);
				cloudCoverPreference.setChecked(false);

				airTemperaturePreference.setChecked(false);
				wavePreference.setChecked(false);
				capePreference.setChecked(false);
				hgt500Preference.setChecked(false);
				wavePreference.setSummary(getString(R.string.prefs_wind_pressure));
			} else if (selectedModelName.equals("WW3")) {
				Toast.makeText(SetGribParametersActivity.this, getString(R.string.alert_waves),
						Toast.LENGTH_LONG).show();

				resolutionPreference.setValue(Double.toString(1.0));
				timeIntervalPreference.setValue(Integer.toString(3));
				if (freePaidStatus == 0 && !premiumEnabled) {
					forecastDaysPreference.setValue(Integer.toString(2));
				}
				else forecastDaysPreference.setValue(Integer.toString(8));
				forecastDaysPreference.setTitle(getString(R.string.title_grib_fdays)
						+ preferences.getString("f_days", "8"));
				pressurePreference.setChecked(false);
				precipitationPreference.setChecked(false);
				cloudCoverPreference.setChecked(false);
				airTemperaturePreference.setChecked(false);
				wavePreference.setChecked(true);
				capePreference.setChecked(false);
				hgt500Preference.setChecked(false);
				wavePreference.setSummary(getString(R.string.prefs_wave));
			} else if (selectedModelName.equals("COAMPS")) {
				Toast.makeText(SetGribParametersActivity.this, getString(R.string.alert_coamps),
						Toast.LENGTH_LONG).show();
				resolutionPreference.setValue(Double.toString(0.2));
				timeIntervalPreference.setValue(Integer.toString(6));
				forecastDaysPreference.setValue(Integer.toString(2));
				forecastDaysPreference.setTitle(getString(R.string.title_grib_fdays)
						+ preferences.getString("f_days", "8"));
				pressurePreference.setChecked(true);
				precipitationPreference.setChecked(false);
				cloudCoverPreference.setChecked(false);

				airTemperaturePreference.setChecked(false);
				capePreference.setChecked(false);
				wavePreference.setChecked(false);
				hgt500Preference.setChecked(false);
				wavePreference.setSummary(getString(R.string.prefs_wind_pressure));
			}

		} else if ((key.equals("model") && source.equals("Great_Circle") || key
				.equals("great_circle_account_update"))) {
			// Runs for a model change under "Great_Circle" and for the
			// "great_circle_account_update" key. A toast warns only when an email is stored and
			// the account file says the model is not allowed; a read failure counts as allowed.
			selectedModelName = preferences.getString("model", "");
			String emailHolder = preferences.getString("great_circle_email", "");

			modelPreference.setTitle(getString(R.string.title_grib_model)
					+ selectedModelName);

			// warn only if the model is not allowed and an email address is set
			if (!checkModelAllowed(preferences.getString("model", ""))
					&& (emailHolder.length() > 0)) {
				Toast.makeText(SetGribParametersActivity.this,
						getString(R.string.alert_site_outage), Toast.LENGTH_SHORT)
						.show();
			}

			String _fileName = Environment.getExternalStorageDirectory()
					+ "/sailgrib/greatcircle" + "/gc_user_account.xml";

			try {
				modelPreference
						.setEntries(GreatCircle_Verify_User_Account
								.getUserAccountModelNames(_fileName));

				modelPreference
						.setEntryValues(GreatCircle_Verify_User_Account
								.getUserAccountModelNames(_fileName));
			} catch (IOException ex) {
				Log.e(tag, "IOException: " + ex.getMessage(), ex);
				logger.error("SetSettingsActivity onResume IOException: "
						+ ex.getMessage());
			}

			// Set up the model params, given selected model
			ArrayList<String> modelParams = new ArrayList<String>();
			try {
				modelParams = GreatCircle_Verify_User_Account.getModelParameters(
						_fileName, selectedModelName);
			} catch (IOException ex) {
				Log.e(tag, "IOException: " + ex.getMessage(), ex);
				logger.error("SetSettingsActivity onResume IOException: "
						+ ex.getMessage());
			}

			PreferenceCategory prefCategory = (PreferenceCategory) findPreference("first_category");
			CheckBoxPreference hgt500Pref = (CheckBoxPreference) findPreference("hgt500");
			if (hgt500Pref != null) {
				prefCategory.removePreference(hgt500Pref);
			}
			// The 500 hPa checkbox is removed from the first category and unchecked again for each
			// model change, before the model's variables are re-applied.
			hgt500Preference.setChecked(false);

			try {
				modelPreference
						.setSummary(GreatCircle_Verify_User_Account
								.getModelSourceName(_fileName, selectedModelName));
			} catch (IOException ex) {
				Log.e(tag, "IOException: " + ex.getMessage(), ex);
				logger.error("SetSettingsActivity onResume IOException: "
						+ ex.getMessage());
			}

			removeVariablePreferences();
			applyGreatCircleVariables(modelParams);

			// Ensure chosen fDays is a valid value for this model, otherwise
			// reset to the model's default fDays
			int tempFDayValue = Integer.parseInt(preferences.getString("f_days", ""));

			int maxForecastDays;

			// For Great Circle, set forecast days to step_to
			try {
				maxForecastDays = GreatCircle_Verify_User_Account.getmodelStep(
						_fileName, preferences.getString("model", ""), "step_to");
			} catch (NumberFormatException ex) {
				Log.e(tag, "NumberFormatException: " + ex.getMessage(), ex);
				logger.error("SetSettingsActivity onSharedPreferenceChanged NumberFormatException: "
						+ ex.getMessage());
				maxForecastDays = tempFDayValue;
			} catch (IOException ex) {
				Log.e(tag, "IOException: " + ex.getMessage(), ex);
				logger.error("SetSettingsActivity onSharedPreferenceChanged IOException: "
						+ ex.getMessage());
				maxForecastDays = tempFDayValue;
			}
			// Same "step_to" and "step_dt" limits as onResume: days capped at step_to/24 with a
			// minimum of 1, interval raised to step_dt and capped at 24.
			int fdays = Math.max(1, Math.min(tempFDayValue, maxForecastDays / 24));
			forecastDaysPreference.setValue(Integer.toString(fdays));
			forecastDaysPreference.setTitle(getString(R.string.title_grib_fdays)
					+ preferences.getString("f_days", "8"));

			// Ensure chosen timeInterval is a valid value for this model,
			// otherwise
			// reset to the model's default timeInterval
			int tempTimeInterval = Integer.parseInt(preferences.getString(
					"time_interval", ""));

			int maxTimeInterval;

			// For Great Circle, set time interval to step_dt
			try {
				maxTimeInterval = GreatCircle_Verify_User_Account.getmodelStep(
						_fileName, preferences.getString("model", ""),
						"step_dt");
			} catch (NumberFormatException ex) {
				Log.e(tag, "NumberFormatException: " + ex.getMessage(), ex);
				logger.error("SetSettingsActivity onSharedPreferenceChanged NumberFormatException: "
						+ ex.getMessage());
				maxTimeInterval = tempTimeInterval;
			} catch (IOException ex) {
				Log.e(tag, "IOException: " + ex.getMessage(), ex);
				logger.error("SetSettingsActivity onSharedPreferenceChanged IOException: "
						+ ex.getMessage());
				maxTimeInterval = tempTimeInterval;
			}
			maxTimeInterval = Math.min(24, Math.max(tempTimeInterval,
					maxTimeInterval));
			timeIntervalPreference.setValue(Integer.toString(maxTimeInterval));

		} else if (key.equals("model") && source.equals("GMN")) {
			// applyGmnSettings rebuilds the whole "GMN" view for the new model.
			applyGmnSettings();

		} else if (key.equals("resolution")) {

			// Resolution limits depend on the stored model name: for "GFS" values under 0.2 show a
			// warning and the value is raised to at least 0.25, so 0.2 gives no toast but is
			// stored as "0.25"; for "WW3" values under 1.0 warn and are raised to 1.0.
			resolutionPreference.setTitle(getString(R.string.title_grib_resolution)
					+ preferences.getString("resolution", "") + "°");

			if (selectedModelName.equalsIgnoreCase("GFS")) {
				if (Double.parseDouble(preferences.getString(
						"resolution", "")) < 0.2) {
					Toast.makeText(SetGribParametersActivity.this,
							getString(R.string.alert_gfs_04), Toast.LENGTH_SHORT)
							.show();
				}
				if (sdkVersion > Build.VERSION_CODES.FROYO) {
					resolutionPreference.setValue(Double.toString(Math.max(
							0.25,
							Double.parseDouble(preferences.getString(
									"resolution", "")))));
				}
			} else if (selectedModelName.equals("WW3")) {
				if (Double.parseDouble(preferences.getString(
						"resolution", "")) < 1.0) {
					Toast.makeText(SetGribParametersActivity.this,
							getString(R.string.alert_ww3_1), Toast.LENGTH_SHORT)
							.show();
				}
				if (sdkVersion > Build.VERSION_CODES.FROYO) {
					resolutionPreference.setValue(Double.toString(Math.max(
							1.0,
							Double.parseDouble(preferences.getString(
									"resolution", "")))));
				}
			}

		} else if (key.equals("time_interval")) {
			// Interval limits by model: "WW3" and "COAMPS" raise anything to at least 6, with a
			// toast below 6; "GFS", "gfs1deg", "gem" and "nam" raise values under 3 to 3. Example:
			// "WW3" with 3 stores 6. "Great_Circle" then applies "step_dt" and the 24-hour cap,
			// and "GMN" always stores 3.
			int timeInterval = Integer.parseInt(preferences.getString(
					"time_interval", ""));
			timeIntervalPreference
					.setTitle(getString(R.string.title_grib_time_interval)
							+ preferences.getString("time_interval", "")
							+ getString(R.string.hours));

			if ((selectedModelName.equalsIgnoreCase("WW3") || selectedModelName
					.equals("COAMPS"))) {
				if (timeInterval < 6) {
					String alerttext = getString(R.string.alert_ww3_6);
					if (selectedModelName.equals("COAMPS")) {
						alerttext = getString(R.string.alert_coamps_6);
					}
					Toast.makeText(SetGribParametersActivity.this, alerttext,
							Toast.LENGTH_SHORT).show();
				}
				timeIntervalPreference.setValue(Integer.toString(Math.max(6,
						Integer.parseInt(preferences.getString(
								"time_interval", "")))));
			}

			if (selectedModelName.equalsIgnoreCase("GFS")
					|| selectedModelName.equals("gfs1deg")
					|| selectedModelName.equalsIgnoreCase("gem")
					|| selectedModelName.equalsIgnoreCase("nam")) {
				if (timeInterval < 3) {
					timeIntervalPreference.setValue(Integer.toString(Math.max(
							3,
							Integer.parseInt(preferences.getString(
									"time_interval", "")))));
				}
			}

			if (source.equals("Great_Circle")) {
				// Ensure chosen time interval is a valid value for this model,
				// otherwise
				// reset to the model's minimum available time interval
				int setTimeInterval = timeInterval;

				// For "Great_Circle", "step_dt" is the lower bound: the interval is raised to it
				// and capped at 24 hours; a failed file read keeps the user's value.
				int minTimeInterval;
				String _fileName = Environment.getExternalStorageDirectory()
						+ "/sailgrib/greatcircle" + "/gc_user_account.xml";

				try {
					minTimeInterval = GreatCircle_Verify_User_Account
							.getmodelStep(
									_fileName,
									preferences.getString("model", ""),
									"step_dt");
				} catch (NumberFormatException ex) {
					Log.e(tag, "NumberFormatException: " + ex.getMessage(), ex);
					logger.error("SetSettingsActivity onSharedPreferenceChanged NumberFormatException: "
							+ ex.getMessage());
					minTimeInterval = timeInterval;
				} catch (IOException ex) {
					Log.e(tag, "IOException: " + ex.getMessage(), ex);
					logger.error("SetSettingsActivity onSharedPreferenceChanged IOException: "
							+ ex.getMessage());
					minTimeInterval = timeInterval;
				}

				setTimeInterval = Math.min(24,
						Math.max(setTimeInterval, minTimeInterval));
				timeIntervalPreference.setValue(Integer
						.toString(setTimeInterval));

			} else if (source.equals("SailGrib")) {
				int setTimeInterval = timeInterval;
				timeIntervalPreference.setValue(Integer.toString(setTimeInterval));
			}
			if(source.equals("GMN")) {
				timeIntervalPreference.setValue(Integer.toString(3));
			}
			// The title is rebuilt after the clamps so it shows the final stored interval, with
			// the singular label for 1.
			String tempTimeString = ((Integer.parseInt(preferences.getString(
					"time_interval", "")) == 1) ? getString(R.string.hour)
					: getString(R.string.hours));
			timeIntervalPreference.setTitle(getString(R.string.title_grib_time_interval)
					+ preferences.getString("time_interval", "")
					+ tempTimeString);
		} else if (key.equals("f_days")) {

			// Day limits: free users are reduced to 2 with a toast, and the local value follows so
			// the source checks below use it. Then "SailDocs" caps "WW3" at 8 and "COAMPS" at 3,
			// "Great_Circle" uses step_to/24, "SailGrib" uses the model's list,
			// "SailGrib_for_Iridium" caps arpege models at 4, and "GMN" caps matching models at 2
			// (free) or 7.
			int forecastDayValue = Integer.parseInt(preferences.getString(
					"f_days", "2"));
			forecastDaysPreference.setTitle(getString(R.string.title_grib_fdays)
					+ preferences.getString("f_days", ""));

			if (freePaidStatus == 0 && !premiumEnabled) { // free version
				if (forecastDayValue > 2) {
					Toast.makeText(SetGribParametersActivity.this,
							getString(R.string.alert_fdays_2), Toast.LENGTH_LONG).show();
					forecastDaysPreference.setValue(Integer.toString(2));
					forecastDaysPreference.setTitle(getString(R.string.title_grib_fdays)
							+ preferences.getString("f_days", "8"));
					forecastDayValue = 2; // ensure forecast day is 2 for trimming Grib
				}
			}

			if (source.equals("SailDocs")) {

				if (selectedModelName.equals("WW3")) {
					if (forecastDayValue > 8) {
						Toast.makeText(SetGribParametersActivity.this,
								getString(R.string.alert_ww3_8), Toast.LENGTH_LONG).show();
						forecastDaysPreference.setValue(Integer.toString(8));
					}
				} else if (selectedModelName.equals("COAMPS")) {
					if (forecastDayValue > 3) {
						Toast.makeText(SetGribParametersActivity.this,
								getString(R.string.alert_coamps_3), Toast.LENGTH_LONG)
								.show();
						forecastDaysPreference.setValue(Integer.toString(3));
					}
				}

				forecastDaysPreference.setTitle(getString(R.string.title_grib_fdays)
						+ preferences.getString("f_days", "8"));

			} else if (source.equals("Great_Circle")) {
				// Ensure chosen fDays is a valid value for this model,
				// otherwise
				// reset to the model's default fDays
				int tempFDayValue = Integer.parseInt(preferences.getString("f_days",
						""));

				// Besides clamping the days, the "Great_Circle" path re-applies the "step_dt"
				// lower bound to the interval.
				int maxForecastDays;

				// For Great Circle, set forecast days to step_to
				String _fileName = Environment
						.getExternalStorageDirectory() + "/sailgrib/greatcircle"
						+ "/gc_user_account.xml";

				try {
					maxForecastDays = GreatCircle_Verify_User_Account
							.getmodelStep(_fileName, preferences
									.getString("model", ""), "step_to");
				} catch (NumberFormatException ex) {
					Log.e(tag, "NumberFormatException: " + ex.getMessage(), ex);
					logger.error("SetSettingsActivity onSharedPreferenceChanged NumberFormatException: "
							+ ex.getMessage());
					maxForecastDays = tempFDayValue;
				} catch (IOException ex) {
					Log.e(tag, "IOException: " + ex.getMessage(), ex);
					logger.error("SetSettingsActivity onSharedPreferenceChanged IOException: "
							+ ex.getMessage());
					maxForecastDays = tempFDayValue;
				}

				int fdays = Math.max(1, Math.min(tempFDayValue, maxForecastDays / 24));
				forecastDaysPreference.setValue(Integer.toString(fdays));
				forecastDaysPreference.setTitle(getString(R.string.title_grib_fdays)
						+ preferences.getString("f_days", "8"));

				// Ensure chosen time interval is a valid value for this model,
				// otherwise
				// reset to the model's minimum available time interval
				int setTimeInterval = Integer.parseInt(preferences.getString(
						"time_interval", ""));

				int minTimeInterval;

				try {
					minTimeInterval = GreatCircle_Verify_User_Account
							.getmodelStep(
									_fileName,
									preferences.getString("model", ""),
									"step_dt");
				} catch (NumberFormatException ex) {
					Log.e(tag, "NumberFormatException: " + ex.getMessage(), ex);
					logger.error("SetSettingsActivity onSharedPreferenceChanged NumberFormatException: "
							+ ex.getMessage());
					minTimeInterval = setTimeInterval;
				} catch (IOException ex) {
					Log.e(tag, "IOException: " + ex.getMessage(), ex);
					logger.error("SetSettingsActivity onSharedPreferenceChanged IOException: "
							+ ex.getMessage());
					minTimeInterval = setTimeInterval;
				}

				setTimeInterval = Math.min(24,
						Math.max(setTimeInterval, minTimeInterval));
				timeIntervalPreference.setValue(Integer
						.toString(setTimeInterval));
			} else if (source.equals("SailGrib")) {
				// Ensure chosen fDays is a valid value for this model,
				// otherwise
				// reset to the model's maximum fDays
				int tempFDayValue = Integer.parseInt(preferences.getString("f_days",
						"8"));
				int maxForecastDays = selectedModel.getMaxDays();
				int fdays = Math.max(1,
						Math.min(tempFDayValue, maxForecastDays));
				CharSequence fDays[] = new CharSequence[] { "1", "2" };
				if (freePaidStatus == 0 && !premiumEnabled) { // If Free version, the FDays range is 1 - 2
					fdays = Math.max(1, Math.min(fdays, 2));
					forecastDaysPreference.setEntries(fDays);
					forecastDaysPreference.setEntryValues(fDays);
					maxForecastDays = 2;
				} else { // Else Paid version, we can have full range up to
							// maxForecastDays
					fDays = selectedModel.getForecastDays().toArray(
							new CharSequence[selectedModel.getForecastDays()
									.size()]);
					forecastDaysPreference.setEntries(fDays);
					forecastDaysPreference.setEntryValues(fDays);
				}
				if (!Arrays.asList(fDays).contains(Integer.toString(fdays))) {
					forecastDaysPreference.setValue(Integer
							.toString(maxForecastDays));
				} else {
					forecastDaysPreference.setValue(Integer
							.toString(fdays));
				}
				modelPreference.setTitle(getString(R.string.title_grib_model)
						+ selectedModelName);
				forecastDaysPreference.setTitle(getString(R.string.title_grib_fdays)
						+ fdays);

			} else if (source.equals("SailGrib_for_Iridium")) {
				int i = forecastDayValue;
				if (selectedModelName.equals("arpege_europe")) {
					i = Math.max(1, Math.min(i, 4));
					forecastDaysPreference.setValue(Integer.toString(i));
				} else if (selectedModelName.equals("arpege_monde")) {
					i = Math.max(1, Math.min(i, 4));
					forecastDaysPreference.setValue(Integer.toString(i));
				}
				
				if (freePaidStatus == 0 && !premiumEnabled) // If Free version, the FDays range is 1 - 2
					i = Math.max(1, Math.min(i, 2));
				forecastDaysPreference.setValue(Integer.toString(i));
			} else if (source.equals("GMN")) {
				// Only model names containing "gfs", "ww3", "hycom" or "fnmoc" (any case) are
				// clamped; other "GMN" models keep the stored value.
				int i = 0;
				if (selectedModelName.toLowerCase().contains("gfs")
						|| selectedModelName.toLowerCase().contains("ww3")
						|| selectedModelName.toLowerCase().contains("hycom")
						|| selectedModelName.toLowerCase().contains("fnmoc")) {

				if (freePaidStatus == 0 && !premiumEnabled) // If Free version, the FDays range is 1 - 2
						i = Math.max(1, Math.min(forecastDayValue, 2));

				else
						i = Math.max(1, Math.min(forecastDayValue, 7));

				forecastDaysPreference.setValue(Integer.toString(i));
				}
			}

		} else if (key.equals("pressure")) {
			// Models without a variable cannot keep it checked: "WW3" loses pressure, and "WW3"
			// and "COAMPS" lose precipitation, clouds, temperature, CAPE and 500 hPa height, each
			// with a toast naming the model; "COAMPS" also loses waves.
			if (selectedModelName.equals("WW3")) {
				pressurePreference.setChecked(false);
			}
		} else if (key.equals("precipitation")) {
			if (selectedModelName.equals("WW3")
					|| selectedModelName.equals("COAMPS")) {
				precipitationPreference.setChecked(false);
				Toast.makeText(
						SetGribParametersActivity.this,
						getString(R.string.precip) + getString(R.string.add_option_1)
								+ selectedModelName + getString(R.string.add_option_2),
						Toast.LENGTH_SHORT).show();
			}

		} else if (key.equals("cloud_cover")) {
			if (selectedModelName.equals("WW3")
					|| selectedModelName.equals("COAMPS")) {
				cloudCoverPreference.setChecked(false);
				Toast.makeText(
						SetGribParametersActivity.this,
						getString(R.string.cloud) + getString(R.string.add_option_1)
								+ selectedModelName + getString(R.string.add_option_2),
						Toast.LENGTH_SHORT).show();
			}
		} else if (key.equals("air_temperature")) {
			if (selectedModelName.equals("WW3")
					|| selectedModelName.equals("COAMPS")) {
				airTemperaturePreference.setChecked(false);
				Toast.makeText(
						SetGribParametersActivity.this,
						getString(R.string.temp) + getString(R.string.add_option_1)
								+ selectedModelName + getString(R.string.add_option_2),
						Toast.LENGTH_SHORT).show();
			}
		} else if (key.equals("wave")) {

			if (selectedModelName.equals("COAMPS")) {
				wavePreference.setChecked(false);
				Toast.makeText(
						SetGribParametersActivity.this,
						getString(R.string.wave) + getString(R.string.add_option_wave_1)
								+ selectedModelName + getString(R.string.add_option_2),
						Toast.LENGTH_SHORT).show();
			}
		} else if (key.equals("cape")) {
			if (selectedModelName.equals("WW3")
					|| selectedModelName.equals("COAMPS")) {
				capePreference.setChecked(false);
				Toast.makeText(
						SetGribParametersActivity.this,
						getString(R.string.cape_string) + getString(R.string.add_option_1)
								+ selectedModelName + getString(R.string.add_option_2),
						Toast.LENGTH_SHORT).show();
			}
		} else if (key.equals("hgt500")) {
			if (selectedModelName.equals("WW3")
					|| selectedModelName.equals("COAMPS")) {
				hgt500Preference.setChecked(false);
				Toast.makeText(
						SetGribParametersActivity.this,
						getString(R.string.hgt500) + getString(R.string.add_option_1)
								+ selectedModelName + getString(R.string.add_option_2),
						Toast.LENGTH_SHORT).show();
			}
		} else if (key.equals("current")) {
			// Under "SailGrib" a model name containing "myocean" keeps the current box checked
			// even if the user clears it.
			if (source.equals("SailGrib")) {
				if (selectedModelName.toLowerCase().contains(
						"myocean".toLowerCase()))
					currentPreference.setChecked(true);
			}
		}

		// Runs for every key: titles of speed and course are refreshed, and the two fields are
		// shown or hidden to match the moving-forecasts box.
		movingForecastsSpeedPreference
				.setTitle(getString(R.string.title_grib_moving_forecasts_speed)
						+ preferences.getString("moving_forecasts_speed", "6")
						+ " "+getString(R.string.kts));
		movingForecastsCoursePreference
				.setTitle(getString(R.string.title_grib_moving_forecasts_course)
						+ preferences.getString(
								"moving_forecasts_course", "270") + "°");
		if (!Boolean
				.valueOf(preferences.getBoolean("moving_forecasts", false))) {
			PreferenceCategory prefCategory = (PreferenceCategory) findPreference("first_category");
			EditTextPreference pref = (EditTextPreference) findPreference("moving_forecasts_speed");
			if (pref != null) {
				prefCategory.removePreference(pref);
			}
			pref = (EditTextPreference) findPreference("moving_forecasts_course");
			if (pref != null) {
				prefCategory.removePreference(pref);
			}
		} else {
			PreferenceCategory prefCategory = (PreferenceCategory) findPreference("first_category");
			prefCategory.addPreference(movingForecastsSpeedPreference);
			prefCategory.addPreference(movingForecastsCoursePreference);
		}

		// An empty speed is reset to "6" and an empty course to "270"; a course of 360 or more is
		// stored as "0", so 400 becomes 0.
		if (key.equals("moving_forecasts_speed")) {
			String speedString = preferences.getString(
					"moving_forecasts_speed", "");
			if (speedString.length() == 0)
				movingForecastsSpeedPreference.setText("6");
		} else if (key.equals("moving_forecasts_course")) {
			String courseString = preferences.getString(
					"moving_forecasts_course", "");
			if (courseString.length() == 0)
				movingForecastsCoursePreference.setText("270");

			if (Integer.parseInt(preferences.getString(
					"moving_forecasts_course", "")) >= 360) {
				movingForecastsCoursePreference.setText("0");
			}
		} else if (key.equals("subscription")) {
			// Only "SailDocs" and "SailGrib_for_Iridium" show subscription details; for other
			// sources the box change does nothing here.
			boolean isSubscribed = preferences.getBoolean("subscription",
					false);

			if (source.equals("SailDocs")
					|| source.equals("SailGrib_for_Iridium")) {
				if (!isSubscribed) {
					PreferenceCategory prefCategory = (PreferenceCategory) findPreference("second_category");
					EditTextPreference pref = (EditTextPreference) findPreference("subscription_days");
					if (pref != null) {
						prefCategory.removePreference(pref);
					}

					TimePreference pref1 = (TimePreference) findPreference("subscription_time");
					if (pref1 != null) {
						prefCategory.removePreference(pref1);
					}

					ListPreference lPref = (ListPreference) findPreference("subscription_interval");
					if (lPref != null) {
						prefCategory.removePreference(lPref);
					}
				} else {
					PreferenceCategory prefCategory = (PreferenceCategory) findPreference("second_category");
					prefCategory.addPreference(subscriptionDaysPreference);
					prefCategory.addPreference(subscriptionTimePreference);
					prefCategory.addPreference(subscriptionIntervalPreference);
				}
			}
		} else if (key.equals("subscription_days")) {

			// Empty or zero days become "30"; above 180 under "SailDocs" a toast is shown and the
			// value becomes "180".
			String numDaysString = preferences.getString("subscription_days",
					"30");
			if (numDaysString.length() == 0)
				subscriptionDaysPreference.setText("30");
			else if (Integer.parseInt(preferences.getString(
					"subscription_days", "30")) == 0)
				subscriptionDaysPreference.setText("30");

			int daysBeforeDeletion = Integer.parseInt(preferences
					.getString("subscription_days", "30"));
			subscriptionDaysPreference
					.setTitle(getString(R.string.title_grib_subscription_days)
							+ preferences.getString(
									"subscription_days", "30")
							+ getString(R.string.subscription_days_unit));

			if (daysBeforeDeletion > 180 && source.equals("SailDocs")) {
				Toast.makeText(
						appContext, R.string.alert_sub_days, Toast.LENGTH_SHORT).show();
				subscriptionDaysPreference.setText("180");
			}
		} else if (key.equals("subscription_time")) {
			subscriptionTimePreference.setTitle(getString(R.string.title_grib_subscription_time)
					+ preferences.getString("subscription_time", "") + " UTC");
		} else if (key.equals("subscription_interval")) {
			subscriptionIntervalPreference
					.setTitle(getString(R.string.title_grib_subscription_interval)
							+ preferences.getString(
									"subscription_interval", "")
							+ getString(R.string.subscription_interval_unit));
		} else if (key.equals("max_filesize")) {
			maxFilesizePreference
					.setTitle(getString(R.string.title_grib_max_filesize)
							+ preferences.getString("max_filesize", "5000") + " kb");
		} else if (key.equals("days_before_deletion")) {

			// An empty value becomes "90". A value under 5 shows a toast and is stored as "5", and
			// that write re-enters this branch with 5, which then runs the cleanup; a value of 5
			// or more cleans immediately.
			String daysBeforeDeletion = preferences.getString("days_before_deletion",
					"");
			if (daysBeforeDeletion.length() == 0)
				daysBeforeDeletionPreference.setText("90");

			int daysBeforeDeletionValue = Integer.parseInt(preferences.getString(
					"days_before_deletion", ""));
			daysBeforeDeletionPreference
					.setTitle(getString(R.string.title_grib_days_before_deletion)
							+ preferences.getString("days_before_deletion", "90")
							+ getString(R.string.days));

			if (daysBeforeDeletionValue < 5) {
				Toast.makeText(
						appContext, R.string.alert_set_grib_parameters_min_deletion_days, Toast.LENGTH_SHORT).show();
				daysBeforeDeletionPreference.setText("5");
			} else {
				cleanOldGribFiles();
			}
		} else if (key.equals("my_grib_directory")) {

			// An empty directory name is reset to "download".
			String gribsDownloadPath = preferences.getString("my_grib_directory",
					"download");
			if (gribsDownloadPath.length() == 0)
				gribDirectoryPreference.setText("download");

			gribDirectoryPreference
					.setTitle(getString(R.string.title_grib_directory)
							+ preferences.getString("my_grib_directory",
									"download"));
		} else if (key.equals("xgate")) {
			// Turning xgate on shows its email field and unchecks axcess point; if the stored max
			// file size is above 70, a dialog offers to lower it to 70, so a stored 5000 brings up
			// the dialog.
			boolean isPressed = preferences.getBoolean("xgate", false);

			isPressed = preferences.getBoolean("xgate", false);

			if (isPressed == false) {
				PreferenceCategory prefCategory = (PreferenceCategory) findPreference("third_category");
				EditTextPreference pref = (EditTextPreference) findPreference("xgate_email_address");
				if (pref != null) {
					prefCategory.removePreference(pref);
				}
			} else {
				PreferenceCategory prefCategory = (PreferenceCategory) findPreference("third_category");
				prefCategory.addPreference(xgateEmailPreference);
				axcessPointPreference.setChecked(false);
				double maxGribSizeValue = Double.parseDouble(preferences.getString(
						"max_filesize", "5000"));
				if (maxGribSizeValue > 70.0) {
					showMaxFilesizeDialog(70);
				}
			}
		} else if (key.equals("xgate_email_address")) {
			xgateEmailPreference
					.setTitle(getString(R.string.title_grib_xgate_email)
							+ preferences.getString("xgate_email_address",
									""));
		} else if (key.equals("axcess_point")) {

			// Mirror of the xgate branch: turning axcess point on shows its email field, unchecks
			// xgate and offers to lower a max file size above 70 to 70.
			boolean isPressed = preferences
					.getBoolean("axcess_point", false);

			if (isPressed == false) {
				PreferenceCategory prefCategory = (PreferenceCategory) findPreference("third_category");
				EditTextPreference pref = (EditTextPreference) findPreference("axcess_point_email_address");
				if (pref != null) {
					prefCategory.removePreference(pref);
				}
			} else {
				PreferenceCategory prefCategory = (PreferenceCategory) findPreference("third_category");
				prefCategory.addPreference(axcessEmailPreference);
				xgatePreference.setChecked(false);
				double maxGribSizeValue = Double.parseDouble(preferences.getString(
						"max_filesize", "5000"));
				if (maxGribSizeValue > 70.0) {
					showMaxFilesizeDialog(70);
				}
			}
		} else if (key.equals("axcess_point_email_address")) {
			axcessEmailPreference
					.setTitle(getString(R.string.title_grib_axcess_point_email)
							+ preferences.getString(
									"axcess_point_email_address", ""));

		}

		// Runs for every key, so the interval title stays right even when the interval was changed
		// as a side effect of another key.
		String tempTimeStr = ((Integer.parseInt(preferences.getString("time_interval",
				"")) == 1) ? getString(R.string.hour) : getString(R.string.hours));
		if (timeIntervalPreference != null)
			timeIntervalPreference.setTitle(getString(R.string.title_grib_time_interval)
					+ preferences.getString("time_interval", "") + tempTimeStr);

		// The estimate is recomputed after every change, since most keys (model, days, interval,
		// resolution, variables) affect it.
		estimatedFileSize = estimateFileSize();
		estimatedFileSizeDouble = estimatedFileSize * 1.0;

		if (estimatedFileSize > 0) {
			fileSizeLabel.setVisibility(View.VISIBLE);
			String fileSizeMsg = getString(R.string.grib_estimated_filesize);
			fileSizeMsg = fileSizeMsg.replace("$1",
					String.format("%.0f", estimatedFileSize));
			fileSizeLabel.setText(fileSizeMsg);
		} else
			fileSizeLabel.setVisibility(View.GONE);
	}

	/**
	 * Reads the retention period (90 days when empty) and checks six folders under external
	 * storage, "" meaning the storage root; each folder with old files gets its own confirmation
	 * dialog.
	 */
	private void cleanOldGribFiles() {

		long daysBeforeDeletion = 90;
		
		if (preferences.getString("days_before_deletion", "90").length() > 0) {
			daysBeforeDeletion = Long.parseLong(preferences.getString("days_before_deletion",
					"90"));
		}

		// Static calls on this class; each folder gets its own file list and confirmation prompt.
		SetGribParametersActivity.deleteOldFiles("",
				daysBeforeDeletion, this);
		SetGribParametersActivity.deleteOldFiles(
				"download", daysBeforeDeletion, this);
		SetGribParametersActivity.deleteOldFiles("Downloads",
				daysBeforeDeletion, this);
		SetGribParametersActivity.deleteOldFiles("My Documents",
				daysBeforeDeletion, this);
		SetGribParametersActivity.deleteOldFiles("grb", daysBeforeDeletion, this);
		SetGribParametersActivity.deleteOldFiles("GRIB", daysBeforeDeletion, this);
	}

	/**
	 * Lists the GRIB files that GribFileFilter3 accepts in one folder and asks before deleting.
	 * The cutoff is now minus days times 86,400,000 ms; the product is computed in long because
	 * daysBeforeDeletion is long, and 90 days gives 7,776,000,000, which would not fit in an int.
	 */
	private static void deleteOldFiles(final String directory,
			final long daysBeforeDeletion, final Activity activity) {
		SailGribApp.getAppContext();
		// use gribFileFilter
		GribFileFilter3 gribFileFilter = new GribFileFilter3();

		String pathToGribFiles = Environment.getExternalStorageDirectory().getAbsolutePath();
		File workingDirectory = new File(pathToGribFiles + "/"+ directory);

		File[] files = workingDirectory.listFiles(gribFileFilter);
		long daysBeforeDeletionMilli = System.currentTimeMillis()
				- ((daysBeforeDeletion * 24 * 60 * 60 * 1000));
		// listFiles returns null when the folder does not exist or is not a directory, so a
		// missing folder is skipped quietly.
		if (files == null) {
			return;
		}

		if (files.length > 0) {

			int count = 0;

			// Only ".grb" and ".bz2" files older than the cutoff are counted; with none, no dialog
			// appears.
			for (File _file : files) {
				if (_file.lastModified() < daysBeforeDeletionMilli) {
					if (_file.getName().endsWith(".grb")
							|| _file.getName().endsWith(".bz2")) {
						count++;
					}
				}
			}
			if (count <= 0) {
				return;
			}

			Context _context = SailGribApp.getAppContext();
			// "$n" becomes the count and "$d" the folder name in the message. "Yes" hands the
			// whole filtered list and the cutoff to OldFileDeleteListener; "No" uses
			// NoOpDialogListener2.
			String alert1 = _context.getString(
					R.string.alert_delete_old_grb_files).replace("$n",
					Integer.toString(count));
			alert1 = alert1.replace("$d", directory);
			AlertDialog.Builder alert = new AlertDialog.Builder(activity);
			alert.setTitle(_context.getString(R.string.alert_delete_old_grb_files_title));
			alert.setMessage(alert1)
					.setNegativeButton(_context.getString(R.string.btn_no),
							new NoOpDialogListener2())
					.setPositiveButton(_context.getString(R.string.btn_yes),
							new OldFileDeleteListener(files, daysBeforeDeletionMilli, _context)).show();
		}
	}
	
	// Asks the user whether to lower the maximum file size to the given value
	private void showMaxFilesizeDialog(Integer value) {
		// One listener object, built with this activity and the value, serves both buttons.
		ResetTextDialogListener listener = new ResetTextDialogListener(this, value);
		AlertDialog.Builder warningDialog = new AlertDialog.Builder(this);
		warningDialog.setMessage(getString(R.string.modify_max_filesize) + value + "kb?")
				.setPositiveButton(getString(R.string.modify_max_filesize_yes), listener)
				.setNegativeButton(getString(R.string.modify_max_filesize_no), listener).show();
	}

	/**
	 * matches() requires the whole string to fit the pattern, so leading or trailing spaces make
	 * an address invalid.
	 */
	private boolean isValidEmail(String email) {
		return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
	}

	/**
	 * Returns the MD5 digest as 32 lowercase hex digits, leading zeros kept.
	 */
	public static String MD5_Hash(String s) {
		MessageDigest m = null;

		try {
			m = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException ex) {
			Log.e(tag, "NoSuchAlgorithmException: " + ex.getMessage(), ex);
			logger.error("SetSettingsActivity MD5_Hash NoSuchAlgorithmException: "
					+ ex.getMessage());
		}

		m.update(s.getBytes(), 0, s.length());
		// Signum 1 makes the 16 digest bytes read as a non-negative number, so a digest whose top
		// bit is set still formats without a minus sign.
		String hash = String.format("%032x", new BigInteger(1, m.digest()));
		return hash;
	}

	/**
	 * Estimates the request size in kilobytes from stored settings and the rectangle: counts
	 * requested parameters, picks the model, then calls the size formula for the source.
	 * "SailGrib_for_Iridium" is a fixed 50, and sources without a formula return 0.
	 */
	private double estimateFileSize() {
		int timeInterval = Integer.parseInt(preferences.getString("time_interval",
				""));
		double resolution = Double.parseDouble(preferences.getString(
				"resolution", "1.0"));
		int fDays = 2;
		// Both branches read the stored "f_days"; they differ only in the default used when it is
		// absent ("7" versus "2").
		int fDaysPref = Integer.parseInt(preferences.getString("f_days", "2"));
		if (freePaidStatus == 1|| !premiumEnabled )
			fDays = Integer.parseInt(preferences.getString("f_days", "7"));
		else
			fDays = fDaysPref;

		String source = preferences.getString("source", "SailGrib");

		// Model defaults per source when none is stored: "gfs_050" for "SailGrib", "gfspara_0_5"
		// for "Great_Circle", and "GFS" otherwise.
		String model;
		if (source.equalsIgnoreCase("SailGrib")) {
			if (freePaidStatus != 0 && premiumEnabled) {
				model = preferences.getString("model", "gfs_050");
			}

			else
				model = preferences.getString("model", "gfs_050");
		} else if (source.equalsIgnoreCase("Great_Circle")) {
			model = preferences.getString("model", "gfspara_0_5");
		} else
			model = preferences.getString("model", "GFS");

		// These defaults, with wind, pressure, clouds and rain on, apply only when a checkbox has
		// never been stored.
		boolean wind = preferences.getBoolean("wind", true);
		boolean pressure = preferences.getBoolean("pressure", true);
		boolean clouds = preferences.getBoolean("cloud_cover", true);
		boolean rain = preferences.getBoolean("precipitation", true);
		boolean temperature = preferences.getBoolean("air_temperature",
				false);
		boolean wave = preferences.getBoolean("wave", false);
		boolean cape = preferences.getBoolean("cape", false);
		boolean hgt = preferences.getBoolean("hgt500", false);
		boolean current = preferences.getBoolean("current", false);

		// Each selected parameter increases the parameter count by 1
		int parameters = (wind && source.equals("SailGrib")) ? 3 : 2;
		if (pressure) {
			parameters++;
		}
		if (rain) {
			parameters++;
		}
		if (clouds) {
			parameters++;
		}
		if (temperature) {
			parameters++;
		}

		if (hgt) {
			parameters++;
		}
		if (cape) {
			parameters++;
		}

		// Waves add 3 for "WW3", add 1 for names containing "gfs", and reset the count to 2 for
		// "ww3_glo" and "ww3_eu"; currents with an ocean model also reset it to 2, so these two
		// rules override the counting above.
		if (wave) {
			if (model.equals("WW3")) {
				parameters += 3;
			} else if (model.toLowerCase().equals("ww3_glo")
					|| model.toLowerCase().equals("ww3_eu")) {
				parameters = 2; // Replace all other params with waves for ww3
								// models.
			} else if (model.toLowerCase().contains("gfs")) {
				parameters++;
			}
		}
		if (current && (model.equals("ofs") || model.equals("myocean_ibi")
				|| model.equals("myocean_global") || model
				.equals("myocean_med"))) {
			parameters = 2;
		}

		double range = 0;
		if (source.equals("SailGrib")) {
			if (selectedModel == null)
				range = 0;
			else {
				// The rectangle is disjoint from the model when its bottom is above the model's
				// top, its top below the model's bottom, its left east of the model's right edge
				// or its right west of the model's left edge. Example: model top 60 and rectangle
				// bottom 65 gives range 0 and hides the label.
				if (bottomRightLat > selectedModel.getTopLat()
						|| topLeftLat < selectedModel.getBottomLat()
						|| topLeftLon > selectedModel.getRightLon()
						|| bottomRightLon < selectedModel.getLeftLon()) {
					// Region outside of bounds of the selected model
					range = 0;
				} else {
					// Clipping writes back to the rectangle fields, so later estimates use the
					// clipped rectangle even after the model changes.
					topLeftLat = Math.min(topLeftLat, selectedModel.getTopLat());
					bottomRightLat = Math.max(bottomRightLat, selectedModel.getBottomLat());
					topLeftLon = Math.max(topLeftLon, selectedModel.getLeftLon());
					bottomRightLon = Math.min(bottomRightLon, selectedModel.getRightLon());
					range = GribRequest.calcSailGribFileSize(topLeftLat,
							topLeftLon, bottomRightLat, bottomRightLon,
							resolution, timeInterval, fDays, parameters, model);
				}
			}
		} else if (source.equals("SailGrib_for_Iridium")) { 
			// fixed estimate, independent of the selected region
			range = 50;
		} else if (source.equals("SailDocs")) {
			// The "SailDocs" formula receives the corners as top latitude, bottom latitude, left
			// longitude, right longitude, unlike the other two formulas.
			range = GribRequest.calcSailDocsFileSize(topLeftLat, bottomRightLat,
					topLeftLon, bottomRightLon, resolution, timeInterval, fDays,
					parameters);
		} else if (source.equals("GMN")) {
			range = GribRequest.calcGMNFileSize(topLeftLat, topLeftLon,
					bottomRightLat, bottomRightLon, resolution, timeInterval,
					fDays, parameters);
		}
		return (range); // kb.
	}

	/**
	 * Appends the label of the entry whose value equals the given string; an unknown value, such
	 * as "1" when the list has no such entry, leaves only the basic title.
	 */
	private void setRequestMethodTitle(ListPreference requestOption, String basicTitle, String value) {
		
		int index = requestOption.findIndexOfValue(value);
		if (index >= 0) {
			requestOption.setTitle(basicTitle + " " + requestOption.getEntries()[index]);
		}
		else
			requestOption.setTitle(basicTitle);
	}

	/**
	 * Asks the account file whether the model is allowed. Any NumberFormatException or IOException
	 * is logged and the method falls through to true, so a missing or unreadable file never blocks
	 * a model.
	 */
	private boolean checkModelAllowed(String modelName) {
		String _fileName = Environment.getExternalStorageDirectory()
				+ "/sailgrib/greatcircle" + "/gc_user_account.xml";

		try {
			return GreatCircle_Verify_User_Account.getUserAccountModelCheck(_fileName, modelName);
		} catch (NumberFormatException ex) {
			Log.e(tag, "NumberFormatException: " + ex.getMessage(), ex);
			logger.error("SetSettingsActivity onSharedPreferenceChanged NumberFormatException: "
					+ ex.getMessage());
		} catch (IOException ex) {
			Log.e(tag, "IOException: " + ex.getMessage(), ex);
			logger.error("SetSettingsActivity isModelAllowed IOException: "
					+ ex.getMessage());
		}
		return true;
	}

	/**
	 * Builds the "GMN" view: model list from resource arrays, max file size and method options
	 * shown, every variable removed and unchecked, then wind, pressure, waves or currents added
	 * for the model. Days are clamped to 1..7 and interval and resolution stored per model,
	 * although the resolution and interval lists are then detached.
	 */
	private void applyGmnSettings() {

		modelPreference.setEntries(getResources().getStringArray(R.array.list_model_gmn));
		modelPreference.setEntryValues(getResources().getStringArray(R.array.list_value_model_gmn));

		modelPreference.setTitle(getString(R.string.title_grib_model) + preferences.getString("model", "gfs_100"));
		// remove unused preferences
		Button btnRequest = (Button) findViewById(R.id.bt_request);
		btnRequest.setVisibility(View.GONE);

		PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference("first_category");
		ListPreference listPreference = (ListPreference) findPreference("gribfile_url");
		if (listPreference != null) {
			preferenceCategory.removePreference(listPreference);
		}

		PreferenceCategory secondCat = (PreferenceCategory) findPreference("second_category");
		secondCat.addPreference(maxFilesizePreference);

		PreferenceScreen prefScreenRequestMethod = (PreferenceScreen) findPreference("grib_preferenceScreen");
		if (prefScreenRequestMethod != null) {
			prefScreenRequestMethod.addPreference(methodCategory);
		}

		PreferenceCategory prefCategoryRequestMethod = (PreferenceCategory) findPreference("method_category");
		prefCategoryRequestMethod.addPreference(requestMethodPreference);
		setRequestMethodTitle(requestMethodPreference,
				getString(R.string.tv_request_method),
				preferences.getString("request_method_int", "1"));
		
		// the gmn variables are added separately (based on the model used) in the following code. To avoid duplicates, all variables are removed first.
		PreferenceCategory firstCat = (PreferenceCategory) findPreference("first_category");
		// All nine checkboxes are detached and unchecked first, so the per-model code below adds
		// only what the model offers, with no duplicates.
		CheckBoxPreference prefWind = (CheckBoxPreference) this
				.getPreferenceScreen().findPreference("wind");
		if (prefWind != null) {
			firstCat.removePreference(prefWind);
		}

		CheckBoxPreference prefPressure = (CheckBoxPreference) this
				.getPreferenceScreen().findPreference("pressure");
		if (prefPressure != null) {
			firstCat.removePreference(prefPressure);
		}

		CheckBoxPreference prefRain = (CheckBoxPreference) this
				.getPreferenceScreen().findPreference("precipitation");
		if (prefRain != null) {
			firstCat.removePreference(prefRain);
		}

		CheckBoxPreference prefClouds = (CheckBoxPreference) this
				.getPreferenceScreen().findPreference("cloud_cover");
		if (prefClouds != null) {
			firstCat.removePreference(prefClouds);
		}

		CheckBoxPreference prefTemp = (CheckBoxPreference) this
				.getPreferenceScreen().findPreference("air_temperature");
		if (prefTemp != null) {
			firstCat.removePreference(prefTemp);
		}

		CheckBoxPreference prefCape = (CheckBoxPreference) this
				.getPreferenceScreen().findPreference("cape");
		if (prefCape != null) {
			firstCat.removePreference(prefCape);
		}

		CheckBoxPreference prefHgt500 = (CheckBoxPreference) this
				.getPreferenceScreen().findPreference("hgt500");
		if (prefHgt500 != null) {
				firstCat.removePreference(prefHgt500);
		}
		CheckBoxPreference prefWave = (CheckBoxPreference) this
				.getPreferenceScreen().findPreference("wave");
		if (prefWave != null) {
			firstCat.removePreference(prefWave);
		}
		
		CheckBoxPreference prefCurrent = (CheckBoxPreference) this
				.getPreferenceScreen().findPreference("current");
		if (prefCurrent != null) {
			firstCat.removePreference(prefCurrent);
		}


		windPreference.setChecked(false);
		pressurePreference.setChecked(false);
		precipitationPreference.setChecked(false);
		cloudCoverPreference.setChecked(false);
		airTemperaturePreference.setChecked(false);
		wavePreference.setChecked(false);
		capePreference.setChecked(false);
		hgt500Preference.setChecked(false);
		currentPreference.setChecked(false);

		// Only "gfs_100", "ww3_glo", "fnmoc_glo" and "hycom" are accepted, ignoring case; any
		// other stored model is replaced by "gfs_100".
		String modelName = preferences.getString("model", "gfs_100");
		if (!modelName.equalsIgnoreCase("gfs_100")
				&& !modelName.equalsIgnoreCase("ww3_glo")
				&& !modelName.equalsIgnoreCase("fnmoc_glo")
				&& !modelName.equalsIgnoreCase("hycom")) {
			modelPreference.setValue("gfs_100");
			modelPreference.setTitle(getString(R.string.title_grib_model) + "gfs_100");
		}

		// Presets per model: "gfs_100" shows wind and pressure, 3 hours, 1.0; "ww3_glo" adds
		// waves; "fnmoc_glo" shows waves only with 6 hours; "hycom" shows currents with 3 hours
		// and 0.08. Example: stored days 10 becomes 7 in each case.
		if (modelName.equalsIgnoreCase("gfs_100")) {

			firstCat.addPreference(windPreference);
			windPreference.setChecked(true);
			firstCat.addPreference(pressurePreference);

			int i = Integer.parseInt(preferences.getString("f_days", ""));

			i = Math.max(1, Math.min(i, 7));
			forecastDaysPreference.setValue(Integer.toString(i));
			forecastDaysPreference.setTitle(getString(R.string.title_grib_fdays)
					+ preferences.getString("f_days", "7"));
			timeIntervalPreference.setValue(Integer.toString(3));
			resolutionPreference.setValue(Double.toString(1.0));
		} else if (modelName.equalsIgnoreCase("ww3_glo")) {
			firstCat.addPreference(windPreference);
			windPreference.setChecked(true);
			firstCat.addPreference(pressurePreference);
			firstCat.addPreference(wavePreference);
			wavePreference.setChecked(true);
			
			int i = Integer.parseInt(preferences.getString("f_days", ""));
			i = Math.max(1, Math.min(i, 7));
			forecastDaysPreference.setValue(Integer.toString(i));
			forecastDaysPreference.setTitle(getString(R.string.title_grib_fdays)
					+ preferences.getString("f_days", "7"));
			timeIntervalPreference.setValue(Integer.toString(3));
			resolutionPreference.setValue(Double.toString(1.0));
			
		} else if (modelName.equalsIgnoreCase("fnmoc_glo")) {
			firstCat.addPreference(wavePreference);
			wavePreference.setChecked(true);
			
			int i = Integer.parseInt(preferences.getString("f_days", ""));
			i = Math.max(1, Math.min(i, 7));
			forecastDaysPreference.setValue(Integer.toString(i));
			forecastDaysPreference.setTitle(getString(R.string.title_grib_fdays)
					+ preferences.getString("f_days", "7"));
			timeIntervalPreference.setValue(Integer.toString(6));
			resolutionPreference.setValue(Double.toString(1.0));
		}

		else if (modelName.equalsIgnoreCase("hycom")) {
			
			firstCat.addPreference(currentPreference);
			currentPreference.setChecked(true);

			
			int i = Integer.parseInt(preferences.getString("f_days", ""));
			i = Math.max(1, Math.min(i, 7));
			forecastDaysPreference.setValue(Integer.toString(i));
			forecastDaysPreference.setTitle(getString(R.string.title_grib_fdays)
					+ preferences.getString("f_days", "7"));
			timeIntervalPreference.setValue(Integer.toString(3));
			resolutionPreference.setValue(Double.toString(0.08));
		}
		// remove unused preferences

		PreferenceCategory preferenceCategory1 = (PreferenceCategory) findPreference("first_category");
		EditTextPreference prefEmail = (EditTextPreference) findPreference("great_circle_email");
		if (prefEmail != null) {
			preferenceCategory1.removePreference(prefEmail);
		}

		EditTextPreference prefPassword = (EditTextPreference) findPreference("great_circle_password");
		if (prefPassword != null) {
			preferenceCategory1.removePreference(prefPassword);
		}

		EditTextPreference prefValidity = (EditTextPreference) findPreference("great_circle_validity");
		if (prefValidity != null) {
			preferenceCategory1.removePreference(prefValidity);
		}

		preferenceCategory1 = (PreferenceCategory) findPreference("first_category");
		ListPreference prefResolution = (ListPreference) findPreference("resolution");
		if (prefResolution != null) {
			preferenceCategory1.removePreference(prefResolution);
		}

		preferenceCategory1 = (PreferenceCategory) findPreference("first_category");
		ListPreference prefInterval = (ListPreference) findPreference("time_interval");
		if (prefInterval != null) {
			preferenceCategory1.removePreference(prefInterval);
		}

		preferenceCategory1 = (PreferenceCategory) findPreference("first_category");
		CheckBoxPreference moving_forecasts = (CheckBoxPreference)findPreference("moving_forecasts");
		if (moving_forecasts != null) {
			preferenceCategory1.removePreference(moving_forecasts);
		}

		EditTextPreference moving_forecasts_speed = (EditTextPreference)findPreference("moving_forecasts_speed");
		if (moving_forecasts_speed != null) {
			preferenceCategory1.removePreference(moving_forecasts_speed);
		}

		EditTextPreference moving_forecasts_course = (EditTextPreference)findPreference("moving_forecasts_course");
		if (moving_forecasts_course != null) {
			preferenceCategory1.removePreference(moving_forecasts_course);
		}

		PreferenceCategory secondCat1 = (PreferenceCategory) findPreference("second_category");
		CheckBoxPreference add_equal_sign = (CheckBoxPreference)findPreference("isAddEqualSignToRequest");
		if (add_equal_sign != null) {
			secondCat1.removePreference(add_equal_sign);
		}

		PreferenceCategory secondCat2 = (PreferenceCategory) findPreference("second_category");
		CheckBoxPreference subscription = (CheckBoxPreference)findPreference("subscription");
		if (subscription != null) {
			secondCat2.removePreference(subscription);
		}

		EditTextPreference subscription_days = (EditTextPreference)findPreference("subscription_days");
		if (subscription_days != null) {
			secondCat2.removePreference(subscription_days);
		}

		TimePreference subscription_time = (TimePreference)findPreference("subscription_time");
		if (subscription_time != null) {
			secondCat2.removePreference(subscription_time);
		}

		ListPreference subscription_interval = (ListPreference)findPreference("subscription_interval");
		if (subscription_interval != null) {
			secondCat2.removePreference(subscription_interval);
		}

		// Refreshes the third category from the stored method, since this method re-added the
		// method list above.
		updateRequestMethodVisibility();
	}

	// setup listener for the SAVE button
	private void setupSaveButton() {
		// The save button's listener receives this activity and can read its state through the
		// static accessors.
		AccountSetupClickListener listener = new AccountSetupClickListener(this);
		Button button = (Button) findViewById(R.id.bt_save);
		button.setOnClickListener(listener);
		// Registers the button for a context menu.
		registerForContextMenu(button);
		
	}
	
	private void setupRequestButton() {
		// The request button gets its listener here; onResume shows the button only under
		// "Great_Circle".
		ApplyRoutingClickListener applyRoutingClickListener = new ApplyRoutingClickListener(this);
		Button button = (Button) findViewById(R.id.bt_request);
		button.setOnClickListener(applyRoutingClickListener);
		registerForContextMenu(button);
		
	}
	
	/**
	 * Detaches the options that only some sources use: file list, account fields, resolution,
	 * moving forecasts, subscription and equal sign, and hides the request button. Each lookup is
	 * null-checked because an option may already be detached, in which case findPreference returns
	 * null.
	 */
	private void removeUnusedPreferences() {
		PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference("first_category");
		ListPreference listPreference = (ListPreference) findPreference("gribfile_url");
		if (listPreference != null) {
			preferenceCategory.removePreference(listPreference);
		}

		Button btnRequest = (Button) findViewById(R.id.bt_request);
		btnRequest.setVisibility(View.GONE);

		preferenceCategory = (PreferenceCategory) findPreference("first_category");
		EditTextPreference prefEmail = (EditTextPreference) findPreference("great_circle_email");
		if (prefEmail != null) {
			preferenceCategory.removePreference(prefEmail);
		}

		EditTextPreference prefPassword = (EditTextPreference) findPreference("great_circle_password");
		if (prefPassword != null) {
			preferenceCategory.removePreference(prefPassword);
		}

		EditTextPreference prefValidity = (EditTextPreference) findPreference("great_circle_validity");
		if (prefValidity != null) {
			preferenceCategory.removePreference(prefValidity);
		}

		preferenceCategory = (PreferenceCategory) findPreference("first_category");
		ListPreference prefResolution = (ListPreference) findPreference("resolution");
		if (prefResolution != null) {
			preferenceCategory.removePreference(prefResolution);
		}

		preferenceCategory = (PreferenceCategory) findPreference("first_category");
		CheckBoxPreference moving_forecasts = (CheckBoxPreference)findPreference("moving_forecasts");
		if (moving_forecasts != null) {
			preferenceCategory.removePreference(moving_forecasts);
		}

		EditTextPreference moving_forecasts_speed = (EditTextPreference)findPreference("moving_forecasts_speed");
		if (moving_forecasts_speed != null) {
			preferenceCategory.removePreference(moving_forecasts_speed);
		}

		EditTextPreference moving_forecasts_course = (EditTextPreference)findPreference("moving_forecasts_course");
		if (moving_forecasts_course != null) {
			preferenceCategory.removePreference(moving_forecasts_course);
		}

		preferenceCategory = (PreferenceCategory) findPreference("second_category");
		CheckBoxPreference subscription = (CheckBoxPreference)findPreference("subscription");
		if (subscription != null) {
			preferenceCategory.removePreference(subscription);
		}

		EditTextPreference subscription_days = (EditTextPreference)findPreference("subscription_days");
		if (subscription_days != null) {
			preferenceCategory.removePreference(subscription_days);
		}

		TimePreference subscription_time = (TimePreference)findPreference("subscription_time");
		if (subscription_time != null) {
			preferenceCategory.removePreference(subscription_time);
		}

		ListPreference subscription_interval = (ListPreference)findPreference("subscription_interval");
		if (subscription_interval != null) {
			preferenceCategory.removePreference(subscription_interval);
		}

		preferenceCategory = (PreferenceCategory) findPreference("second_category");
		CheckBoxPreference add_equal_sign = (CheckBoxPreference)findPreference("isAddEqualSignToRequest");
		if (add_equal_sign != null) {
			preferenceCategory.removePreference(add_equal_sign);
		}
	}

	/**
	 * Detaches all nine variable checkboxes from the first category so a model-specific method can
	 * re-add only those the model offers; missing ones are skipped.
	 */
	private void removeVariablePreferences() {
		PreferenceCategory prefCategory = (PreferenceCategory) findPreference("first_category");

		CheckBoxPreference prefWind = (CheckBoxPreference) this
				.getPreferenceScreen().findPreference("wind");
		if (prefWind != null) {
			prefCategory.removePreference(prefWind);
		}

		CheckBoxPreference prefPressure = (CheckBoxPreference) this
				.getPreferenceScreen().findPreference("pressure");
		if (prefPressure != null) {
			prefCategory.removePreference(prefPressure);
		}

		CheckBoxPreference prefRain = (CheckBoxPreference) this
				.getPreferenceScreen().findPreference("precipitation");
		if (prefRain != null) {
			prefCategory.removePreference(prefRain);
		}

		CheckBoxPreference prefClouds = (CheckBoxPreference) this
				.getPreferenceScreen().findPreference("cloud_cover");
		if (prefClouds != null) {
			prefCategory.removePreference(prefClouds);
		}

		CheckBoxPreference prefTemp = (CheckBoxPreference) this
				.getPreferenceScreen().findPreference("air_temperature");
		if (prefTemp != null) {
			prefCategory.removePreference(prefTemp);
		}

		CheckBoxPreference prefWave = (CheckBoxPreference) this
				.getPreferenceScreen().findPreference("wave");
		if (prefWave != null) {
			prefCategory.removePreference(prefWave);
		}

		CheckBoxPreference prefCape = (CheckBoxPreference) this
				.getPreferenceScreen().findPreference("cape");
		if (prefCape != null) {
			prefCategory.removePreference(prefCape);
		}

		CheckBoxPreference prefHgt500 = (CheckBoxPreference) this
				.getPreferenceScreen().findPreference("hgt500");
		if (prefHgt500 != null) {
			prefCategory.removePreference(prefHgt500);
		}

		CheckBoxPreference prefCurrent = (CheckBoxPreference) this
				.getPreferenceScreen().findPreference("current");
		if (prefCurrent != null) {
			prefCategory.removePreference(prefCurrent);
		}
	}
	
	/**
	 * Stored "1" removes the xgate and axcess point options and takes the whole third category off
	 * the screen. Any other value re-adds the category from its field, both checkboxes, and each
	 * email field whose checkbox is stored as on.
	 */
	private void updateRequestMethodVisibility() {
		String requestMethodString = preferences.getString("request_method_int", "1");
		Integer requestMethod = Integer.parseInt(requestMethodString);

		if (requestMethod == 1) {
			PreferenceCategory prefCategory = (PreferenceCategory) findPreference("third_category");
			CheckBoxPreference prefXgate = (CheckBoxPreference) this
					.getPreferenceScreen().findPreference("xgate");
			if (prefXgate != null) {
				prefCategory.removePreference(prefXgate);
			}

			EditTextPreference prefEmail = (EditTextPreference) findPreference("xgate_email_address");
			if (prefEmail != null) {
				prefCategory.removePreference(prefEmail);
			}

			CheckBoxPreference prefAxcessPoint = (CheckBoxPreference) this
					.getPreferenceScreen().findPreference("axcess_point");
			if (prefAxcessPoint != null) {
				prefCategory.removePreference(prefAxcessPoint);
			}

			EditTextPreference prefAxcessEmail = (EditTextPreference) findPreference("axcess_point_email_address");
			if (prefAxcessEmail != null) {
				prefCategory.removePreference(prefAxcessEmail);
			}

			PreferenceScreen prefScreenRequestMethod = (PreferenceScreen) findPreference("grib_preferenceScreen");
			PreferenceCategory prefCategoryRequestMethod = (PreferenceCategory) findPreference("third_category");
			if (prefScreenRequestMethod != null
					&& prefCategoryRequestMethod != null) {
				prefScreenRequestMethod.removePreference(prefCategoryRequestMethod);
			}
		} else {
			PreferenceScreen prefScreenRequestMethod = (PreferenceScreen) findPreference("grib_preferenceScreen");
			if (prefScreenRequestMethod != null) {
				prefScreenRequestMethod.addPreference(thirdCategory);
			}

			PreferenceCategory prefCategory = (PreferenceCategory) findPreference("third_category");
			prefCategory.addPreference(xgatePreference);
			prefCategory.addPreference(axcessPointPreference);

			if (preferences.getBoolean("xgate", false)==true) {
				prefCategory.addPreference(xgateEmailPreference);
			}

			if (preferences.getBoolean("axcess_point", false)==true) {
				prefCategory.addPreference(axcessEmailPreference);
			}
		}
	}

	/**
	 * Adds a checkbox for each listed parameter name ("wind", "pressure", "rain", "clouds",
	 * "current", "wave") and unchecks those not listed. Display flags are committed for wind,
	 * current and waves. The checks run in order, so waves, handled last, decide the final wind
	 * state: for ["wind","wave"] wind and waves end checked, for ["current"] only current.
	 */
	private void applySailGribVariables(
			ArrayList<String> requestParameters) {
		PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference("first_category");
		PreferenceCategory prefCategory = (PreferenceCategory) findPreference("first_category");
		SharedPreferences.Editor prefsEditor = preferences.edit();

		if (requestParameters.contains("wind")) {
			prefCategory.addPreference(windPreference);
			windPreference.setChecked(true);
			wavePreference.setChecked(false);
			currentPreference.setChecked(false);
			
			prefsEditor.putBoolean("display_wind", true);
			prefsEditor.putBoolean("display_wave_height", false);
			prefsEditor.putBoolean("display_wave_direction", false);
			prefsEditor.commit();
		} else {
			windPreference.setChecked(false);
		}

		if (requestParameters.contains("pressure")) {
			prefCategory.addPreference(pressurePreference);
		} else {
			pressurePreference.setChecked(false);
		}

		if (requestParameters.contains("rain")) {
			prefCategory.addPreference(precipitationPreference);
		} else {
			precipitationPreference.setChecked(false);
		}

		if (requestParameters.contains("clouds")) {
			prefCategory.addPreference(cloudCoverPreference);
		} else {
			cloudCoverPreference.setChecked(false);
		}
		
		if (requestParameters.contains("current")) {
			prefCategory.addPreference(currentPreference);
			windPreference.setChecked(false);
			wavePreference.setChecked(false);
			currentPreference.setChecked(true);
			
			prefsEditor.putBoolean("display_current", true);
			prefsEditor.commit();
		} else {
			currentPreference.setChecked(false);
		}
		
		if (requestParameters.contains("wave")) {
			prefCategory.addPreference(wavePreference);
			if (requestParameters.contains("wind")) {
				windPreference.setChecked(true);
			} else {
				windPreference.setChecked(false);
			}
			wavePreference.setChecked(true);
			currentPreference.setChecked(false);
			
			if (requestParameters.contains("wind")) {
				prefsEditor.putBoolean("display_wind", true);
			} else {
				prefsEditor.putBoolean("display_wind", false);
			}
			prefsEditor.putBoolean("display_wave_height", true);
			prefsEditor.putBoolean("display_wave_direction", true);
			prefsEditor.commit();
		} else {
			wavePreference.setChecked(false);
		}
	}

	/**
	 * Maps parameter names from the account file to checkboxes: "10u" wind, "prmsl" pressure,
	 * "apcp" precipitation, "tcc" clouds, "2t" temperature, "cape" CAPE, "ucurr" current, and
	 * "wvdir" or "swh" waves. Current and waves have no else branch, so a model without them
	 * leaves their checked state unchanged while they stay detached by the preceding
	 * removeVariablePreferences.
	 */
	private void applyGreatCircleVariables(ArrayList<String> modelParams) {

		PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference("first_category");
		PreferenceCategory prefCategory = (PreferenceCategory) findPreference("first_category");
		SharedPreferences.Editor prefsEditor = preferences.edit();
		
	
		if (modelParams.contains("10u") == true) {
			prefCategory.addPreference(windPreference);
			windPreference.setChecked(true);
			prefsEditor.putBoolean("display_wind", true);
			prefsEditor.commit();
		} else {
			windPreference.setChecked(false);
		}

		if (modelParams.contains("prmsl") == true) {
			prefCategory.addPreference(pressurePreference);
		} else {
			pressurePreference.setChecked(false);
		}

		if (modelParams.contains("apcp") == true) {
			prefCategory.addPreference(precipitationPreference);
		} else {
			precipitationPreference.setChecked(false);
		}

		if (modelParams.contains("tcc") == true) {
			prefCategory.addPreference(cloudCoverPreference);
		} else {
			cloudCoverPreference.setChecked(false);
		}
		if (modelParams.contains("2t") == true) {
			prefCategory.addPreference(airTemperaturePreference);
		} else {
			airTemperaturePreference.setChecked(false);
		}

		if (modelParams.contains("cape") == true) {
			prefCategory.addPreference(capePreference);
		} else {
			capePreference.setChecked(false);
		}
		
		if (modelParams.contains("ucurr") == true) {
			prefCategory.addPreference(currentPreference);
			currentPreference.setChecked(true);
			prefsEditor.putBoolean("display_current", true);
			prefsEditor.commit();
		}
		
		if ((modelParams.contains("wvdir") == true) | (modelParams.contains("swh") == true)) {
			prefCategory.addPreference(wavePreference);
			wavePreference.setChecked(true);
			prefsEditor.putBoolean("display_wave_height", true);
			prefsEditor.putBoolean("display_wave_direction", true);
			prefsEditor.commit();
		}
	}


	/**
	 * Returning false leaves menu item handling to the platform's default processing.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem police) {
		return false;
	}
    
}
