/*
 * Shows the Anemomind sign-in screen, restores saved credentials and sync settings from the
 * default shared preferences, and signs the user in through a background JSON POST that returns a
 * token and a user id. onCreate gives each input and button a listener object from the unnamed
 * package, and the static accessors below give code outside this class, such as those helpers,
 * access to private fields like prefs, handler and boatAdapter. A login runs in order:
 * attemptLogin validates and saves the form, UserLoginTask posts off the main thread, and
 * onPostExecute stores the token, starts FetchBoatsTask and schedules the first sync on the shared
 * handler. Only one login task runs at a time, and onDestroy cancels it and drops all pending
 * handler work.
 */
package com.valtarel.anemomind;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.valtarel.paid.R;
import com.valtarel.util.LocaleHelper;
import com.valtarel.util.NetworkConnectivity;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityCallbacks;
import unnamed.DataFrequencySpinnerListener;
import unnamed.SyncFrequencySpinnerListener;
import unnamed.RetryClickListener;
import unnamed.FileCountUpdater;
import unnamed.HideViewAnimatorListener;
import unnamed.ShowViewAnimatorListener;
import unnamed.SyncDataRunnable;
import unnamed.LoginEditorActionListener;
import unnamed.LoginTextWatcher;
import unnamed.LoginClickListener;
import unnamed.BoatSpinnerListener;
import unnamed.OpenLoginPageListener;
import unnamed.DatalogSyncToggleListener;
import unnamed.PhotoSyncToggleListener;
import unnamed.EventSyncToggleListener;
import unnamed.FetchBoatsTask;

public class AnemomindLoginActivity extends Activity  {


    /**
     * Used as the tag of every Log call here and returned by both getTag and getLogTag.
     */
    private static final String TAG = AnemomindLoginActivity.class.getSimpleName();
    /**
     * Built once at class load and ending in a slash, so file names such as anemomindlog.txt are
     * appended directly.
     */
    public static final String ANEMOLAB_TO_SEND_FILES_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sailgrib/anemomind/";

    /**
     * Seeded in onCreate from the saved boat name, or empty when none is saved; later changed only
     * through setBoatName or setBoatSelected.
     */
    private String boatName;
    /**
     * Starts empty and is changed only through setBoatId.
     */
    private String boatId = "";
    /**
     * Appends one SyncLogEvent per login outcome, success or failure, to logFile.
     */
    private JSONFileLogger fileLogger;
    private File logFile;
    /**
     * Created on the main thread in onCreate; it carries the FileCountUpdater and every
     * SyncDataRunnable, and onDestroy clears it.
     */
    private Handler handler;

    private AutoCompleteTextView emailField;
    EditText passwordField;

    private View progressView;
    private View loginFormView;

    private Spinner boatSpinner;
    private ArrayAdapter<String> boatAdapter;
    /**
     * Assigned only through setBoats.
     */
    private ArrayList<AnemomindBoat> boats;

    private Button loginButton;
    private Button helpButton;
    private Switch datalogSwitch;
    private Switch photoSwitch;
    private Switch eventSwitch;
    private Spinner dataFrequencySpinner;
    private Spinner syncFrequencySpinner;
    private Button retryButton;

    private Context appContext;
    private SharedPreferences prefs;
    /**
     * One editor shared by attemptLogin, onPostExecute and the helpers; each writer calls commit
     * itself.
     */
    private SharedPreferences.Editor prefsEditor;

    /**
     * The same object as this, kept so the static-nested login task can pass it to hideKeyboard.
     */
    Activity self;

    /**
     * Filled from the user._id field of a successful login response and saved as
     * anemomind_user_id.
     */
    String userId;
    /**
     * Only setEmail assigns this field; the local variable named email in attemptLogin shadows it,
     * and the login log entries read this field.
     */
    private String email;

    final String secretKey = "YOUR_SECRET_KEY";

    final String loginUrl = "http://anemolab.com/login";

