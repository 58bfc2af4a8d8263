/*
 * Splash screen activity that asks for five runtime permissions when it is created, then on every
 * resume logs device details, stores launch values in the default shared preferences and builds
 * its screen. onCreate calls requestRequiredPermissions. When any permission is missing, the
 * system answers through onRequestPermissionsResult, which either sets permissionsGranted or shows
 * a dialog whose buttons get listener objects. onResume loads prefs, writes edition, beta-tester
 * and install-date values, sets the title, and wires five buttons to listener classes that each
 * receive this activity. Static accessors expose the private fields to code outside the class;
 * prefs, self and appContext stay null until the first onResume.
 */
package com.valtarel.paid;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valtarel.util.DeviceName;
import com.valtarel.util.SpaceAvailable;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

import unnamed.ChartButtonListener;
import unnamed.DismissDialogListener2;
import unnamed.HelpButtonListener;
import unnamed.MapButtonListener;
import unnamed.PermissionRequestListener;
import unnamed.SplashClickListener;
import unnamed.TermsOfUseClickListener;

public class SplashActivity extends BaseActivity {
    /**
     * Matched in onRequestPermissionsResult; results carrying any other code are passed to the
     * superclass.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 100;

    /**
     * Set in onResume and read in onRequestPermissionsResult to check whether the activity is
     * finishing before a dialog is shown.
     */
    private Activity self;
    private static Logger logger = Logger.getLogger(SplashActivity.class);
    private static final String tag = SplashActivity.class.getSimpleName();
    private static String serverUrl = "http://gribserver.example";
    private final int timeoutMillis = 10000;
    private Context appContext;

    private SharedPreferences prefs;
    /**
     * Each block in onResume commits right after its own puts, so every group of values is written
     * before the next block runs.
     */
    private SharedPreferences.Editor prefsEditor;

    /**
     * Only ever set to true: either all five permissions were already held, or a request result
     * granted all of them. No shown code resets it to false.
     */
    private boolean permissionsGranted = false;

    public SplashActivity() {

    }

    /**
     * These static accessors read private state and return whatever is current, so prefs and
     * appContext come back null if called before the first onResume.
     */
    public static Context getAppContext(SplashActivity splashActivity) {
        return splashActivity.appContext;
    }

    public static String getTag() {
        return tag;
    }

    public static boolean isPermissionsGranted(SplashActivity splashActivity) {
        return splashActivity.permissionsGranted;
    }

    public static SharedPreferences getPrefs(SplashActivity splashActivity) {
        return splashActivity.prefs;
    }

    /**
     * Lets outside code start the same permission request; its answer again arrives in
     * onRequestPermissionsResult under REQUEST_CODE_PERMISSIONS.
     */
    public static void runPermissionCheck(SplashActivity splashActivity) {
        splashActivity.requestRequiredPermissions();
    }

