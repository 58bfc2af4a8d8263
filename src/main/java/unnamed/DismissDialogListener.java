/*
 * Closes the dialog on any button it is attached to. AlarmToggleListener uses it for the neutral
 * button of its notice.
 */
package unnamed;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener
{
    final AlarmToggleListener owner;
    DismissDialogListener(AlarmToggleListener listener) {
        owner = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
