package unnamed;

import android.content.DialogInterface;

/**
 * Same as NoOpClickListener: the click only lets the dialog close itself.
 */
public final class DismissClickListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// do nothing - it will close on its own
	}

}
