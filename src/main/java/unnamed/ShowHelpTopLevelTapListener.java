/*
 * Click handler that calls showHelp on the top-level help activity given at construction when its
 * view is tapped.
 */
package unnamed;

import android.view.View;

import com.valtarel.paid.ShowHelpTopLevelActivity;

public class ShowHelpTopLevelTapListener implements View.OnClickListener {

    final ShowHelpTopLevelActivity activity;

    public ShowHelpTopLevelTapListener(ShowHelpTopLevelActivity activity) {
        this.activity = activity;
    }

    public void onClick(View arg0) {
        activity.showHelp();
    }
}
