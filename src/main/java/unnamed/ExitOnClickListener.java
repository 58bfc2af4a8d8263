/*
 * Negative-button handler for the dialog shown by ReceivedTitleChromeClient; a click finishes the
 * activity held by that client.
 */
package unnamed;

import android.content.DialogInterface;

class ExitOnClickListener implements DialogInterface.OnClickListener {
    final ReceivedTitleChromeClient parent;

    ExitOnClickListener(ReceivedTitleChromeClient parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        parent.activity.finish();
    }
}
