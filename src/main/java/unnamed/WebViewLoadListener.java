/*
 * Loads the saved help file from local storage into the help WebView and attaches the help
 * clients, so later links, titles and errors are handled inside the view.
 */
package unnamed;

import android.view.View;

import com.valtarel.paid.ShowHelpWebViewActivity;

public class WebViewLoadListener implements View.OnClickListener {

    final ShowHelpWebViewActivity activity;

    public WebViewLoadListener(ShowHelpWebViewActivity activity) {
        super();
        this.activity = activity;
    }

    public void onClick(View v) {

        ShowHelpWebViewActivity.getWebView(activity).loadUrl("file://" + ShowHelpWebViewActivity.getHelpFilePath(activity));
        ShowHelpWebViewActivity.getWebView(activity).getSettings().setJavaScriptEnabled(true);
        ShowHelpWebViewActivity.getWebView(activity).setWebViewClient(new HelpWebViewClient(activity, null));
        ShowHelpWebViewActivity.getWebView(activity).setWebChromeClient(new HelpWebChromeClient(activity, null));
    }
}
