package com.valtarel.paid;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import unnamed.GreatCircleLoginClickListener;
import unnamed.OpenLinkClickListener;

/**
 * This class handles the login view: the user enters his email and password
 * and can open the offers link.
 */

public class GreatCircle_LoginActivity extends BaseActivity {
	private static final String TAG = "GreatCircle_LoginActivity";
	final String siteUrl = "https://www.squid-sailing.com?idaff=YOUR_AFFILIATE_ID";
	final String userName = "YOUR_USERNAME";
	final String password = "YOUR_PASSWORD"; 

	public static String getSiteUrl(GreatCircle_LoginActivity activity) {
		return activity.siteUrl;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Must come before the findViewById calls, which return null until the layout is set.
		this.setContentView(R.layout.greatcircle_login_view);

		// get a reference to the widgets inside the layout
		TextView offersText = (TextView) findViewById(R.id.offers);
		EditText txtEmailBox = (EditText) findViewById(R.id.gribfetcher_login__edit_text_email);
		EditText txtPasswordBox = (EditText) findViewById(R.id.gribfetcher_login_edit_text_password);

		Button loginBtn = (Button) findViewById(R.id.greatCircle_login_button);		     
		// The listener gets the fields themselves, not their text, so it reads what is typed at
		// the time of the click.
		loginBtn.setOnClickListener(new GreatCircleLoginClickListener(this, txtEmailBox, txtPasswordBox));
		// Tapping the offers text opens the link through this activity.
		offersText.setOnClickListener(new OpenLinkClickListener(this));
	}
}
