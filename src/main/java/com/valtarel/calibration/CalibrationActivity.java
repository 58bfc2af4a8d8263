/*
 * Shows and edits a saved speed calibration coefficient, and lets the user pick how many
 * calibration runs to use. onCreate reads the last coefficient, its time and the run count from
 * default shared preferences and fills the views. It attaches listener objects to the coefficient
 * field and the run-count spinner, and binds ExternalDataService with a CalibrationHandler. These
 * listener and handler objects get this activity and read or write its fields only through the
 * static accessors at the end. onStart and onStop toggle the started flag, and onDestroy unbinds
 * the service.
 */
package com.valtarel.calibration;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.WindowManager.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.valtarel.nmea.ExternalDataService;
import com.valtarel.paid.BaseActivity;
import com.valtarel.paid.R;
import com.valtarel.paid.SailGribApp;
import com.valtarel.util.MovingAverage;
import com.valtarel.util.ServiceManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import unnamed.SoftInputFocusListener;
import unnamed.CoefficientTextWatcher;
import unnamed.RunCountSelectedListener;
import unnamed.CalibrationHandler;

public class CalibrationActivity extends BaseActivity {

    private static final String TAG = CalibrationActivity.class.getSimpleName();

    private int runsCount;
    /**
     * Has three slots. No run is created in this class, so each slot stays null until a caller
     * stores one through the array that getRuns returns.
     */
    private CalibrationRun[] runs = new CalibrationRun[3];
    private Context context;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    /**
     * The two latest readings are written and read only through the static setters and getters.
     * This class never reads them itself.
     */
    private double stwValue;
    private double sogValue;
    private MovingAverage movingAverage;

