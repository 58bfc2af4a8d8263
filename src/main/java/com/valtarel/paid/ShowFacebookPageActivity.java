/*
 * Shows a Facebook page inside a WebView. Two client classes built with this activity handle its
 * page navigation and its browser chrome, and the window title comes from a string resource.
 */
package com.valtarel.paid;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import unnamed.ShowFacebookPageChromeClient;
import unnamed.FacebookWebViewClient;

public class ShowFacebookPageActivity extends BaseActivity{
	private WebView webView;
	final String facebookUrl="http://www.facebook.com/examplepage";
	private Context context;
	private Activity activity=this;

	/**
	 * Static accessor for the given instance's context field, which stays null until onCreate
	 * assigns it.
	 */
	public static Context getContext(ShowFacebookPageActivity showFacebookPageActivity) {
		return showFacebookPageActivity.context;
	}

	public static Activity getActivity(ShowFacebookPageActivity showFacebookPageActivity) {
		return showFacebookPageActivity.activity;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_facebook_page);
		context = this;

		webView = (WebView) findViewById(R.id.webView_show_facebook_page);	
		String url = facebookUrl;
		webView.loadUrl(url);
		webView.setWebViewClient(new FacebookWebViewClient(this, null));
		webView.setWebChromeClient(new ShowFacebookPageChromeClient(this, null));

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

		String sailgrib_free_paid_text=settings.getString("sailgrib_free_paid", "0");

		// Integer.parseInt throws NumberFormatException if the stored string is not a whole
		// number, so a bad stored value ends onCreate here.
		int  sailgrib_free_paid=Integer.parseInt(sailgrib_free_paid_text);

		setTitle(getString(R.string.app_version_paid));

		// This load runs after both clients are attached, so unlike the first load it goes through
		// their callbacks.
		webView.loadUrl(facebookUrl);
	}
}
