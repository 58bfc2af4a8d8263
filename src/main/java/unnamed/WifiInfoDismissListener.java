/*
 * Positive-button listener whose onClick is empty; AlertDialog closes the dialog itself after the
 * click.
 */
package unnamed;

import android.content.DialogInterface;

class WifiInfoDismissListener implements DialogInterface.OnClickListener {
    final WifiInfoClickListener owner;

    WifiInfoDismissListener(WifiInfoClickListener listener) {
        owner = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