    /**
     * Uses US symbols so the decimal separator is always '.', whatever the device locale: 1.25
     * prints as "1.25", never "1,25".
     */
    private DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.US);
    /**
     * Pattern "#" prints no fraction digits, so 3.6 prints as "4". "0.00" always prints two
     * digits, so 1 prints as "1.00".
     */
    private DecimalFormat integerFormat = new DecimalFormat("#", symbols);
    private DecimalFormat oneDecimalFormat = new DecimalFormat("0.0", symbols);
    private DecimalFormat twoDecimalFormat = new DecimalFormat("0.00", symbols);

    private DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern("dd/MM/yyyy HH:mm:ss");

    /**
     * onCreate replaces this with the stored value, or resets it to 1 when there is no valid
     * earlier calibration.
     */
    private float coefficient = 1;
    /**
     * True only between onStart and onStop. Callers can read it through isStarted to tell whether
     * the screen is visible.
     */
    private boolean started = false;
    private double lastValue;

    private ServiceManager serviceManager;

    /**
     * Not read inside this class. It is exposed through getRefreshIntervalMs.
     */
    private static int refreshIntervalMs = 500;

    @Override
    @SuppressLint("HandlerLeak")
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.calibration_activity);

        context = SailGribApp.getAppContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A single editor is created here and shared through getEditor. Its changes are saved only
        // when some caller commits or applies them.
        editor = preferences.edit();

        // The default of 1 is used when no coefficient has been stored. A date of 0 means no
        // calibration has been saved.
        coefficient = preferences.getFloat("prev_calibration", 1);
        long calibrationDateTime = preferences.getLong("prev_calibration_datetimemilli", 0);

        TextView resultDateTime = findViewById(R.id.result_time);
        // The colour is captured before any text changes and passed to RunCountSelectedListener.
        int resultDateTimeDefaultColor = resultDateTime.getCurrentTextColor();

        // Built with argument 10 and shared through getMovingAverage.
        movingAverage = new MovingAverage(10);

        final EditText coefficientText = findViewById(R.id.result_trim);

        // Both tests must pass. For example, a stored coefficient of 0 with a valid date still
        // shows "1.00" and the pending text, and the coefficient resets to 1.
        if (calibrationDateTime > 0 && coefficient > 0) {
            resultDateTime.setText(dateTimeFormatter.print(calibrationDateTime));
            coefficientText.setText(twoDecimalFormat.format(coefficient));
        } else {
            coefficientText.setText(twoDecimalFormat.format(1.0d));
            resultDateTime.setText(getString(R.string.calibration_pending));
            coefficient = 1;
        }

        // Asks for a numeric keyboard that allows a decimal point.
        coefficientText.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        coefficientText.setOnFocusChangeListener(new SoftInputFocusListener(this));
        coefficientText.addTextChangedListener(new CoefficientTextWatcher(this));

        // Keeps the soft keyboard hidden when the screen opens. It is not raised just because the
        // field gets focus.
        getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Uses 2 runs when the count has never been saved.
        runsCount = preferences.getInt("calibration_runs_count", 2);

        final Spinner spinner = findViewById(R.id.run_count);
        // The cast assumes the spinner's adapter, supplied by the layout, is an ArrayAdapter of
        // strings.
        ArrayAdapter<String> myAdap = (ArrayAdapter<String>) spinner.getAdapter();
        // Finds the spinner entry whose text equals the count, e.g. 2 matches the entry "2".
        int spinnerPosition = myAdap.getPosition(String.valueOf(runsCount));
        spinner.setSelection(spinnerPosition);

        spinner.setOnItemSelectedListener(new RunCountSelectedListener(this, resultDateTimeDefaultColor));
        serviceManager = new ServiceManager(SailGribApp.getAppContext(), ExternalDataService.class, new CalibrationHandler(this));

        // Binds once here. onDestroy unbinds, so the connection lasts for the activity's whole
        // lifetime.
        if (!serviceManager.isBound()) serviceManager.bind();

    }

    @Override
    public void onStart() {
        super.onStart();
        started = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        started = false;
    }

    @Override
    public void onDestroy() {
        // The null check covers an onDestroy that runs before onCreate has assigned the manager.
        if (serviceManager != null && serviceManager.isBound()) serviceManager.unbind();
        super.onDestroy();
    }


    // Accessors for the unnamed listeners and handlers of this screen
    public static CalibrationRun[] getRuns(CalibrationActivity a) { return a.runs; }
    public static int getRunsCount(CalibrationActivity a) { return a.runsCount; }
    public static SharedPreferences.Editor getEditor(CalibrationActivity a) { return a.editor; }
    public static Context getContext(CalibrationActivity a) { return a.context; }
    public static float getCoefficient(CalibrationActivity a) { return a.coefficient; }
    public static double getLastValue(CalibrationActivity a) { return a.lastValue; }
    public static MovingAverage getMovingAverage(CalibrationActivity a) { return a.movingAverage; }
    public static double getSogValue(CalibrationActivity a) { return a.sogValue; }
    public static double getStwValue(CalibrationActivity a) { return a.stwValue; }
    public static DecimalFormat getIntegerFormat(CalibrationActivity a) { return a.integerFormat; }
    public static DecimalFormat getOneDecimalFormat(CalibrationActivity a) { return a.oneDecimalFormat; }
    public static DecimalFormat getTwoDecimalFormat(CalibrationActivity a) { return a.twoDecimalFormat; }
    public static boolean isStarted(CalibrationActivity a) { return a.started; }
    public static void setRunsCount(CalibrationActivity a, int v) { a.runsCount = v; }
    public static void setCoefficient(CalibrationActivity a, float v) { a.coefficient = v; }
    public static void setLastValue(CalibrationActivity a, double v) { a.lastValue = v; }
    public static void setSogValue(CalibrationActivity a, double v) { a.sogValue = v; }
    public static void setStwValue(CalibrationActivity a, double v) { a.stwValue = v; }
    /**
     * This lets a caller override the flag that onStart and onStop maintain.
     */
    public static void setStarted(CalibrationActivity a, boolean v) { a.started = v; }
    public static String getTag() { return TAG; }
    public static int getRefreshIntervalMs() { return refreshIntervalMs; }
}
