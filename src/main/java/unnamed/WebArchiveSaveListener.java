/*
 * Saves the help WebView's current page as a web archive at the activity's help file path, first
 * making sure the help folder under external storage exists.
 */
package unnamed;

import android.os.Environment;
import android.view.View;

import com.valtarel.paid.ShowHelpWebViewActivity;

import java.io.File;

public class WebArchiveSaveListener implements View.OnClickListener {

    final ShowHelpWebViewActivity activity;

    public WebArchiveSaveListener(ShowHelpWebViewActivity activity) {
        super();
        this.activity = activity;
    }

    public void onClick(View v) {

        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/sailgrib/help");

        boolean success = true;

        // mkdirs returning false means the folder could not be created and nothing is saved; an
        // existing folder goes straight to the save.
        if (!file.exists()) {
            success = file.mkdirs();
        }

        if (success) {
            ShowHelpWebViewActivity.getWebView(activity).saveWebArchive(ShowHelpWebViewActivity.getHelpFilePath(activity));
        }

    }
}
