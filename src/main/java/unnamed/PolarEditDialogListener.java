/*
 * Dialog click handler tied to a polar editing activity; clicking any button runs no code and
 * leaves the activity as it is.
 */
package unnamed;

import android.content.DialogInterface;

import com.valtarel.paid.PolarEditActivity;

public class PolarEditDialogListener implements DialogInterface.OnClickListener {
	final PolarEditActivity activity;

	public PolarEditDialogListener(PolarEditActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
	}
}
