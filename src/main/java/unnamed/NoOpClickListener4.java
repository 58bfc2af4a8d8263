/*
 * Dialog click handler whose onClick ignores the button and does nothing.
 */
package unnamed;

import android.content.DialogInterface;

public final class NoOpClickListener4 implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

}
