/*
 * Builds the alarm screen from shared preferences. For each of MAX_ALARM_COUNT tiles it fills a
 * parameter spinner, comparator spinner, limit field, tone spinner and enable switch from the
 * saved alarm_*_N values. It then attaches listener objects that receive this activity and reach
 * its private state through the static accessors: value fields, preferences, formats, handler and
 * AlarmController. setupComplete and userInteracted gate the test sound played when an alarm_tone_
 * preference changes, so changes during setup stay silent. onStart posts an AlarmDisplayUpdater on
 * a new Handler; onStop cancels it and releases the controller, and a bound ExternalDataService
 * connection feeds an AlarmMessageHandler until onDestroy.
 */
package com.valtarel.nmea;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.valtarel.paid.BaseActivity;
import com.valtarel.paid.ConvertUnits;
import com.valtarel.paid.R;
import com.valtarel.paid.SailGribApp;
import com.valtarel.util.ServiceManager;
import com.valtarel.util.StringUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.Locale;

import unnamed.ComparatorSpinnerListener;
import unnamed.AlarmSoftInputFocusListener;
import unnamed.AlarmLimitTextWatcher;
import unnamed.AlarmParameterListener;
import unnamed.AlarmToggleListener;
import unnamed.AlarmToneSpinnerListener;
import unnamed.ShowNextAlarmListener;
import unnamed.AlarmDisplayUpdater;
import unnamed.AlarmMessageHandler;

/**
 *
 * Displays and lets the user edit NMEA alarms.
 *
 */
