/*
 * Click handler that calls showHelp on the top-level help activity given at construction whenever
 * the bound view is clicked.
 */
package unnamed;

import android.view.View;

import com.valtarel.paid.ShowHelpTopLevelActivity;

public class ShowHelpTopLevelClickListener implements View.OnClickListener {

    final ShowHelpTopLevelActivity activity;

    public ShowHelpTopLevelClickListener(ShowHelpTopLevelActivity activity) {

        super();
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.showHelp();
    }
}
