/*
 * Dialog button listener that does nothing, so the button only closes the dialog.
 */
package unnamed;

import android.content.DialogInterface;

public final class NoOpClickListener2 implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int id) {

    }
}
