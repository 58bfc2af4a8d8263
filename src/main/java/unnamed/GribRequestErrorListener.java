/*
 * Shows the ok_send_email string as a long toast whenever any button of the dialog it is attached
 * to is clicked, whichever button that is.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.Toast;

import com.valtarel.paid.GribRequest;
import com.valtarel.paid.R;

public final class GribRequestErrorListener implements DialogInterface.OnClickListener
{

	public GribRequestErrorListener()
	{
	}

	public void onClick(DialogInterface dialog, int which)
	{
		Toast toast = Toast.makeText(GribRequest.getContext(), GribRequest.getContext().getString(R.string.ok_send_email), Toast.LENGTH_LONG);
		toast.show();
	}
}
