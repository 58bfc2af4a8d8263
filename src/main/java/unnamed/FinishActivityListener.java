/*
 * Dialog button handler that finishes the activity held by the page-not-found chrome client,
 * whichever button was pressed.
 */
package unnamed;

import android.content.DialogInterface;

class FinishActivityListener
  implements DialogInterface.OnClickListener
{
  final ShowFacebookPageChromeClient client;

  FinishActivityListener(ShowFacebookPageChromeClient client)
  {
    this.client = client;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    this.client.activity.finish();
  }
}
