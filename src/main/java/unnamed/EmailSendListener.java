/*
 * Handles a dialog button by sending a prepared email along one of three routes chosen from
 * preferences. With neither "xgate" nor "axcess_point" set, the system chooser opens an
 * ACTION_SEND intent. With "xgate" set, an XgateSendTask sends through Mail; with only
 * "axcess_point" set, an AxcessPointSendTask does. Both tasks read recipient, subject and body
 * from this listener's package-visible fields.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.valtarel.paid.GribRequest;
import com.valtarel.paid.Mail;
import com.valtarel.paid.R;

public final class EmailSendListener implements DialogInterface.OnClickListener
{
	final SharedPreferences preferences;
	final String recipient;
	final String subject;
	final String body;
	
	
	public EmailSendListener(SharedPreferences preferences, String recipient, String subject, String body)
	{
		this.preferences = preferences;
		this.recipient = recipient;
		this.subject = subject;
		this.body = body;
	}

	
	public void onClick(DialogInterface dialog, int which)
	{
		Boolean xgate = this.preferences.getBoolean("xgate", false);
		Boolean axcessPoint = this.preferences.getBoolean("axcess_point", false);
		// The flags come from getBoolean, so they are never null; xgate is tested before
		// axcessPoint, so only the xgate route runs when both are true.
		if(xgate != true && axcessPoint != true) { 
			
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("plain/text");
			intent.putExtra(Intent.EXTRA_EMAIL, new String[] { this.recipient });
			intent.putExtra(Intent.EXTRA_SUBJECT, this.subject);
			intent.putExtra(Intent.EXTRA_TEXT, this.body);
			GribRequest.getActivity().startActivity(Intent.createChooser(intent, "email ..."));
		} 
		else if(xgate == true) {
			// The configured address goes to the task as its sender, not its recipient; an empty
			// or absent value stops the send and shows an error toast instead.
			String recipientAddress = preferences.getString("xgate_email_address","");
			if(!recipientAddress.equals("")) {
				Mail mail = new Mail("usr", "pwd", "127.0.0.1", "8025");
				new XgateSendTask(this, mail, recipientAddress).execute(new Void[0]);
			} else { 
				Toast toast = Toast.makeText(GribRequest.getContext(), GribRequest.getResources().getString(R.string.error_send_email_from_xgate_x), Toast.LENGTH_LONG);
				toast.show();
			}
		} else if(axcessPoint == true) {
			String recipientAddress = preferences.getString("axcess_point_email_address","");
			if(!recipientAddress.equals("")) {
				Mail mail = new Mail("usr", "pwd", "127.0.0.1", "9025");
				new AxcessPointSendTask(this, mail, recipientAddress).execute(new Void[0]);
			} else { 
				Toast toast = Toast.makeText(GribRequest.getContext(), GribRequest.getResources().getString(R.string.error_send_email_from_axcess_point_x), Toast.LENGTH_LONG);
				toast.show();
			}
		}
	}
}
