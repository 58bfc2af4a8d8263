/*
 * Shows the online help page in a JavaScript-enabled WebView with custom view and chrome clients.
 * A save button and an open button are wired to listener objects built with this activity. The
 * static accessors expose the context, the WebView and the fixed .mht help file path, each null
 * until onCreate assigns it.
 */
package com.valtarel.paid;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import unnamed.WebArchiveSaveListener;
import unnamed.WebViewLoadListener;
import unnamed.HelpWebChromeClient;
import unnamed.HelpWebViewClient;

public class ShowHelpWebViewActivity extends BaseActivity{
	private Context context;

	private WebView webView;

    private String helpFilePath;
	
	public static Context getContext(ShowHelpWebViewActivity showHelpWebViewActivity) {
		return showHelpWebViewActivity.context;
	}

	public static String getHelpFilePath(ShowHelpWebViewActivity showHelpWebViewActivity) {
		return showHelpWebViewActivity.helpFilePath;
	}

	public static WebView getWebView(ShowHelpWebViewActivity showHelpWebViewActivity) {
		return showHelpWebViewActivity.webView;
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_help_webview);
		Context appContext = SailGribApp.getAppContext();
		context = this;
        webView = (WebView) findViewById(R.id.webView_show_help);
        WebSettings webviewSettings = webView.getSettings();
        // JavaScript is enabled before the first load, so scripts on the help page run from the
        // start.
        webviewSettings.setJavaScriptEnabled(true);
 
        String url = appContext.getString(R.string.help_url);
        webView.loadUrl(url);
        
        // The clients are attached after loadUrl has started, both built with this activity and a
        // null second argument.
        WebViewClient  client = new HelpWebViewClient (this, null);
        webView.setWebViewClient(client);

        WebChromeClient  chromeClient = new HelpWebChromeClient (this, null);

        webView.setWebChromeClient( chromeClient );
        
        // Fixed path under external storage, set before the buttons are wired so it is ready when
        // either is clicked.
        helpFilePath=Environment.getExternalStorageDirectory().getAbsolutePath()+"/sailgrib/help/sailgrb_wr.mht";
        
        Button archiveSave = (Button) findViewById(R.id.archive_save_btn);
        OnClickListener listener = new WebArchiveSaveListener(this);
        archiveSave.setOnClickListener(listener);
    	
        Button archiveRead = (Button) findViewById(R.id.open_help_webview_btn);
        listener = new WebViewLoadListener(this);
        archiveRead.setOnClickListener(listener);
    }

}
