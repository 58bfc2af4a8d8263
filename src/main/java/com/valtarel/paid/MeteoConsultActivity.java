/*
 * Hosts a WebView on a marine GRIB file page with JavaScript enabled. Page errors, title changes
 * and download starts are handed to three separate client objects. These clients and the download
 * task read and change this activity's state through the static accessors. That state includes the
 * pending URL and file name, which are kept between the steps of a download.
 */
package com.valtarel.paid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import org.apache.log4j.Logger;

import unnamed.DownloadStartListener;
import unnamed.ReceivedTitleChromeClient;
import unnamed.WebErrorClient;

public class MeteoConsultActivity extends BaseActivity{
    private static final String TAG = MeteoConsultActivity.class.getSimpleName();
    private Logger logger = Logger.getLogger(MeteoConsultActivity.class);

    WebView webView;

    final String gribPageUrl="http://marine.meteoconsult.fr/carte/meteo-marine/fichiers_grib.php";
    final String downloadKeyword="download";
    final int shortTimeout=10000;
    final int longTimeout=120000;

	private boolean downloading = false;
    private Activity activity=this;
    private Context context;
    private SharedPreferences preferences;
    private String pendingUrl;
    private String pendingFileName;

    /**
     * Static accessors take the instance explicitly and expose its private fields to the web
     * clients and the download task.
     */
    public static String getTag() {
        return TAG;
    }

    public static Activity getActivity(MeteoConsultActivity a) {
        return a.activity;
    }

    public static Context getContext(MeteoConsultActivity a) {
        return a.context;
    }

    public static SharedPreferences getPreferences(MeteoConsultActivity a) {
        return a.preferences;
    }

    public static boolean isDownloading(MeteoConsultActivity a) {
        return a.downloading;
    }

    public static String getPendingUrl(MeteoConsultActivity a) {
        return a.pendingUrl;
    }

    /**
     * The setter returns the value it stored, so a caller can assign and use it in one expression.
     */
    public static String setPendingUrl(MeteoConsultActivity a, String url) {
        a.pendingUrl = url;
        return url;
    }

    public static String getPendingFileName(MeteoConsultActivity a) {
        return a.pendingFileName;
    }

    /**
     * Works like setPendingUrl: the file name is stored on the given instance and returned
     * unchanged.
     */
    public static String setPendingFileName(MeteoConsultActivity a, String fileName) {
        a.pendingFileName = fileName;
        return fileName;
    }

    /**
     * The lint warning about enabling JavaScript is suppressed because the page needs scripts to
     * offer its downloads.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_meteo_consult);
        this.setTitle(getString(R.string.meteoconsult_downloader_new_title_mc));

        // The application context is used rather than the activity, so the preferences are the
        // same default app-wide store that other classes read.
        context = SailGribApp.getAppContext();
        //get shared preferences
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

		webView = (WebView) findViewById(R.id.meteoconsult_web);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("http://marine.meteoconsult.fr/carte/meteo-marine/fichiers_grib.php");
        webView.setWebViewClient(new WebErrorClient(this));
        webView.setWebChromeClient(new ReceivedTitleChromeClient(this));
        // Without a download listener, links that start a file download would do nothing in the
        // WebView.
        webView.setDownloadListener(new DownloadStartListener(this));

    }


    @Override
    protected void onStart(){
        super.onStart();
    }

    @Override
	public void onStop(){
		super.onStop();
	}
}