    /**
     * Non-null exactly while a login is in flight; attemptLogin returns early when it is set, and
     * onPostExecute and onCancelled reset it.
     */
    UserLoginTask loginTask = null;

    /**
     * Stays empty until a login succeeds, then holds the server token that is also saved as
     * anemomind_token.
     */
    String token ="";

    /**
     * These static accessors let code outside this class read and replace private fields; several
     * pairs further down are aliases that forward to them.
     */
    public static ArrayAdapter setBoatAdapter(AnemomindLoginActivity activity, ArrayAdapter boatAdapter) {
        activity.boatAdapter = boatAdapter;
        return boatAdapter;
    }

    public static Button getLoginButton(AnemomindLoginActivity activity) {
        return activity.loginButton;
    }

    public static Spinner setBoatSpinner(AnemomindLoginActivity activity, Spinner boatSpinner) {
        activity.boatSpinner = boatSpinner;
        return boatSpinner;
    }

    public static String getTag() {
        return TAG;
    }

    public static String readInputStream(AnemomindLoginActivity activity, InputStream inputStream) {
        return activity.readStream(inputStream);
    }

    public static String setBoatName(AnemomindLoginActivity activity, String boatName) {
        activity.boatName = boatName;
        return boatName;
    }

    public static ArrayList setBoats(AnemomindLoginActivity activity, ArrayList boats) {
        activity.boats = boats;
        return boats;
    }

    /**
     * Forwards to the private postDelayedTask, which posts a SyncDataRunnable on the shared
     * handler.
     */
    public static void schedulePostDelayedTask(AnemomindLoginActivity activity, long time) {
        activity.postDelayedTask(time);
    }

    /**
     * Schedules the next sync at the frequency chosen in the sync frequency spinner (5 min, 15 min,
     * 1 h), while the datalog switch is on.
     */
    public static void scheduleSync(AnemomindLoginActivity activity) {
        // The stored id must be 0, 1 or 2, since it indexes the array directly; with the default
        // id 1 the next sync runs after 900000 ms, that is 15 minutes, and id 2 gives 3600000 ms.
        if (activity.prefs.getBoolean("anemomind_activate_datalog", false)) {
            schedulePostDelayedTask(activity, new long[]{300000L, 900000L, 3600000L}[activity.prefs.getInt("anemomind_sync_frequency_id", 1)]);
        }
    }

    public static String setEmail(AnemomindLoginActivity activity, String email) {
        activity.email = email;
        return email;
    }

    public static void startAttemptLogin(AnemomindLoginActivity activity) {
        activity.attemptLogin();
    }

    public static String getBoatName(AnemomindLoginActivity activity) {
        return activity.boatName;
    }

    public static ArrayList getBoats(AnemomindLoginActivity activity) {
        return activity.boats;
    }

    public static String getEmail(AnemomindLoginActivity activity) {
        return activity.email;
    }

    public static SharedPreferences.Editor getPrefsEditor(AnemomindLoginActivity activity) {
        return activity.prefsEditor;
    }

    public static Handler getHandler(AnemomindLoginActivity activity) {
        return activity.handler;
    }

    public static Button getRetryButton(AnemomindLoginActivity activity) {
        return activity.retryButton;
    }

    public static View getLoginFormView(AnemomindLoginActivity activity) {
        return activity.loginFormView;
    }

    public static View getProgressView(AnemomindLoginActivity activity) {
        return activity.progressView;
    }

    public static Context getAppContext(AnemomindLoginActivity activity) {
        return activity.appContext;
    }

    public static String getUserId(AnemomindLoginActivity activity) {
        return activity.userId;
    }

    public static JSONFileLogger getFileLogger(AnemomindLoginActivity activity) {
        return activity.fileLogger;
    }

    public static String getToken(AnemomindLoginActivity activity) {
        return activity.token;
    }

    public static SharedPreferences getPrefs(AnemomindLoginActivity activity) {
        return activity.prefs;
    }

    public static ArrayAdapter getBoatAdapter(AnemomindLoginActivity activity) {
        return activity.boatAdapter;
    }