    public static Activity getSelf(SplashActivity splashActivity) {
        return splashActivity.self;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs once per creation, not on each resume; it does not wait for the user's answer, and
        // onResume proceeds on its own.
        requestRequiredPermissions();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // All setup lives in onResume, so fields, logs, preference writes, the content view and
        // button listeners are rebuilt every time the activity returns to the foreground.
        self = this;
        appContext = SailGribApp.getAppContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();

        // Update Free/Paid
        prefsEditor.putString("sailgrib_free_paid", String.valueOf(1));
        prefsEditor.commit();

        // Get package info
        String packageName = getApplicationContext().getPackageName();
        setTitle(getString(R.string.app_name));

        // Log Launch App
        Log.v(tag, "\n");
        Log.v(tag, "====================================================");
        Log.v(tag, "SailGrib WR Launched");
        Log.v(tag, packageName);
        Log.v(tag, "====================================================");

        // Device info
        DeviceName.with(appContext).request(new DeviceName.Callback() {
            @Override
            public void onFinished(DeviceName.DeviceInfo info, Exception error) {
                String manufacturer = info.manufacturer;  // "Samsung"
                String name = info.marketName;            // "Galaxy S8+"
                String model = info.model;                // "SM-G955 F / FD / N / U / W"
                String codename = info.codename;          // "dream2qlteue"
                String deviceName = info.getName();       // "Samsung Galaxy S8+"

                String deviceInfoString = deviceName + " / " + manufacturer + " / " + model + " / " + codename;

                Log.v(tag, "Device: " + deviceInfoString);

            }
        });

        // Screen size
        try {
            // The diagonal comes from the real pixel size divided by the per-axis dpi, e.g. 1080 x
            // 1920 px at xdpi = ydpi = 420 gives 2.57 and 4.57 inches, so sqrt(6.61 + 20.90) logs
            // as 5.2.
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int densityDpi = dm.densityDpi;

            Log.v(tag, "Screen density DPI: " + densityDpi);

            Point realSize = new Point();
            Display display = getWindowManager().getDefaultDisplay();
            // getRealSize is called by reflection. Any failure here, such as a missing method or
            // an invocation error, falls to the catch below, which only logs, so the rest of
            // onResume still runs.
            Method mGetRawH = Display.class.getMethod("getRealSize", android.graphics.Point.class);
            mGetRawH.invoke(display, realSize);
            int screen_width_pixels = realSize.x;
            int screen_height_pixels = realSize.y;
            double screen_width_inches = screen_width_pixels / dm.xdpi;
            double screen_height_inches = screen_height_pixels / dm.ydpi;
            double diagonal_inches = Math.sqrt(Math.pow(screen_width_inches, 2)
                    + Math.pow(screen_height_inches, 2));

            String displayInfo = "Screen diagonale " + String.format("%.1f", diagonal_inches) + " inches ";
            displayInfo = displayInfo + "(" + String.format("%.1f", screen_height_inches) + " / " + String.format("%.1f", screen_width_inches) + ")";

            Log.v(tag, displayInfo);


        } catch (Exception ex) {
            Log.e(tag, "Exception " + ex.getMessage());

        }

        // Free space on internal memory
        try {
            // Storage figures are only logged. An exception is caught so that it cannot stop the
            // screen from being built.
            double gigaAvailable = SpaceAvailable.getUsableSpaceForInternalMemory();
            double gigaTotal = SpaceAvailable.getTotalSpaceForInternalMemory();
            Log.v(tag, "Internal memory free space is " + String.format("%.1f", gigaAvailable) + " Go out of " + String.format("%.1f", gigaTotal) + " Go");
        } catch (Exception ex) {
            Log.e(tag, "Exception " + ex.getMessage());
        }


        // Must come before every findViewById below, which looks up views in this layout.
        setContentView(R.layout.new_layout_activity_splash);

        // Logo by product flavor
        String flavor = "com.valtarel.paid".toString();
        if (flavor.equals("com.valtarel.digitalyacht")) {
            ImageView sailgribLogo = findViewById(R.id.new_layout_sailgrib_splash_logo);
            if (sailgribLogo != null) {
                sailgribLogo.setImageDrawable(getResources().getDrawable(R.drawable.chart_digitalyacht, getApplicationContext().getTheme()));
            }
        }

        // Beta tester Authentication
        String android_id = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The expected token is the MD5 of ANDROID_ID plus the app salt, so it matches only on the
        // device it was computed for; while the salt is empty no token matches.
        String secretString = android_id + SailGribApp.getSalt();
        String betaauth = MD5_Hash(secretString);
        String betaAuth_have = prefs.getString("beta_authentication", "");
        if (!SailGribApp.getSalt().isEmpty() && betaAuth_have.equals(betaauth)) {
            // A matching token also rewrites the edition flag and marks the user as a beta tester.
            // The else branch clears the flag on every resume, so the status never outlasts a
            // token that no longer matches.
            prefsEditor.putString("sailgrib_free_paid", String.valueOf(1));
            prefsEditor.putBoolean("beta_tester", true);
            prefsEditor.commit();
        } else {
            prefsEditor.putBoolean("beta_tester", false);
            prefsEditor.commit();
        }

        // Beta Tester Out Date
        prefsEditor.putString("beta_out_date_milli", String.valueOf(1357430400000L));
        prefsEditor.commit();

        // Install Date
        PackageManager packageManager = getPackageManager();
        String myApkName = packageName;
        Date installDate = null;
        installDate = InstalledDate.getInstallTime(packageManager, myApkName);
        // If the install time cannot be read, epoch 0 is used, so the preference stores "0" rather
        // than failing on null.
        installDate = (installDate == null) ? new Date(0) : installDate;
        Long installDateLong = installDate.getTime();

        prefsEditor.putString("sailgrib_first_intalled_date", String.valueOf(installDateLong));
        prefsEditor.commit();

        // format(Long) is accepted because DateFormat.format(Object) treats a Number as
        // milliseconds since the epoch.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        String date = format.format(installDateLong);
        Log.v("First Install Date", date);

        // Last Update Date
        Date Updatedate = InstalledDate.getUpdateTime(packageManager, myApkName);
        // The update time falls back to epoch 0 the same way, but it is only logged and never
        // stored.
        Long UpdateDateLong = (Updatedate == null) ? new Date(0).getTime() : Updatedate.getTime();
        date = format.format(UpdateDateLong);
        Log.v("Last Update Date", date);

        // Change Title/Action bar
        TextView toolbarTitle = (TextView) findViewById(R.id.splashscreen_toolbar_title);
        // The default name is set first, and the premium preference overrides both the window
        // title and the toolbar text.
        setTitle(getString(R.string.app_name));
        toolbarTitle.setText(getString(R.string.app_name));
        if (prefs.getBoolean("isPremium", false)) {
            setTitle(getString(R.string.app_name_premium));
            toolbarTitle.setText(getString(R.string.app_name_premium));
        }

        // Button Start
        setupFirstButton();

        // Button Action
        setupFloatingButton();

        // Button Map
        setupMapButton();

        // Button Chart
        setupChartButton();

        // Button Help
        setupHelpButton();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(tag, "onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode);

        // Billing request code
        if (requestCode == 99) {
            ProgressBar waitProgress = findViewById(R.id.billing_progress);
            waitProgress.setVisibility(View.VISIBLE);


            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);


        }

    }

