package unnamed;

import android.content.DialogInterface;

/**
 * Positive button of the "page not found" dialog: the user stays on the page; the dialog closes
 * itself.
 */
class PageNotFoundConfirmListener implements DialogInterface.OnClickListener {
    final ShowFacebookPageChromeClient client;

    PageNotFoundConfirmListener(ShowFacebookPageChromeClient client) {
        this.client = client;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // No Op
    }
}