    public static Spinner getBoatSpinner(AnemomindLoginActivity activity) {
        return activity.boatSpinner;
    }

    // names the unnamed helpers use for the members above

    public static String getLogTag() {
        return TAG;
    }

    public static SharedPreferences.Editor getPrefEditor(AnemomindLoginActivity activity) {
        return activity.prefsEditor;
    }

    public static SharedPreferences getSettings(AnemomindLoginActivity activity) {
        return activity.prefs;
    }

    public static Context getContext(AnemomindLoginActivity activity) {
        return activity.appContext;
    }

    public static Spinner getSpinner(AnemomindLoginActivity activity) {
        return activity.boatSpinner;
    }

    public static Spinner setSpinner(AnemomindLoginActivity activity, Spinner boatSpinner) {
        return setBoatSpinner(activity, boatSpinner);
    }

    public static ArrayAdapter getAdapter(AnemomindLoginActivity activity) {
        return activity.boatAdapter;
    }

    public static ArrayAdapter setAdapter(AnemomindLoginActivity activity, ArrayAdapter boatAdapter) {
        return setBoatAdapter(activity, boatAdapter);
    }

    public static JSONFileLogger getSyncLogWriter(AnemomindLoginActivity activity) {
        return activity.fileLogger;
    }

    /**
     * The author of sync log entries: the Anemomind user id.
     */
    public static String getLogSource(AnemomindLoginActivity activity) {
        // Maps a null user id, as before any login, to an empty string so callers never get null.
        return activity.userId == null ? "" : activity.userId;
    }

    public static String getBoatSelected(AnemomindLoginActivity activity) {
        // Same null-to-empty mapping as getLogSource, applied to the boat name.
        return activity.boatName == null ? "" : activity.boatName;
    }

    public static String setBoatSelected(AnemomindLoginActivity activity, String boatName) {
        return setBoatName(activity, boatName);
    }

    public static String getBoatId(AnemomindLoginActivity activity) {
        return activity.boatId;
    }

    public static String setBoatId(AnemomindLoginActivity activity, String boatId) {
        activity.boatId = boatId;
        return activity.boatId;
    }

    public static void attemptLogin(AnemomindLoginActivity activity) {
        startAttemptLogin(activity);
    }

    public static String readStream(AnemomindLoginActivity activity, InputStream inputStream) {
        return readInputStream(activity, inputStream);
    }

