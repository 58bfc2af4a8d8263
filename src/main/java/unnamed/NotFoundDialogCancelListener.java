/*
 * Finishes the activity held by the parent chrome client when its dialog button is clicked; the
 * button index is ignored.
 */
package unnamed;

import android.content.DialogInterface;

class NotFoundDialogCancelListener implements DialogInterface.OnClickListener {
    final NotFoundChromeClient parent;

    NotFoundDialogCancelListener(NotFoundChromeClient parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        parent.activity.finish();
    }
}
