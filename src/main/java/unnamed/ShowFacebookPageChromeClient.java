/*
 * Web chrome client for the page activity that watches each received page title. When a title
 * contains "404", it stops loading and offers a retry or a close in a dialog. The close button
 * finishes the activity through FinishActivityListener, and the retry goes to
 * PageNotFoundConfirmListener.
 */
package unnamed;

import android.app.AlertDialog;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.valtarel.paid.R;
import com.valtarel.paid.ShowFacebookPageActivity;

public class ShowFacebookPageChromeClient extends WebChromeClient
{
  final ShowFacebookPageActivity activity;

  /**
   * Private; the activity creates the client through the public marker constructor below.
   */
  private ShowFacebookPageChromeClient(ShowFacebookPageActivity activity)
  {
    this.activity = activity;
  }

  // The second parameter only marks the accessor constructor used by the activity
  public ShowFacebookPageChromeClient(ShowFacebookPageActivity activity, FacebookPageAccessMarker marker)
  {
    this(activity);
  }

  @Override
  public void onReceivedTitle(WebView view, String title)
  {
    super.onReceivedTitle(view, title);
    // Any title without "404" is left alone after the default handling.
    if (!title.contains("404"))
      return;
    view.stopLoading();
    // The dialog is built on the context returned by the activity's static getActivity. Its
    // strings come from the activity's resources.
    AlertDialog.Builder builder = new AlertDialog.Builder(ShowFacebookPageActivity.getActivity(this.activity)).setTitle(this.activity.getString(R.string.facebook_page_not_found_title)).setMessage(this.activity.getString(R.string.facebook_page_not_found_message)).setPositiveButton(this.activity.getString(R.string.facebook_page_not_found_retry), new PageNotFoundConfirmListener(this));
    FinishActivityListener finishActivityListener = new FinishActivityListener(this);
    builder.setNegativeButton(this.activity.getString(R.string.facebook_page_not_found_close), finishActivityListener);
    builder.show();
  }
}
