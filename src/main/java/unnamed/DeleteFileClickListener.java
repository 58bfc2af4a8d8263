/*
 * Click handler in the zone editor that asks for confirmation before deleting the file being
 * edited, with activity.zoneFileName placed between two string resources in the message. Yes hands
 * over to DeleteFileConfirmListener, and no only closes the dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

import com.valtarel.paid.R;
import com.valtarel.slow_zone.SlowZoneEditActivity;

public class DeleteFileClickListener implements View.OnClickListener {

	final SlowZoneEditActivity activity;
	
	public DeleteFileClickListener(SlowZoneEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		new AlertDialog.Builder(activity.context)
		.setTitle(activity.getString(R.string.delete_zone))
		.setMessage(activity.getString(R.string.delete_the_current_file) + activity.zoneFileName + activity.getString(R.string.ask_are_you_sure))
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setPositiveButton(android.R.string.yes, new DeleteFileConfirmListener(this))
		.setNegativeButton(android.R.string.no, null)
		.show();

	}
}