public class AlarmActivity extends BaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Loop bound in onCreate; the layout must hold a container with id ll_alarm_1 up to
	 * ll_alarm_6, since a missing id makes findViewById return null and the following findViewById
	 * call on it throw.
	 */
	public static final int MAX_ALARM_COUNT = 6;
	private Handler handler;
	private Runnable updateTask;

	/**
	 * Values shared with the alarm tile listeners.
	 */
	private double value1;
	private double value2;
	private double value3;
	private double value4;
	private double value5;
	private double value6;
	private double value7;
	private double value8;
	private double value9;
	private double value10;
	private double value11;
	private double value12;
	private double value13;
	private double value14;
	private double value15;
	private double value16;

	private FloatingActionButton fab;

	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	private AlarmController alarmController;
	private ServiceManager serviceManager;
	private static final String logTag = AlarmActivity.class.getSimpleName();

	/**
	 * Prevents the alarm sound from being played before any user interaction.
	 */
	private boolean userInteracted;

	/**
	 * Set once all alarm tiles have been set up.
	 */
	private boolean setupComplete;

	/**
	 * True between onStart and onStop; read from outside through isRunning.
	 */
	private boolean running = false;

	// helpers
	DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.US);
	/**
	 * All three formats use US symbols, so the decimal separator is a dot whatever the device
	 * locale. "#" rounds to a whole number (12.6 gives "13"), "0.0" keeps one decimal (3.14 gives
	 * "3.1") and "%" multiplies by 100 and appends a percent sign (0.25 gives "25%").
	 */
	private DecimalFormat numberFormat = new DecimalFormat("#", symbols);
	private DecimalFormat decimalFormat = new DecimalFormat("0.0", symbols);
	private DecimalFormat percentFormat = new DecimalFormat("%", symbols);


	/**
	 * Application context, used for the preferences and unit strings instead of the activity
	 * itself.
	 */
	private Context context;

	/*
	 * Accessors used by the alarm tile listeners and the update task
	 */
	public static double setValue1(AlarmActivity activity, double value) {
		// The static accessors take the activity explicitly; each setValueN stores its argument
		// and returns it unchanged, so a caller can store and use the value in one expression.
		activity.value1 = value;
		return value;
	}

	/**
	 * One editor created in onCreate and shared by all tiles; edits made through it take effect
	 * only once a caller applies or commits them.
	 */
	public static SharedPreferences.Editor getPrefsEditor(AlarmActivity activity) {
		return activity.prefsEditor;
	}

	public static String getLogTag() {
		return logTag;
	}

	/**
	 * Gives the tile listeners access to the private updateAlarmColor.
	 */
	public static void refreshAlarmColor(AlarmActivity activity, int alarmNumber, Spinner comparatorSpinner, TextView valueView, double value, String parameter) {
		activity.updateAlarmColor(alarmNumber, comparatorSpinner, valueView, value, parameter);
	}

	public static double setValue2(AlarmActivity activity, double value) {
		activity.value2 = value;
		return value;
	}

	/**
	 * False while onCreate is still building the tiles, so listeners fired during that time can
	 * tell setup from user changes.
	 */
	public static boolean isSetupComplete(AlarmActivity activity) {
		return activity.setupComplete;
	}

	public static double setValue10(AlarmActivity activity, double value) {
		activity.value10 = value;
		return value;
	}

	public static SharedPreferences getPrefs(AlarmActivity activity) {
		return activity.prefs;
	}

	public static double setValue4(AlarmActivity activity, double value) {
		activity.value4 = value;
		return value;
	}

	public static boolean isRunning(AlarmActivity activity) {
		return activity.running;
	}

	public static double getValue2(AlarmActivity activity) {
		return activity.value2;
	}

	public static double setValue3(AlarmActivity activity, double value) {
		activity.value3 = value;
		return value;
	}

	public static double setValue16(AlarmActivity activity, double value) {
		activity.value16 = value;
		return value;
	}

	public static DecimalFormat getDecimalFormat(AlarmActivity activity) {
		return activity.decimalFormat;
	}

	public static double getValue1(AlarmActivity activity) {
		return activity.value1;
	}

	public static double setValue7(AlarmActivity activity, double value) {
		activity.value7 = value;
		return value;
	}

	public static double setValue9(AlarmActivity activity, double value) {
		activity.value9 = value;
		return value;
	}

	public static DecimalFormat getNumberFormat(AlarmActivity activity) {
		return activity.numberFormat;
	}

	public static double getValue3(AlarmActivity activity) {
		return activity.value3;
	}

	public static double setValue8(AlarmActivity activity, double value) {
		activity.value8 = value;
		return value;
	}

	public static double getValue4(AlarmActivity activity) {
		return activity.value4;
	}

	public static double setValue5(AlarmActivity activity, double value) {
		activity.value5 = value;
		return value;
	}

	public static double getValue5(AlarmActivity activity) {
		return activity.value5;
	}

	public static double setValue6(AlarmActivity activity, double value) {
		activity.value6 = value;
		return value;
	}

	public static double getValue6(AlarmActivity activity) {
		return activity.value6;
	}

	public static double setValue12(AlarmActivity activity, double value) {
		activity.value12 = value;
		return value;
	}

	public static double getValue7(AlarmActivity activity) {
		return activity.value7;
	}

	public static double setValue11(AlarmActivity activity, double value) {
		activity.value11 = value;
		return value;
	}

	public static double getValue8(AlarmActivity activity) {
		return activity.value8;
	}

	public static double setValue13(AlarmActivity activity, double value) {
		activity.value13 = value;
		return value;
	}

	public static double getValue9(AlarmActivity activity) {
		return activity.value9;
	}

	public static double setValue14(AlarmActivity activity, double value) {
		activity.value14 = value;
		return value;
	}

	public static double getValue10(AlarmActivity activity) {
		return activity.value10;
	}

	public static double setValue15(AlarmActivity activity, double value) {
		activity.value15 = value;
		return value;
	}

	public static double getValue11(AlarmActivity activity) {
		return activity.value11;
	}

	public static double getValue12(AlarmActivity activity) {
		return activity.value12;
	}

	public static double getValue13(AlarmActivity activity) {
		return activity.value13;
	}

	public static double getValue14(AlarmActivity activity) {
		return activity.value14;
	}

	public static double getValue15(AlarmActivity activity) {
		return activity.value15;
	}

	public static double getValue16(AlarmActivity activity) {
		return activity.value16;
	}

	public static DecimalFormat getPercentFormat(AlarmActivity activity) {
		return activity.percentFormat;
	}

	/**
	 * handler and updateTask are null before the first onStart and are replaced with new instances
	 * on each onStart.
	 */
	public static Runnable getUpdateTask(AlarmActivity activity) {
		return activity.updateTask;
	}

	public static Handler getHandler(AlarmActivity activity) {
		return activity.handler;
	}

	/**
	 * Null after onStop releases the controller, until onStart or playAlarmSound creates a new
	 * one.
	 */
	public static AlarmController getAlarmController(AlarmActivity activity) {
		return activity.alarmController;
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_activity);

		context = SailGribApp.getAppContext();

		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Registered before the tiles are built, so preference changes during setup already arrive
		// in onSharedPreferenceChanged, which ignores them until setupComplete is true.
		prefs.registerOnSharedPreferenceChangeListener(this);
		prefsEditor = prefs.edit();

		prefs.getString("unit_depth", context.getString(R.string.unit_depth_m));

		/*
		 * Gets unit preferences
		 */
		int boatSpeedUnitInt = Integer.parseInt(prefs.getString("unit_boat_speed", "1"));
		// Speed unit preferences hold an int as a string, default "1"; a non-numeric stored value
		// makes parseInt throw. The derived display and text-to-speech unit strings are handed to
		// every tile's AlarmParameterListener.
		final String boatSpeedUnit = ConvertUnits.convertBoatSpeedUnitInt(boatSpeedUnitInt);
		final String boatSpeedUnitTts = ConvertUnits.convertSpeedUnitTtsInt(boatSpeedUnitInt);

		int windSpeedUnitInt = Integer.parseInt(prefs.getString("unit_wind_speed", "1"));
		final String windSpeedUnit = ConvertUnits.convertWindSpeedUnitInt(windSpeedUnitInt);
		final String windSpeedUnitTts = ConvertUnits.convertSpeedUnitTtsInt(windSpeedUnitInt);

		// Kept false until every tile has its listeners.
		setupComplete = false;

		/**
		 * There are MAX_ALARM_COUNT alarm tiles. Each alarm tile has its own view.
		 *
		 */
		int index = 1;
		// index runs from 1 to MAX_ALARM_COUNT and is appended to the view id and to every
		// preference key, so tile N always reads and writes the alarm_*_N settings.
		while (index <= MAX_ALARM_COUNT) {

			// Gets the Alarm container which holds all views for a single alarm
			String mresourceName = "ll_alarm_" + index;
			View mView = findViewById(getResources().getIdentifier(mresourceName, "id", getPackageName()));

			// populates the views
			final Spinner alarmParameterSpinner = (Spinner) mView.findViewById(R.id.alarm_parameter_spinner);

			Spinner alarmComparisonSpinner = (Spinner) mView.findViewById(R.id.alarm_comparison_spinner);
			final EditText alarmLimitEdittext = (EditText) mView.findViewById(R.id.limit_value_edittext);
			final Spinner alarmToneSpinner = (Spinner) mView.findViewById(R.id.alarm_tone_spinner);
			final Switch alarmSwitch = (Switch) mView.findViewById(R.id.enable_switch);

				// With nmea_enabled off the spinner uses the alarm_parameter_array_sim list; a
				// saved parameter missing from the chosen list gets position -1 from getPosition
				// when the selection is restored below.
				if (prefs.getBoolean("nmea_enabled", false)) {

					ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<String>(
							this,
							android.R.layout.simple_spinner_dropdown_item,
							getResources().getStringArray(R.array.alarm_parameter_array)
					);
					stringArrayAdapter.setDropDownViewResource(
							android.R.layout.simple_spinner_dropdown_item
					);
					alarmParameterSpinner.setAdapter(stringArrayAdapter);
				}
				else {
					ArrayAdapter<String> stringArrayAdapterSim = new ArrayAdapter<String>(
							this,
							android.R.layout.simple_spinner_dropdown_item,
							getResources().getStringArray(R.array.alarm_parameter_array_sim)
					);
					stringArrayAdapterSim.setDropDownViewResource(
							android.R.layout.simple_spinner_dropdown_item
					);
					alarmParameterSpinner.setAdapter(stringArrayAdapterSim);
				}

			/**
			 * places the alarm settings for that tile
			 */
			Alarm thisAlarm = new Alarm();
			// Defaults to an empty string, which later hides both the switch and the whole tile.
			thisAlarm.setParameter(prefs.getString("alarm_parameter_" + index, ""));
			thisAlarm.setComparator(prefs.getInt("alarm_comparator_" + index, 1));

			// A missing or non-numeric limit leaves the double default 0.0, so the field then
			// shows "0.0".
			if (StringUtil.isNumeric(prefs.getString("alarm_limit_" + index, ""))) {
				thisAlarm.setLimit(Double.parseDouble(prefs.getString("alarm_limit_" + index, "")));
			}

			thisAlarm.setTone(prefs.getInt("alarm_tone_" + index, 0));
			thisAlarm.setActive(prefs.getBoolean("alarm_active_" + index, false));
			thisAlarm.setVisible(prefs.getBoolean("alarm_visible_" + index, true));

			/**
			 * Prefill the Alarm Tile with saved values
			 */
			alarmParameterSpinner.setSelection(((ArrayAdapter<String>) alarmParameterSpinner.getAdapter()).getPosition(String.valueOf(thisAlarm.getParameter())));

			// The comparator spinner has two positions: a stored 0 selects position 0, and any
			// other value, including the default 1, selects position 1.
			int comparator = prefs.getInt("alarm_comparator_" + index, 1);
			if (comparator == 0) {
				alarmComparisonSpinner.setSelection(0);
			}
			else {
				alarmComparisonSpinner.setSelection(1);
			}

			// String.valueOf on a double always shows a decimal part, so a limit of 15 is
			// displayed as "15.0".
			alarmLimitEdittext.setText(String.valueOf(thisAlarm.getLimit()));
			alarmToneSpinner.setSelection(thisAlarm.getTone());
			alarmSwitch.setChecked(thisAlarm.isActive());

			/**
			 * The views visibility are set to "the last known" state
			 */
			mView.setVisibility(View.VISIBLE);

			// The switch is unchecked here before its listener is attached further down, so this
			// change doesn't reach AlarmToggleListener.
			if (thisAlarm.getParameter().length() > 0) {
				// Only tiles with a parameter show the switch; the else branch also forces it off
				// even when alarm_active_N was saved as true.
				alarmSwitch.setVisibility(View.VISIBLE);
			}
			else {
				//disables it
				alarmSwitch.setChecked(false);
				alarmSwitch.setVisibility(View.INVISIBLE);
			}

			/*
			 * Sets up listener on the alarm_parameter_spinner
			 */
			alarmParameterSpinner.setOnItemSelectedListener(new AlarmParameterListener(this, index, mView, alarmParameterSpinner,
					boatSpeedUnit, boatSpeedUnitTts, windSpeedUnit, windSpeedUnitTts));

			/*
			 * Sets up listener on the alarm_comparison_spinner
			 */
			alarmComparisonSpinner.setOnItemSelectedListener(new ComparatorSpinnerListener(this, alarmParameterSpinner, alarmComparisonSpinner, index));

			/*
			  Sets up listener on the limit_value_edittext
			 */
			alarmLimitEdittext.setRawInputType(InputType.TYPE_CLASS_NUMBER + InputType.TYPE_NUMBER_FLAG_DECIMAL);

			// The raw input type lets the limit field take digits and a decimal point; focus
			// changes are handled by AlarmSoftInputFocusListener.
			alarmLimitEdittext.setOnFocusChangeListener(new AlarmSoftInputFocusListener(this));

			/*
			  Sets up TextWatcher for the limit value change.
			 */
			alarmLimitEdittext.addTextChangedListener(new AlarmLimitTextWatcher(this, mView, index));


			// Sets up listener on the alarm tone spinner
			alarmToneSpinner.setSelection(thisAlarm.getTone(), false);
			alarmToneSpinner.setOnItemSelectedListener(new AlarmToneSpinnerListener(this, index));

			/*
			 Sets up OnCheckedChangeListener on alarm switch.
			 */
			if (alarmSwitch != null) {
				alarmSwitch.setOnCheckedChangeListener(new AlarmToggleListener(this, alarmSwitch, index, mView));
			}

			/*
			 Hides the alarm tile when no parameter is set
			 */
			String alarmParam = prefs.getString("alarm_parameter_" + index, "");
			// INVISIBLE keeps the tile's space in the layout, so tiles after an empty one stay in
			// their slots instead of moving up.
			if (alarmParam.length() == 0) {
				mView.setVisibility(View.INVISIBLE);    // different from GONE
			}
			index++;
		}

		// From here on, alarm_tone_ changes can play a test sound once the user has interacted
		// with the screen.
		setupComplete = true;

        /*
        * Hides the on screen keyboard on startup
        */
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		/*
		 * init fab button for stopping alarm sound
		 */
		fab = findViewById(R.id.fab);
		fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.red_500)));
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops the looping alarm sound; alarmController is assigned just below in
				// onCreate and again in onStart after onStop clears it.
				alarmController.stopSound();
			}
		});

		findViewById(R.id.fab_add).setOnClickListener(new ShowNextAlarmListener(this));

		// init
		alarmController = new AlarmController(this);

		//bind service to find out the raised alarms
		serviceManager = new ServiceManager(SailGribApp.getAppContext(), ExternalDataService.class, new AlarmMessageHandler(this));

		// Binds only when not already bound; onDestroy unbinds, and AlarmMessageHandler receives
		// the service's messages meanwhile.
		if (!serviceManager.isBound()) {
			serviceManager.bind();
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		running = true;
		// onStop releases and clears the controller, so returning to the screen needs a new
		// controller with a fresh MediaPlayer.
		if (alarmController == null) {
			alarmController = new AlarmController(this);
		}

		// Handler for the periodic alarm display update
		handler = new Handler();
		// A new Handler and a new AlarmDisplayUpdater on every start; the post runs the first
		// update as soon as the main thread's queue reaches it.
		updateTask = new AlarmDisplayUpdater(this);

		handler.post(updateTask);
	}

	@Override
	public void onStop() {
		super.onStop();
		running = false;
		try {
			// Both are checked for null before use, and any exception while stopping is logged
			// rather than thrown, so the activity still stops.
			if (handler != null && alarmController != null) {
				// A null token removes every pending callback and message on this handler, which
				// stops the posted AlarmDisplayUpdater.
				handler.removeCallbacksAndMessages(null);
				// A released MediaPlayer cannot be reused, so the controller is dropped and
				// rebuilt on the next onStart.
				alarmController.releasePlayer();
				alarmController = null;
			}
		} catch (IllegalStateException e) {
			Log.e(logTag, " " + e.getMessage());
		} catch (Exception e) {
			Log.e(logTag, " " +e.getMessage());
		}

	}

	@Override
	public void onDestroy() {
		// Undoes the registration made in onCreate, before the activity is destroyed.
		prefs.unregisterOnSharedPreferenceChangeListener(this);
		if (serviceManager != null && serviceManager.isBound()) {
			serviceManager.unbind();
		}
		super.onDestroy();
	}

	@Override
	public void onUserInteraction() {
		// Any touch or key event sets userInteracted, which allows the tone test sound from then
		// on.
		super.onUserInteraction();

		// the user has interacted with the UI
		userInteracted = true;
	}

	/**
	 * Changes the color of the alarm value according to its parameter, comparison operator and limit.
	 * Direction parameters are compared within 180 degrees of the limit.
	 */
	private void updateAlarmColor(int alarmNumber, Spinner comparatorSpinner, TextView valueView, double value, String parameterValue) {

		// Direction parameters in degrees, which need comparison across the 0/360 wrap.
		String[] degreeParameterValues = {"COG", "HDG", "HDM", "TWD", "BTW"};

		// The limit is read from preferences on every call, not from an Alarm object; if it is
		// missing or not numeric, the text color is left as it was.
		if (StringUtil.isNumeric(prefs.getString("alarm_limit_" + alarmNumber, ""))) {
			double limit = Double.parseDouble(prefs.getString("alarm_limit_" + alarmNumber, ""));

			// Position 0 alarms when the value is above the limit, position 1 when below; in every
			// branch a value equal to the limit keeps the normal color.
			if (comparatorSpinner.getSelectedItemPosition() == 0) {
				if (Arrays.asList(degreeParameterValues).contains(parameterValue)) {
					// Above means within the 180 degrees clockwise of the limit, with value + 360
					// catching the wrap. With limit 350 and value 10, the first test fails but 370
					// lies between 350 and 530, so the alarm color is used; value 200 with limit
					// 10 fails both tests and keeps the normal color.
					if ((value > limit && value < limit + 180)
							|| (value + 360 > limit && value + 360 < limit + 180)) {
						valueView.setTextColor(Color.parseColor("#d50000"));
					}
					else {
						valueView.setTextColor(Color.parseColor("#546e7a"));
					}
				}
				else {
					//check if value is above limit
					if (value > limit) {
						valueView.setTextColor(Color.parseColor("#d50000"));
					}
					else {
						valueView.setTextColor(Color.parseColor("#546e7a"));
					}
				}
			}
			else {
				if (Arrays.asList(degreeParameterValues).contains(parameterValue)) {

					// Below means within the 180 degrees counterclockwise of the limit. With limit
					// 10 and value 300, 300 < 10 fails but 300 lies between 190 and 370, so the
					// alarm color is used; value 100 fails both tests and keeps the normal color.
					if ((value < limit && value > limit - 180)
							|| (value < 360 + limit && value > limit + 180)) {
						valueView.setTextColor(Color.parseColor("#d50000"));
					}
					else {
						valueView.setTextColor(Color.parseColor("#546e7a"));
					}

				}
				else {
					//check if value is below limit
					if (value < limit) {
						valueView.setTextColor(Color.parseColor("#d50000"));
					}
					else {
						valueView.setTextColor(Color.parseColor("#546e7a"));
					}
				}
			}
		}
	}

	/**
	 * In order to pick up on settings change. used for playing a sound test when changing the alarm tone.
	 */
	@Override
	public void onSharedPreferenceChanged( SharedPreferences prefs, String key) {

		// Only tone keys matter, and they sound only after setup and a user interaction, so
		// changes made while building the screen or before any touch stay silent.
		if (key.startsWith("alarm_tone_")) {
			if (setupComplete && userInteracted) {    //prevents sound being played before user interaction
				// The tone is stored as an int; a missing key gives 0, which plays beep1.
				int listeVal = prefs.getInt(key, 0);
				playAlarmSound(listeVal);
			}
		}
	}

	/**
	 * Plays the alarm with the selected sound file, then stops it after 4 seconds.
	 *
	 * @param alarmTone
	 */
	private void playAlarmSound(int alarmTone) {
		String alarmUri;
		// Tone indexes 0 to 10 each select a raw resource; default is reached only for other
		// values, such as 11 or -1, and falls back to the same beep1 as 0.
		switch (alarmTone) {
			default:
				alarmUri = "android.resource://" + getPackageName() + "/" + R.raw.beep1;
				break;
			case 0:
				alarmUri = "android.resource://" + getPackageName() + "/" + R.raw.beep1;
				break;
			case 1:
				alarmUri = "android.resource://" + getPackageName() + "/" + R.raw.beep2;
				break;
			case 2:
				alarmUri = "android.resource://" + getPackageName() + "/" + R.raw.beep3;
				break;
			case 3:
				alarmUri = "android.resource://" + getPackageName() + "/" + R.raw.buzzer;
				break;
			case 4:
				alarmUri = "android.resource://" + getPackageName() + "/" + R.raw.diving;
				break;
			case 5:
				alarmUri = "android.resource://" + getPackageName() + "/" + R.raw.fire;
				break;
			case 6:
				alarmUri = "android.resource://" + getPackageName() + "/" + R.raw.foghorn;
				break;
			case 7:
				alarmUri = "android.resource://" + getPackageName() + "/" + R.raw.railroad;
				break;
			case 8:
				alarmUri = "android.resource://" + getPackageName() + "/" + R.raw.rooster;
				break;
			case 9:
				alarmUri = "android.resource://" + getPackageName() + "/" + R.raw.siren;
				break;
			case 10:
				alarmUri = "android.resource://" + getPackageName() + "/" + R.raw.smoke;
				break;
		}

		// onStop leaves the controller null, so a new one is built before playing.
		if (alarmController == null) {
			alarmController = new AlarmController(this);
		}

		alarmController.playSound(alarmUri);
		/**
		 * stops sound after 4 secs
		 */
		Handler handler = new Handler();
		// Posted on a separate Handler, so onStop's removeCallbacksAndMessages does not cancel it;
		// the null check covers a controller cleared by onStop during those 4000 ms.
		handler.postDelayed(new Runnable() {
			public void run() {
				if (alarmController != null) {
					alarmController.stopSound();
				}
			}
		}, 4000);
	}
}
