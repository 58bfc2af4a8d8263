/*
 * Keeps link navigation inside the help activity's WebView and reports load errors as short toasts
 * built from the context the activity exposes.
 */
package unnamed;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.valtarel.paid.ShowHelpWebViewActivity;

public class HelpWebViewClient extends WebViewClient {

    final ShowHelpWebViewActivity activity;

    private HelpWebViewClient(ShowHelpWebViewActivity activity) {
        this.activity = activity;
    }

    // The second parameter only marks the accessor constructor
    public HelpWebViewClient(ShowHelpWebViewActivity activity, WebArchiveSaveListener marker) {
        this(activity);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // Loading the URL in the same view and returning true keeps the link from being handed to
        // an external browser, so help pages stay in this screen.
        view.loadUrl(url);

        return true;
    }


    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The WebView's error description is shown unchanged, using the context returned by the
        // activity's static getContext.
        Toast.makeText(ShowHelpWebViewActivity.getContext(activity), description, Toast.LENGTH_SHORT).show();
    }


}
