/*
 * Dialog button listener whose onClick performs no action; it only keeps the activity it was built
 * with.
 */
package unnamed;

import android.content.DialogInterface;

import com.valtarel.nmea.AISTargetListActivity;

public class NoOpDialogListener implements DialogInterface.OnClickListener {
	final AISTargetListActivity activity;
	public NoOpDialogListener(AISTargetListActivity activity) {
		this.activity = activity;		
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {		
	}
}
