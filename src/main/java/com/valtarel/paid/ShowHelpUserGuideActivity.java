/*
 * Help screen that shows the user guide page in a WebView, titles itself from the stored plan
 * preferences, and binds a download button whose listener is built with this activity. A download
 * goes through triggerDownload to downloadGuide. That method sets context to the application
 * context, checks connectivity, and either runs UserGuideDownloadTask with this activity or shows
 * a no-internet toast. MD5_Hash is a static helper that formats a string's MD5 digest as hex.
 */
package com.valtarel.paid;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.log4j.Logger;

import unnamed.ShowHelpUserGuideClickListener;
import unnamed.UserGuideDownloadTask;

public class ShowHelpUserGuideActivity extends BaseActivity {
	
	public Context context;
	
	final String helpBaseUrl="http://files.example/help/";
	final int connectTimeout=10000;
	
	final int readTimeout=120000;

	final String downloadDirName="download";
	
	/**
	 * One logger shared by all instances and returned by getLogger.
	 */
	private static Logger log = Logger.getLogger(ShowHelpUserGuideActivity.class);
	public static Logger getLogger(){
		return log;
	}
	
	public int counter;
	public ProgressBar progressBar;
	
	/**
	 * Static entry point that lets code holding an instance start the private download flow.
	 */
	public static void triggerDownload(ShowHelpUserGuideActivity showHelpUserGuideActivity) {
		showHelpUserGuideActivity.downloadGuide();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_help_user_guide);
		WebView userGuideHelpWebView = (WebView) findViewById(R.id.webView_show_facebook_page);
		String userGuideHelpUrl = getString(R.string.user_guide_help_url);
		userGuideHelpWebView.loadUrl(userGuideHelpUrl);

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

		String sailgrib_free_paid_text=settings.getString("sailgrib_free_paid", "0");
		
		int  sailgrib_free_paid=Integer.parseInt(sailgrib_free_paid_text);
		boolean is_premium = settings.getBoolean("isPremium", false);
		setTitle(getString(R.string.app_version_paid));

		if(sailgrib_free_paid==0 && is_premium==true){
			setTitle(getString(R.string.pro_app_version));
		}
		
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		bindDownloadButton();
		
		
		
		

	}

	
	
	
	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	public void onStop() {
		super.onStop();

	}


	private void bindDownloadButton() {
		OnClickListener clickListener = new ShowHelpUserGuideClickListener(this);
		Button downloadGuide =  (Button) findViewById(R.id.downloadGuide);
		downloadGuide.setOnClickListener(clickListener);
		registerForContextMenu(downloadGuide);		
	}
	

	
	private void downloadGuide() {
		// isOnline reads this field, so it must be set before the check; calling isOnline before
		// any download has run finds context null.
		context = SailGribApp.getAppContext();
		
		
		if(isOnline()){
			new UserGuideDownloadTask(this).execute();
		}else {
			
		    	  String message = context.getString(R.string.no_internet);
		    	  Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		          }
	}



	public boolean isOnline() {
		ConnectivityManager cm =
		        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo netInfo = cm.getActiveNetworkInfo();
		    // getActiveNetworkInfo returns null when there is no active network, and a network
		    // that is still connecting counts as online here.
		    return netInfo != null && netInfo.isConnectedOrConnecting();
	}
	
	/**
	 * Returns the MD5 digest as 32 lowercase hex digits, leading zeros kept.
	 */
	public static String MD5_Hash(String s) {
        MessageDigest m = null;

        try {
                m = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
                Log.e("com.sailgrib.SailGrib_GribRequestGet", "NoSuchAlgorithmException: "+e.getMessage(), e);
                log.error("SailGrib_GribRequestGet MD5_Hash NoSuchAlgorithmException: "+e.getMessage());

        }
        // getBytes uses the platform default charset, so the digest of non-ASCII text depends on
        // that charset.
        m.update(s.getBytes());

        // Signum 1 keeps the digest positive, and %032x restores the leading zeros BigInteger
        // drops: a digest starting with byte 0x0a has 31 digits unpadded and is padded to 32
        // starting "0a".
        String temp = String.format("%032x", new BigInteger(1, m.digest()));
        return temp;

	}

}
