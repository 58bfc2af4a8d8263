package unnamed;

import android.app.AlertDialog;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.valtarel.paid.OpenSkironActivity;
import com.valtarel.paid.R;

/**
 * Watches page titles and replaces a not-found page with a dialog offering choices.
 */
public class NotFoundChromeClient extends WebChromeClient {
    final OpenSkironActivity activity;

    public NotFoundChromeClient(OpenSkironActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);


        // This is a substring test, so any title containing "404" triggers it.
        if (title.contains("404")) {
            // Stops the page so the dialog is shown over a halted load.
            view.stopLoading();


            // Both buttons get this client, so they can reach the activity through its field.
            new AlertDialog.Builder(OpenSkironActivity.getActivity(activity))
                    .setTitle(activity.getString(R.string.grib_404_title))
                    .setMessage(activity.getString(R.string.grib_404_text))
                    // Specifying a listener allows you to take an action before dismissing the dialog.
                    // The dialog is automatically dismissed when a dialog button is clicked.
                    .setPositiveButton(activity.getString(R.string.grib_small_coverage_zoom), new NotFoundPositiveListener(this))
                    .setNegativeButton(activity.getString(R.string.cancel_button_title), new NotFoundDialogCancelListener(this))
                    .show();
        }
    }
}
