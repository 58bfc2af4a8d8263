/*
 * Keeps link navigation inside the Facebook page activity's WebView and reports load errors as
 * short toasts built from the context the activity exposes.
 */
package unnamed;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.valtarel.paid.ShowFacebookPageActivity;

public class FacebookWebViewClient extends WebViewClient {

    final ShowFacebookPageActivity activity;

    private FacebookWebViewClient(ShowFacebookPageActivity activity) {
        this.activity = activity;
    }

    // The second parameter only marks the accessor constructor used by the activity
    public FacebookWebViewClient(ShowFacebookPageActivity activity, FacebookPageAccessMarker marker) {
        this(activity);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // Loading the URL in the same view and returning true keeps the link from being handed to
        // an external browser.
        view.loadUrl(url);

        return true;
    }


    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The WebView's error description is shown unchanged, using the context returned by the
        // activity's static getContext.
        Toast.makeText(ShowFacebookPageActivity.getContext(activity), description, Toast.LENGTH_SHORT).show();
    }


}
