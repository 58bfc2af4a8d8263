package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.valtarel.anemomind.AnemomindLoginActivity;
import com.valtarel.paid.SailGribApp;

public class OpenLoginPageListener implements View.OnClickListener {
	final AnemomindLoginActivity activity;

	public OpenLoginPageListener(AnemomindLoginActivity activity) {

		this.activity = activity;
	}

	@Override
	public void onClick(View v) {

		Context mContext = SailGribApp.getAppContext();
		final String url = "http://anemolab.com/login";
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// The app context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is needed to start the
		// browser from it.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// try Chrome first
		i.setPackage("com.android.chrome");
		// Any failure, including no app able to open the link, is only logged and the click then
		// does nothing.
		try {
			try {
				mContext.startActivity(i);
				// if Chrome is not installed, open with default browser
			} catch (ActivityNotFoundException ex) {
				// Chrome browser presumably not installed so allow user to choose instead
				i.setPackage(null);
				mContext.startActivity(i);
			}
		} catch (Exception e3) {
			Log.e(AnemomindLoginActivity.getLogTag(), " " + e3.getMessage());
		}
	}

}