    /**
     * Each setup method binds one layout view to a listener built with this activity. Each depends
     * on setContentView having run, since findViewById returns views from that layout.
     */
    private void setupFirstButton() {
        TermsOfUseClickListener termsOfUseClickListener = new TermsOfUseClickListener(this);
        Button termsOfUse = findViewById(R.id.new_layout_splash_button00);
        termsOfUse.setOnClickListener(termsOfUseClickListener);
    }

    private void setupFloatingButton() {
        SplashClickListener floatingButtonListener = new SplashClickListener(this);
        FloatingActionButton floatingActionButton = findViewById(R.id.new_layout_splash_Floating_Action);
        floatingActionButton.setOnClickListener(floatingButtonListener);
    }

    private void setupMapButton() {
        MapButtonListener mapButtonClickListener = new MapButtonListener(this);
        ImageButton mapImage = findViewById(R.id.new_layout_splash_Map);
        mapImage.setOnClickListener(mapButtonClickListener);

    }

    private void setupChartButton() {
        ChartButtonListener chartButtonListener = new ChartButtonListener(this);
        ImageButton chartImage = findViewById(R.id.new_layout_splash_Chart);
        chartImage.setOnClickListener(chartButtonListener);

    }

    private void setupHelpButton() {
        HelpButtonListener helpButtonListener = new HelpButtonListener(this);
        ImageButton helpImage = findViewById(R.id.new_layout_splash_Help);
        helpImage.setOnClickListener(helpButtonListener);

    }

    /**
     * Hashes the string's bytes in the platform default charset. BigInteger with sign 1 keeps the
     * value positive, and toString(16) gives lowercase hex without leading zeros: a digest whose
     * first byte is 0x0A yields a 31-character string starting with "a". Stored tokens must match
     * this exact form.
     */
    public static String MD5_Hash(String s) {
        MessageDigest m = null;

        try {
            m = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            Log.e(tag, "NoSuchAlgorithmException: " + e.getMessage(), e);
            logger.error("SplashActivitySplashActivity MD5_Hash NoSuchAlgorithmException: " + e.getMessage());

        }
        m.update(s.getBytes(), 0, s.length());

        return new BigInteger(1, m.digest()).toString(16);

    }

    private void requestRequiredPermissions() {
        int writeExternalFilePermissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        int accessFineLocationPermissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);

