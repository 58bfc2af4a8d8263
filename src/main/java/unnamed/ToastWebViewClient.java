/*
 * Keeps link navigation inside the given WebView and shows load errors as short toasts.
 */
package unnamed;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.valtarel.paid.OpenSkironActivity;

public class ToastWebViewClient extends WebViewClient {
    final OpenSkironActivity activity;

    public ToastWebViewClient(OpenSkironActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The link is loaded in this same view, and returning true tells the WebView the URL has
        // been handled.
        view.loadUrl(url);
        return true;
    }

    /**
     * The error description from the WebView is shown as the toast text.
     */
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Toast.makeText(OpenSkironActivity.getContext(activity), description, Toast.LENGTH_SHORT).show();
    }
}
