/*
 * Dialog button handler that asks ChangeLog to mark the change log as read, whatever button index
 * it receives.
 */
package unnamed;

import android.content.DialogInterface;

import com.valtarel.paid.ChangeLog;

public class ChangeLogDismissListener implements DialogInterface.OnClickListener {
    final ChangeLog changeLog;

    public ChangeLogDismissListener(ChangeLog changeLog) {
        this.changeLog = changeLog;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        ChangeLog.markAsRead(changeLog);
    }
}
