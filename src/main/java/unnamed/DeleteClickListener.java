/*
 * Click handler that asks, in an alert dialog, before removing the checked files from the chooser.
 * Yes continues through DeleteConfirmListener, which is given this listener so it can reach the
 * activity.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

import com.valtarel.paid.R;
import com.valtarel.slow_zone.SlowZoneChooserActivity;

public class DeleteClickListener implements View.OnClickListener {

	final SlowZoneChooserActivity activity;
	
	public DeleteClickListener(SlowZoneChooserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		new AlertDialog.Builder(this.activity.context)
		.setTitle(activity.getString(R.string.delete_zones))
		.setMessage(activity.getString(R.string.delete_selected_files))
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setPositiveButton(android.R.string.yes, new DeleteConfirmListener(this))
		.setNegativeButton(android.R.string.no, null)
		.show();

	}

}
