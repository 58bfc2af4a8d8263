package unnamed;

import android.view.View;

import com.valtarel.paid.ChangeLog;
import com.valtarel.paid.ShowHelpTopLevelActivity;

/**
 * "Latest features" button of the help menu: shows the full change log.
 */
public class TopLevelButtonListenerFive implements View.OnClickListener {

    final ShowHelpTopLevelActivity activity;

    public TopLevelButtonListenerFive(ShowHelpTopLevelActivity activity) {
        super();
        this.activity = activity;
    }

    public void onClick(View v) {
        new ChangeLog(activity).getFullLogDialog().show();
    }
}
