/*
 * Click handler that calls showHelp on the top-level help activity it was built with when its view
 * is clicked.
 */
package unnamed;

import android.view.View;

import com.valtarel.paid.ShowHelpTopLevelActivity;

public class ShowHelpTopLevelOkListener implements View.OnClickListener {

    final ShowHelpTopLevelActivity activity;


    public ShowHelpTopLevelOkListener(ShowHelpTopLevelActivity activity) {
        super();
        this.activity = activity;
    }

    public void onClick(View arg0) {
        activity.showHelp();
    }
}
