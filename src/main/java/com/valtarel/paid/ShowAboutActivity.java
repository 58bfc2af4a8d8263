/*
 * Shows the about screen: it inflates about_screen, loads an about page into its WebView, and then
 * picks the page and title according to the "sailgrib_free_paid" preference.
 */
package com.valtarel.paid;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import org.apache.log4j.Logger;

public class ShowAboutActivity extends BaseActivity{
	
	private Logger logger = Logger.getLogger(ShowAboutActivity.class);	
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_screen);

        WebView wv = (WebView) this.findViewById(R.id.about_scrollview);
        wv.loadUrl(getString(R.string.html_mobac_about));	
        
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String sailgrib_free_paid = prefs.getString("sailgrib_free_paid", "0");       	
    	
		// The preference is stored as a string that defaults to "0". A value of "0" loads the free
		// page and any other number loads the default page again, while a non-numeric value makes
		// parseInt throw NumberFormatException.
		if (Integer.parseInt(sailgrib_free_paid) == 0) {
			this.setTitle(getString(R.string.html_title_sailgrib_about_paid));
			wv.loadUrl(getString(R.string.html_mobac_about_free)); 
		}else{
			this.setTitle(getString(R.string.html_title_sailgrib_about_paid));
			wv.loadUrl(getString(R.string.html_mobac_about));	
		}
    }

	
}
