package unnamed;

import android.content.DialogInterface;

/**
 * Positive button of the 404 dialog ("choose a smaller coverage"): only closes the dialog, so the
 * user stays on the halted page and picks another (smaller) area.
 */
class NotFoundPositiveListener implements DialogInterface.OnClickListener {
    final NotFoundChromeClient parent;

    NotFoundPositiveListener(NotFoundChromeClient parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
