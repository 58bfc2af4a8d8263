/*
 * Click handler for the login screen. When both fields are filled, it saves the email and password
 * to the default preferences, starts an account check with the stored values and closes the
 * activity. Otherwise it shows a Toast and leaves the screen open.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.valtarel.paid.GreatCircle_LoginActivity;
import com.valtarel.paid.GreatCircle_Update_User_Acount;
import com.valtarel.paid.R;
import com.valtarel.paid.SailGribApp;

public class GreatCircleLoginClickListener implements View.OnClickListener {
		final GreatCircle_LoginActivity activity;
		final EditText emailField;
		final EditText passwordField;
		public GreatCircleLoginClickListener(GreatCircle_LoginActivity activity, EditText emailField, EditText passwordField){
			this.activity = activity;
			this.emailField = emailField;
			this.passwordField = passwordField;
		}
		public void onClick(View v) {
			Context context = SailGribApp.getAppContext();
			// get prefs
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			// Both fields must be non-empty, and text made only of spaces still counts as filled.
			if(this.emailField.getText().toString().length() > 0 && this.passwordField.getText().toString().length() > 0){ 
				// save the acount info 
				SharedPreferences.Editor editor = settings.edit(); 
				 editor.putString("great_circle_email", this.emailField.getText().toString()); 
				 editor.putString("great_circle_password", this.passwordField.getText().toString()); 
				 // commit writes synchronously, so the values read back for the check are the ones
				 // just saved.
				 editor.commit(); 
				 // check the validity of the account
					new GreatCircle_Update_User_Acount(context, "YOUR_USERNAME", "YOUR_PASSWORD", settings.getString("great_circle_email", ""), settings.getString("great_circle_password", ""), "yes", "gc_user_account.xml");
					// The activity finishes right after the check is created, without waiting for
					// its result.
					this.activity.finish();
			}else{
				 Toast.makeText(context, this.activity.getString(R.string.great_circle_email_or_password_empty), Toast.LENGTH_LONG).show();	
			}
		}
		
	}
