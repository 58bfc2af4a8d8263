/*
 * Click handler that starts the user guide download by passing its activity to that activity's
 * static triggerDownload method.
 */
package unnamed;

import android.view.View;

import com.valtarel.paid.ShowHelpUserGuideActivity;

public class ShowHelpUserGuideClickListener implements View.OnClickListener {

    final ShowHelpUserGuideActivity activity;

    public ShowHelpUserGuideClickListener(ShowHelpUserGuideActivity activity) {
        super();
        this.activity = activity;
    }

    public void onClick(View v) {
        ShowHelpUserGuideActivity.triggerDownload(activity);
    }
}
