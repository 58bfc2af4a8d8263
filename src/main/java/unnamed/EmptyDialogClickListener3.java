/*
 * Neutral-button handler that does nothing; an AlertDialog dismisses itself after a button click,
 * so pressing the button just closes the dialog.
 */
package unnamed;

import android.content.DialogInterface;

class EmptyDialogClickListener3 implements DialogInterface.OnClickListener {
    final DownloadDisableClickListener owner;

    EmptyDialogClickListener3(DownloadDisableClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {

    }
}
