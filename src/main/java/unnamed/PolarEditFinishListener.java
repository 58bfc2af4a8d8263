/*
 * Dialog click handler that finishes its polar editing activity whichever button was pressed,
 * because the which argument is ignored.
 */
package unnamed;

import android.content.DialogInterface;

import com.valtarel.paid.PolarEditActivity;

public class PolarEditFinishListener implements DialogInterface.OnClickListener {
	final PolarEditActivity activity;

	public PolarEditFinishListener(PolarEditActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
