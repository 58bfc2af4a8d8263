/*
 * Dialog button handler that holds a polar selection listener and does nothing when any button is
 * clicked.
 */
package unnamed;

import android.content.DialogInterface;

class NoOpClickListener3 implements DialogInterface.OnClickListener {
	final PolarSelectionListener selectionListener;

	NoOpClickListener3(PolarSelectionListener selectionListener){
		this.selectionListener = selectionListener;
	}

	public void onClick(DialogInterface dialog, int which) {

	}
}
