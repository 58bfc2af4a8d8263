/*
 * Click handler that finishes the top-level help activity it holds, closing that screen when the
 * bound view is tapped.
 */
package unnamed;

import android.view.View;

import com.valtarel.paid.ShowHelpTopLevelActivity;

public class ShowHelpTopLevelCloseListener implements View.OnClickListener {

    final ShowHelpTopLevelActivity activity;

    public ShowHelpTopLevelCloseListener(ShowHelpTopLevelActivity activity) {
        super();
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.finish();
    }
}