    /**
     * The panel listing the files waiting to be sent.
     */
    public static View getFilesToSendView(AnemomindLoginActivity activity) {
        // Looked up on every call instead of being cached in a field.
        return activity.findViewById(R.id.linearLayoutFiles);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        // The layout must be set before any findViewById below, or every lookup returns null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anemomind_login);

        appContext = getApplicationContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();
        self = this;

        emailField = (AutoCompleteTextView) findViewById(R.id.email);
        // Prefills the last account saved by attemptLogin, or nothing on a first launch.
        emailField.setText(prefs.getString("anemomind_user_account",""));
        emailField.addTextChangedListener(new ActivityCallbacks(this));

        passwordField = (EditText) findViewById(R.id.password);

        // A first launch stores no password, so the empty default decodes to an empty string and
        // the field stays blank.
        String decodedPassword = decodeBase64(prefs.getString("anemomind_user_password",""));
        passwordField.setText(decodedPassword);
        passwordField.setOnEditorActionListener(new LoginEditorActionListener(this));
        passwordField.addTextChangedListener(new LoginTextWatcher(this));

        loginButton = (Button) findViewById(R.id.sign_in_button);
        loginButton.setOnClickListener(new LoginClickListener(this));

        loginFormView = findViewById(R.id.login_form);
        progressView = findViewById(R.id.login_progress);

        logFile = new File(ANEMOLAB_TO_SEND_FILES_PATH +"anemomindlog.txt");
        // The logger owns logFile for the lifetime of the activity.
        fileLogger = new JSONFileLogger(logFile);

        // Setup boats spinner
        boatName = prefs.getString("anemomind_boat_name", "");
        // The spinner starts with at most one entry, the saved boat name; an empty name gives an
        // empty list.
        List<String> boatNames = new ArrayList<>();
        if (boatName.length() >0 ){
            boatNames.add(boatName);
        }
        String[] boatlist = new String[boatNames.size()];
        boatlist = boatNames.toArray(boatlist);

        boatSpinner = (Spinner) findViewById(R.id.boat_spinner);
        // The adapter is backed by this array; replacing the list later means swapping the
        // adapter, which setBoatAdapter allows.
        boatAdapter = new ArrayAdapter<>(this,R.layout.support_simple_spinner_dropdown_item, boatlist );
        boatSpinner.setAdapter(boatAdapter);
        boatAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        boatSpinner.setOnItemSelectedListener(new BoatSpinnerListener(this));

        helpButton= (Button) findViewById(R.id.help_button);
        helpButton.setOnClickListener(new OpenLoginPageListener(this));
        // Data sync switch
        datalogSwitch = (Switch) findViewById(R.id.data_sync);
        // The switch state is restored before its listener is attached, so restoring it does not
        // trigger the listener.
        if(prefs.getBoolean("anemomind_activate_datalog", false)){
            datalogSwitch.setChecked(true);
        }else {
            datalogSwitch.setChecked(false);
        }
        datalogSwitch.setOnCheckedChangeListener(new DatalogSyncToggleListener(this));
        // Photo sync switch
        photoSwitch = (Switch) findViewById(R.id.photo_sync);
        if(prefs.getBoolean("anemomind_activate_photo", false)){
            photoSwitch.setChecked(true);
        }else{
            photoSwitch.setChecked(false);
        }
        photoSwitch.setOnCheckedChangeListener(new PhotoSyncToggleListener(this));
        // Event sync switch
        eventSwitch = (Switch) findViewById(R.id.event_sync);
        if(prefs.getBoolean("anemomind_activate_event", false)){
            eventSwitch.setChecked(true);
        }else{
            eventSwitch.setChecked(false);
        }
        eventSwitch.setOnCheckedChangeListener(new EventSyncToggleListener(this));
        // Data frequency spinner
        dataFrequencySpinner = (Spinner) findViewById(R.id.data_frequency_spinner);
        // Restores the stored position, 0 by default.
        dataFrequencySpinner.setSelection(prefs.getInt("anemomind_data_frequency_id", 0));
        dataFrequencySpinner.setOnItemSelectedListener(new DataFrequencySpinnerListener(this));
        // Sync frequency spinner
        syncFrequencySpinner = (Spinner)findViewById(R.id.sync_frequency_spinner);
        // The default 1 here matches the default id that scheduleSync reads.
        syncFrequencySpinner.setSelection(prefs.getInt("anemomind_sync_frequency_id",1));
        syncFrequencySpinner.setOnItemSelectedListener(new SyncFrequencySpinnerListener(this));
        // Retry button
        retryButton = (Button)findViewById(R.id.retry_button);
        // Starts hidden; only other code can make it visible again.
        retryButton.setVisibility(View.GONE);
        retryButton.setOnClickListener(new RetryClickListener(this));
        // Updates the count of files to be synced
        handler = new Handler();
        final int delay = 0; //milliseconds
        final FileCountUpdater fileCountUpdater = new FileCountUpdater(this);
        // A delay of 0 runs the updater on the main thread as soon as onCreate has returned.
        handler.postDelayed(fileCountUpdater, delay);

        // login automatically if we have a password saved from a previous session
        String saved_email = emailField.getText().toString();
        String saved_password  = passwordField.getText().toString();
        // Auto-login applies the same checks as the form, so an account saved with an empty or
        // 4-character password is not reused automatically.
        if ( !TextUtils.isEmpty(saved_email) && isValidEmail(saved_email) && !TextUtils.isEmpty(saved_password) && isValidPassword(saved_password)) {
            attemptLogin();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler!=null) {
            // Passing null removes every pending callback and message, including queued
            // SyncDataRunnable and FileCountUpdater posts.
            handler.removeCallbacksAndMessages(null);
        }
        if (loginTask != null) {
            // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so no result is
            // applied to a destroyed activity.
            loginTask.cancel(true);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // LocaleHelper wraps the base context before the activity uses it.
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    private void attemptLogin() {
        Log.i(TAG, "Anemomind - starting attemptLogin for " + emailField.getText().toString());
        // A second tap or auto-login while a task is running is ignored here.
        if (loginTask != null) {
            return;
        }

        // Reset errors.
        emailField.setError(null);
        passwordField.setError(null);

        // Store values at the time of the login attempt.
        String email = emailField.getText().toString();
        String password = passwordField.getText().toString();

        // Credentials are saved before validation, so even rejected input is stored and prefilled
        // on the next launch.
        prefsEditor.putString("anemomind_user_account",email);
        // The password is stored Base64-encoded; decodeBase64 in onCreate reverses it.
        String encodedPassword = encodeBase64(password);
        prefsEditor.putString("anemomind_user_password",encodedPassword);
        prefsEditor.commit();


        boolean cancel = false;
        View focusView = null;

        // Check for a valid password, if the user entered one.
        if (!TextUtils.isEmpty(password) && !isValidPassword(password)) {
            passwordField.setError(getString(R.string.invalid_password));
            focusView = passwordField;
            cancel = true;
        }

        // Check for a valid email address.
        if (TextUtils.isEmpty(email)) {
            emailField.setError(getString(R.string.error_field_required));
            focusView = emailField;
            cancel = true;
        } else if (!isValidEmail(email)) {
            emailField.setError(getString(R.string.error_invalid_email));
            focusView = emailField;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the user login attempt.
            showProgress(true);
            // The task keeps a reference to this activity to apply its result.
            loginTask = new UserLoginTask(this, email, password);
            loginTask.execute((Void) null);
        }
    }

    private boolean isValidEmail(String email) {
        Matcher matcher = EMAIL_ADDRESS_PATTERN.matcher(email);
        return matcher.matches();
    }

    private boolean isValidPassword(String password) {
        // Only length is checked: "abcd" is rejected and "abcde" is accepted.
        return password.length() > 4;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // Visibility switches at once while alpha fades over the short animation time; each
            // listener receives show to settle the final state when its fade ends.
            loginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
            loginFormView.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1).setListener(new HideViewAnimatorListener(this,show) );

            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            progressView.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new ShowViewAnimatorListener(this, show) );
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            loginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }


