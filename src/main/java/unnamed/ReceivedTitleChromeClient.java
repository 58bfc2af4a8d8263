/*
 * Watches the page titles of the WebView. A title containing "404" stops loading and shows a
 * dialog whose positive button only closes it. Its negative button finishes the activity through
 * ExitOnClickListener.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.valtarel.paid.MeteoConsultActivity;
import com.valtarel.paid.R;

public class ReceivedTitleChromeClient extends WebChromeClient
{
    final MeteoConsultActivity activity;
    public ReceivedTitleChromeClient(MeteoConsultActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // A plain substring test: any title containing 404 anywhere, such as "Error 404", triggers
        // the dialog.
        if (title.contains("404")) {
            view.stopLoading();
            AlertDialog.Builder builder = new AlertDialog.Builder(MeteoConsultActivity.getActivity(activity));
            // The negative button gets this client, whose activity field ExitOnClickListener
            // reads.
            builder
                    .setTitle(activity.getString(R.string.mc_alert_title))
                    .setMessage(activity.getString(R.string.mc_alert_content))
                    .setPositiveButton(activity.getString(R.string.mc_alert_yes),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {}
                            })
                    .setNegativeButton(activity.getString(R.string.mc_alert_no),
                            new ExitOnClickListener(this))
                    .show();
        }
    }
}
