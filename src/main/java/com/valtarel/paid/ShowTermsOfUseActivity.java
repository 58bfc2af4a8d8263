/*
 * Displays the terms-of-use text from its layout and gives that TextView a
 * ScrollingMovementMethod, so the view itself scrolls through text longer than its height.
 */
package com.valtarel.paid;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import org.apache.log4j.Logger;

public class ShowTermsOfUseActivity extends BaseActivity {
	private Logger logger = Logger.getLogger(ShowTermsOfUseActivity.class);

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView (R.layout.activity_show_terms_of_use);
		
		((TextView) findViewById(R.id.show_terms_of_use_text)).setMovementMethod(new ScrollingMovementMethod());

	}

}