        int accessWifiStatePermissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_WIFI_STATE);

        int accessNetworkStatePermissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_NETWORK_STATE);

        int internetAccessPermissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.INTERNET);

        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when all five
        // are granted. For example, one denial gives -1 and triggers the request.
        int permissionCheckAll = writeExternalFilePermissionCheck
                + accessFineLocationPermissionCheck
                + accessWifiStatePermissionCheck
                + accessNetworkStatePermissionCheck
                + internetAccessPermissionCheck;

        if (permissionCheckAll != PackageManager.PERMISSION_GRANTED) {
            // All five permissions are requested together, including any already held.
            ActivityCompat.requestPermissions(this,
                    new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_WIFI_STATE,
                            Manifest.permission.ACCESS_NETWORK_STATE,
                            Manifest.permission.INTERNET
                    },
                    REQUEST_CODE_PERMISSIONS);
        } else {
            permissionsGranted = true;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_PERMISSIONS:
                // Every entry starts as granted, so a permission absent from the result arrays
                // counts as granted; if both arrays come back empty, the request counts as refused below.
                final Map<String, Integer> mPerms = new HashMap<String, Integer>();
                mPerms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                mPerms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                mPerms.put(Manifest.permission.ACCESS_WIFI_STATE, PackageManager.PERMISSION_GRANTED);
                mPerms.put(Manifest.permission.ACCESS_NETWORK_STATE, PackageManager.PERMISSION_GRANTED);
                mPerms.put(Manifest.permission.INTERNET, PackageManager.PERMISSION_GRANTED);

                // Result entries overwrite the defaults pairwise by index, so only the permissions
                // the system reports can turn an entry to denied.
                for (int i = 0; i < permissions.length; i++)
                    mPerms.put(permissions[i], grantResults[i]);

                boolean writeExternalFile = (mPerms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE)) == PackageManager.PERMISSION_GRANTED;
                boolean accessFineLocation = (mPerms.get(Manifest.permission.ACCESS_FINE_LOCATION)) == PackageManager.PERMISSION_GRANTED;
                boolean accessWifiState = (mPerms.get(Manifest.permission.ACCESS_WIFI_STATE)) == PackageManager.PERMISSION_GRANTED;
                boolean accessNetworkState = (mPerms.get(Manifest.permission.ACCESS_NETWORK_STATE)) == PackageManager.PERMISSION_GRANTED;
                boolean internetAccess = (mPerms.get(Manifest.permission.INTERNET)) == PackageManager.PERMISSION_GRANTED;

                Log.d(tag, "writeExternalFile: " + writeExternalFile);
                Log.d(tag, "accessFineLocation: " + accessFineLocation);
                Log.d(tag, "accessWifiState: " + accessWifiState);
                Log.d(tag, "accessNetworkState: " + accessNetworkState);
                Log.d(tag, "internet: " + internetAccess);

                // The non-short-circuit & joins booleans. Since > binds tighter, the last term is
                // grantResults.length > 0, which fails the whole check for an empty result.
                boolean permissionCheckAll = writeExternalFile
                        & internetAccess
                        & accessWifiState
                        & accessNetworkState
                        & accessFineLocation
                        & grantResults.length > 0;

                if (permissionCheckAll) {
                    permissionsGranted = true;
                } else {

                    // A new dialog is built on each refusal. Its close button and its request
                    // button each get a listener holding both this activity and the dialog.
                    final Dialog dialog = new Dialog(this, R.style.AppTheme_Dialog_Request);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_request_permission);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    TextView requestDetails = (TextView) dialog.findViewById(R.id.dialog_request_permission_details);
                    requestDetails.setText(getString(R.string.dialog_request_permission_title1));

                    Button closeButton = dialog.findViewById(R.id.dialog_request_Button_close);
                    closeButton.setOnClickListener(new DismissDialogListener2(this, dialog));

                    Button requestButton = dialog.findViewById(R.id.dialog_request_Button_request);
                    requestButton.setOnClickListener(new PermissionRequestListener(this, dialog));

                    // Avoids attaching the dialog window to an activity that is already closing.
                    if (!self.isFinishing()) {
                        dialog.show();
                    }

                }
                break;

            default:
                // Results for other request codes keep the superclass behaviour.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;

        }

    }

}
