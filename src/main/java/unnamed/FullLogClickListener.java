/*
 * Dialog button handler that builds the full change log dialog from ChangeLog and shows it,
 * whichever button was pressed.
 */
package unnamed;

import android.content.DialogInterface;

import com.valtarel.paid.ChangeLog;

public class FullLogClickListener implements DialogInterface.OnClickListener {
    final ChangeLog changeLog;

    public FullLogClickListener(ChangeLog changeLog) {
        this.changeLog = changeLog;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        changeLog.getFullLogDialog().show();
    }
}
