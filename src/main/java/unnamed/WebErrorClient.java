/*
 * WebView client that keeps link navigation inside the same WebView and reports load errors as a
 * short toast.
 */
package unnamed;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.valtarel.paid.MeteoConsultActivity;

public class WebErrorClient extends WebViewClient
{
    final MeteoConsultActivity activity;

    public WebErrorClient(MeteoConsultActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loading the URL here and returning true keeps each link inside this WebView instead of
        // handing it to another app.
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Only the description is shown; errorCode and failingUrl are not used.
        CharSequence text = description;
        int duration = Toast.LENGTH_SHORT;
        Toast toast = Toast.makeText(MeteoConsultActivity.getContext(activity), text, duration);
        toast.show();
    }
}
