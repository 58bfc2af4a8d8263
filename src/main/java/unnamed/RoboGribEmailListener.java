/*
 * Handles a dialog button by sending a request mail to a fixed address along one of three routes
 * picked from preferences. Without "xgate" or "axcess_point" set, it opens the system chooser with
 * an ACTION_SEND intent carrying subject and body. Otherwise it builds a Mail and starts
 * RoboGribXgateSendTask or RoboGribAxcessSendTask, which send the body as both subject and text.
 * The fields are package-visible because the tasks read body back from this listener.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.valtarel.paid.GribRequest;
import com.valtarel.paid.Mail;
import com.valtarel.paid.R;

public final class RoboGribEmailListener implements DialogInterface.OnClickListener
{
	final SharedPreferences preferences;
	final String subject;
	final String body;
	
	
	public RoboGribEmailListener(SharedPreferences preferences, String subject, String body)
	{
		this.preferences = preferences;
		this.subject = subject;
		this.body = body;
	}

	
	public void onClick(DialogInterface dialog, int which)
	{
		Boolean xgate = this.preferences.getBoolean("xgate", false);
		Boolean axcessPoint = this.preferences.getBoolean("axcess_point", false);
		// The flags come from getBoolean, so they are never null; xgate is tested first, so it
		// wins when both are set.
		if( xgate != true && axcessPoint != true) {
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("plain/text");
			intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"robogrib@globalmarinenet.com"});
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, this.subject);
			intent.putExtra(android.content.Intent.EXTRA_TEXT, this.body);
			
			GribRequest.getActivity().startActivity(Intent.createChooser(intent, "email ..."));
			}
		else if(xgate == true) {
			String recipientAddress = preferences.getString("xgate_email_address","");
			if( ! recipientAddress.equals("") ) {
				// Each click needs a new Mail and a new task, because an AsyncTask instance can be
				// executed only once.
				Mail mail = new Mail("usr", "pwd", "127.0.0.1", "8025");
				new RoboGribXgateSendTask(this, mail, recipientAddress).execute();
				} 
			else { 
				Toast toast = Toast.makeText(GribRequest.getContext(), GribRequest.getResources().getString(R.string.error_send_email_from_xgate_x), Toast.LENGTH_LONG);
				toast.show();
				}
			} 
		else if(axcessPoint == true) {
			String recipientAddress = preferences.getString("axcess_point_email_address","");
			if( ! recipientAddress.equals("") ) {
				Mail mail = new Mail("usr", "pwd", "127.0.0.1", "9025");
				new RoboGribAxcessSendTask(this, mail, recipientAddress).execute();
				} 
			else { 
				Toast toast = Toast.makeText(GribRequest.getContext(), GribRequest.getResources().getString(R.string.error_send_email_from_axcess_point_x), Toast.LENGTH_LONG);
				toast.show();
				}
			}
		}
	}