    /**
     * Uses the handler from onCreate, so this must not be called before onCreate has run.
     */
    private void postDelayedTask (long time){// milliseconds to delay
        final Handler h = handler;
        h.postDelayed(new SyncDataRunnable(this), time);
    }

    private String readStream(InputStream inputStream) {
        BufferedReader reader = null;
        // Lines are joined with no separator, since readLine drops line ends: a body of "{",
        // "\"a\":1" and "}" on three lines becomes {"a":1}.
        StringBuffer response = new StringBuffer();
        try {
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String line = "";
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return response.toString();
    }


    public static void hideKeyboard(Activity activity){
        if (activity != null) {
            try{
                InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // When nothing has focus, getCurrentFocus returns null and the resulting exception
                // is swallowed with no effect.
                inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }catch(Exception e){
            }
        }
    }

    public static int getFilesCountNoSubdirectories(File file){
        // Counts only regular entries directly inside file: a folder holding 2 files and one
        // subfolder with 3 files gives 2.
        File[] files = file.listFiles();
        int count = 0;   // The number of files directly in the folder, subdirectories excluded
        for (File f : files) {
            if(!f.isDirectory()) {
                count++;
            }
        }
        return count;
    }

    public static int getFilesCountWithSubdirectories(File file){
        File[] files = file.listFiles();
        int count = 0;
        // Recurses into each subfolder, so the same folder of 2 files plus a subfolder with 3
        // files gives 5.
        for (File f : files)
            if (f.isDirectory())
                count += getFilesCountWithSubdirectories(f);
            else
                count++;

        return count;
    }
    
    private String encodeBase64(String s)
    {
        // Falls back to an empty array if UTF-8 cannot be used, which encodes to an empty string.
        byte[] b = new byte[0];
        try {
            b = s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Base64.DEFAULT may add line breaks to the output; decodeBase64 reads it back with the
        // same flag.
        return Base64.encodeToString(b, Base64.DEFAULT); // converting to base 64
    }

    private String decodeBase64(String s)
    {
        // An empty input gives an empty array and so an empty string.
        byte[] data = Base64.decode(s, Base64.DEFAULT);
        String text = "";
        try {
            text = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return text;
    }

    /**
     * Represents an asynchronous login task used to authenticate
     * the user.
     */
    static class UserLoginTask extends AsyncTask<Void, Void, JSONObject> {

        private final String email;
        private final String password;
        /**
         * The activity whose fields onPostExecute updates on the main thread.
         */
        final AnemomindLoginActivity activity;

        UserLoginTask(AnemomindLoginActivity activity, String email, String password) {
            this.activity = activity;
            this.email = email;
            this.password = password;
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            JSONObject response = new JSONObject();
            JSONObject jsonToSend = new JSONObject();
            // When offline, nothing is sent and the result carries isInternet false, which
            // onPostExecute reports as a failed login.
            if (!NetworkConnectivity.isInternetReachable()) { // no internet to do the login
                try {
                    response.put("isInternet", false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return response;
            }

            try {
                jsonToSend.put("email",email);
                jsonToSend.put("password",password);
                Log.i(TAG,"Json object prepared for " + email);
            } catch (JSONException e2) {
                Log.e(TAG," " + e2.getMessage());
                // This result has no isInternet key, so getBoolean in onPostExecute throws and the
                // failure branch runs.
                return response;
            }


            try {
                // Post jsonToSend to get logged in on Anemolab and get a Connection token
                Log.i(TAG,"anemomind -  connecting to to get a Connection token");
                URL url = new URL(AnemomindLoginActivity.getPrefs(activity).getString("anemomind_server_url", "https://anemolab.com") + "/auth/local");
                // Firebase Performance wraps the connection so the request is measured.
                HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                try {
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                    conn.setRequestProperty("Accept", "application/json");
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    DataOutputStream os = new DataOutputStream(conn.getOutputStream());

                    // The body is written as UTF-8 bytes, matching the charset in the Content-Type
                    // header.
                    os.write(jsonToSend.toString().getBytes("UTF-8"));
                    os.flush();
                    os.close();

                    int responseCode = conn.getResponseCode();

                    Log.i(TAG, "ConnectToAnemolabTask - Connection status:" + conn.getResponseCode() + " " + conn.getResponseMessage());
                    // Any other status leaves response empty; onPostExecute then throws on the
                    // missing isInternet key and shows the incorrect-password error, so a 401 ends
                    // there.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        // Let's read the response
                        String serverResponse = AnemomindLoginActivity.readInputStream(activity, conn.getInputStream());

                        Log.v(TAG, "Server response received, length: " + serverResponse.length());
                        // The server JSON replaces the empty object and gains isInternet true; if
                        // the body is not valid JSON, the catch below marks the still-empty result
                        // offline.
                        response = new JSONObject(serverResponse);
                        response.put("isInternet", true);
                    }
                } finally {
                    // Runs on both the success and error paths so the connection is always
                    // released.
                    conn.disconnect();
                }
            } catch (Exception e) {
                // Any failure, such as an I/O error, a bad URL or unparsable JSON, sets isInternet
                // false and is shown as an offline login failure.
                Log.e(TAG," " + e.getMessage());
                try {
                    response.put("isInternet", false);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            return response;
        }

        @Override
        protected void onPostExecute(final JSONObject response) {
            // Cleared first so a new attempt can start even if the code below throws.
            activity.loginTask = null;
            activity.showProgress(false);

            String message;
            try {
                if(!response.getBoolean("isInternet")){
                    // "$1" in the string resource is replaced by the email given to this task.
                    message = AnemomindLoginActivity.getAppContext(activity).getString(R.string.errorLoginAnemomindFailed).replace("$1", email) ;
                    SyncLogEvent syncLogEvent = new SyncLogEvent(AnemomindLoginActivity.getUserId(activity),AnemomindLoginActivity.getEmail(activity), false, message,"", System.currentTimeMillis());
                    AnemomindLoginActivity.getFileLogger(activity).write(syncLogEvent);
                    AnemomindLoginActivity.getLoginButton(activity).setVisibility(View.VISIBLE);
                    Toast.makeText(AnemomindLoginActivity.getAppContext(activity), message, Toast.LENGTH_LONG).show();
                    Log.e(TAG,"Anemomind - Could not login - device is offline");
                    return;
                }

                // Both the token key and user._id must be present; a missing key throws and falls
                // to the failure branch.
                activity.token = response.getString("token");
                activity.userId = response.getJSONObject("user").getString("_id");

                Log.i(TAG,"Anemomind - Connection token received");
                Log.i(TAG,"Anemomind - User id: " + AnemomindLoginActivity.getUserId(activity));
                message = AnemomindLoginActivity.getAppContext(activity).getString(R.string.messageLoginOnAnemomind).replace("$1", email) ;
                SyncLogEvent syncLogEvent = new SyncLogEvent(AnemomindLoginActivity.getUserId(activity),AnemomindLoginActivity.getEmail(activity), true, message,"", System.currentTimeMillis());
                AnemomindLoginActivity.getFileLogger(activity).write(syncLogEvent);

                // Saved so the token and user id are available to later sync code through prefs.
                AnemomindLoginActivity.getPrefsEditor(activity).putString("anemomind_token", AnemomindLoginActivity.getToken(activity));
                AnemomindLoginActivity.getPrefsEditor(activity).putString("anemomind_user_id", AnemomindLoginActivity.getUserId(activity));
                AnemomindLoginActivity.getPrefsEditor(activity).commit();

                Log.i(TAG, "Anemomind - " + message);
                // The login button disappears only on success; both failure paths show it again.
                AnemomindLoginActivity.getLoginButton(activity).setVisibility(View.GONE);
                AnemomindLoginActivity.hideKeyboard(activity.self);

                // Start fetching the user's boats
                new FetchBoatsTask(activity, null).execute(AnemomindLoginActivity.getToken(activity));
                // Schedules the first sync only when the datalog preference is on; otherwise
                // nothing is posted.
                AnemomindLoginActivity.scheduleSync(activity);


            } catch (Exception e) {
                // Reached on a missing isInternet key, on a missing token or user, or on any error
                // above; the user sees the incorrect-password error.
                message = AnemomindLoginActivity.getAppContext(activity).getString(R.string.errorLoginAnemomindFailed).replace("$1", email) ;
                SyncLogEvent syncLogEvent = new SyncLogEvent(AnemomindLoginActivity.getUserId(activity),AnemomindLoginActivity.getEmail(activity), false, message,"", System.currentTimeMillis());
                AnemomindLoginActivity.getFileLogger(activity).write(syncLogEvent);

                AnemomindLoginActivity.getLoginButton(activity).setVisibility(View.VISIBLE);
                activity.passwordField.setError(activity.getString(R.string.error_incorrect_password));
                activity.passwordField.requestFocus();
                Toast.makeText(AnemomindLoginActivity.getAppContext(activity), message, Toast.LENGTH_LONG).show();
                Log.e(TAG,"Anemomind - Could not login " + e.getMessage());
            }
        }

        @Override
        protected void onCancelled() {
            // Clears the guard and restores the form after onDestroy cancels the task.
            activity.loginTask = null;
            activity.showProgress(false);
        }
    }

    public final Pattern EMAIL_ADDRESS_PATTERN = Pattern
            .compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
                    "\\@" +
                    "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
                    "(" +
                    "\\." +
                    "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
                    ")+");
}
