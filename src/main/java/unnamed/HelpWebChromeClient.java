/*
 * Chrome client for the help WebView that halts loading when a page title reports a 404.
 */
package unnamed;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.valtarel.paid.ShowHelpWebViewActivity;

public class HelpWebChromeClient extends WebChromeClient {

    final ShowHelpWebViewActivity activity;

    private HelpWebChromeClient(ShowHelpWebViewActivity activity) {
        super();
        this.activity = activity;
    }

    // The second parameter only marks the accessor constructor
    public HelpWebChromeClient(ShowHelpWebViewActivity activity, WebArchiveSaveListener marker) {
        this(activity);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // The base handler runs first, and only then is the title checked.
        super.onReceivedTitle(view, title);

        // Any title that contains 404 anywhere, such as "Error 404", stops the load; any other
        // title lets loading continue.
        if (title.contains("404")){
            view.stopLoading();
        }

    }

}
