/*
 * A dialog button listener that takes no action when clicked.
 */
package unnamed;

import android.content.DialogInterface;

public final class NoOpDialogListener2 implements DialogInterface.OnClickListener
{
    @Override
    public void onClick(final DialogInterface dialog, final int whichButton) {
    }
}
