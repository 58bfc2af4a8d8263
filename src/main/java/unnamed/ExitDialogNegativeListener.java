package unnamed;

import android.content.DialogInterface;

/**
 * Exit while navigating, refused: the app stays as it is.
 */
public class ExitDialogNegativeListener implements DialogInterface.OnClickListener {
    final ExitClickListener owner;

    public ExitDialogNegativeListener(ExitClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
