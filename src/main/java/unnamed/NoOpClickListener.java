package unnamed;

import android.content.DialogInterface;

/**
 * Lets a dialog button close the dialog with no further action.
 */
public final class NoOpClickListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// do nothing - it will close on its own
		
	}

}
