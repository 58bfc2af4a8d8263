/*
 * Loads the FAQ URL from resources into the WebView of the Facebook page layout, and picks the
 * window title from two stored preferences.
 */
package com.valtarel.paid;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.webkit.WebView;

public class ShowHelpFAQActivity extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.show_facebook_page);
		
		final WebView facebookWebView = (WebView) findViewById(R.id.webView_show_facebook_page);
		
		facebookWebView.loadUrl(getString(R.string.faq_url));
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

		String sailgrib_free_paid_text=settings.getString("sailgrib_free_paid", "0");
		
		int  sailgrib_free_paid=Integer.parseInt(sailgrib_free_paid_text);
		boolean is_premium = settings.getBoolean("isPremium", false);


		setTitle(getString(R.string.app_version_paid));

		// Example: sailgrib_free_paid absent (read as "0") with isPremium true gives the pro
		// title, while "1", or isPremium false, keeps the paid title set just above.
		if(sailgrib_free_paid==0 && is_premium==true){
			setTitle(getString(R.string.pro_app_version));
		}
	}
	
	

}
