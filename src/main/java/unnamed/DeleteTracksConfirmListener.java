/*
 * Runs the deletion confirmed in DeleteTracksClickListener's dialog by calling
 * DB_track.deletePreviousData on a helper built from the application context. whichButton is not
 * examined, so it acts for any button it is attached to.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;

import com.valtarel.paid.DB_track;
import com.valtarel.paid.SailGribApp;

class DeleteTracksConfirmListener implements DialogInterface.OnClickListener
{
    final DeleteTracksClickListener owner;

    DeleteTracksConfirmListener(DeleteTracksClickListener owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        Context context = SailGribApp.getAppContext();
        DB_track db = new DB_track(context);
        db.deletePreviousData();
    }
}
