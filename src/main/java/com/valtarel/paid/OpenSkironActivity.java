/*
 * Shows a web page in a JavaScript-enabled WebView, loading the URL from the intent's "url" extra.
 * Page events, Chrome events and downloads go to three client objects, each given this activity.
 * They reach its private state (context, preferences, progress bar, file name, download URL,
 * loaded flag) through static accessors that take the activity. The setters return the value they
 * store.
 */
package com.valtarel.paid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.ProgressBar;

import org.apache.log4j.Logger;

import unnamed.GribDownloadListener;
import unnamed.NotFoundChromeClient;
import unnamed.ToastWebViewClient;

public class OpenSkironActivity extends com.valtarel.paid.BaseActivity {
    private static final String TAG = OpenSkironActivity.class.getSimpleName();
    private Logger logger = Logger.getLogger(OpenSkironActivity.class);
    private Context context;
    private WebView webView;
    private SharedPreferences prefs;
    private String url;
    final String homeUrl = "http://www.openskiron.org/en";
    final String downloadPath = "download";
    /**
     * Timeouts in milliseconds: 10 seconds to connect and 120 seconds to read.
     */
    final int connectTimeout = 10 * 1000;
    final int readTimeout = 120 * 1000;
    private ProgressBar progressBar;
    private String downloadUrl;
    private String fileName;
    private Boolean loaded = false;
    /**
     * Holds this activity so getActivity can hand it out.
     */
    private Activity self = this;

    // Accessors used by the web view clients and the download listener
    public static Context getContext(OpenSkironActivity activity) {
        return activity.context;

    }

    /**
     * Setters assign the field and return the assigned value, so a call can be used as an
     * expression.
     */
    public static ProgressBar setProgressBar(OpenSkironActivity activity, ProgressBar progressBar) {
        return activity.progressBar = progressBar;
    }

    public static String getTag(){
        return TAG;
    }

    public static String setFileName(OpenSkironActivity activity, String fileName) {
        return activity.fileName = fileName;

    }

    public static String getUrl(OpenSkironActivity activity) {
        return activity.url;
    }

    public static String setDownloadUrl(OpenSkironActivity activity, String downloadUrl) {
        return activity.downloadUrl = downloadUrl;

    }

    public static Activity getActivity(OpenSkironActivity activity) {
        return activity.self;

    }

    public static ProgressBar getProgressBar(OpenSkironActivity activity) {
        return activity.progressBar;

    }

    public static String getFileName(OpenSkironActivity activity) {
        return activity.fileName;

    }

    public static SharedPreferences getPrefs(OpenSkironActivity activity) {
        return activity.prefs;

    }

    public static String getDownloadUrl(OpenSkironActivity activity) {
        return activity.downloadUrl;

    }

    public static Boolean getLoaded(OpenSkironActivity activity) {
        return activity.loaded;

    }

    public static Logger getLogger(OpenSkironActivity activity) {
        return activity.logger;

    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_openskiron);
        setTitle(getString(R.string.menu_gps_continuous_openskiron));
        // The stored context and preferences come from the application context, not from this
        // activity.
        context = SailGribApp.getAppContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Bundle extras = getIntent().getExtras();
        // Without extras, url stays null when it is passed to loadUrl.
        if (extras != null) {
            url = extras.getString("url");
        }
        webView = (WebView) findViewById(R.id.SailingWebPage);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
        webView.setWebViewClient(new ToastWebViewClient(this));
        webView.setWebChromeClient(new NotFoundChromeClient(this));
        webView.setDownloadListener(new GribDownloadListener(this));

    }

    /**
     * onStart and onStop only forward to the superclass.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
