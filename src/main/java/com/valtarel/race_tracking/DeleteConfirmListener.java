/*
 * Deletes the boat once confirmed, logs it, shows a toast with its name and closes the editor.
 */
package com.valtarel.race_tracking;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.valtarel.paid.R;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final DeleteBoatClickListener parent;

    DeleteConfirmListener(DeleteBoatClickListener parent) {this.parent = parent;}
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The row is chosen by the race id and the id in race the screen opened with, so an edited
        // but unsaved id box has no effect.
        parent.activity.db.deleteBoat(parent.activity.raceId, parent.activity.boatIdInRace);
        Log.d(EditRaceBoatActivity.getLogTag(), "Deleted boat " + parent.activity.raceBoat.getName() + " in race " + parent.activity.db.getRaceName(parent.activity.raceId));
        Toast.makeText(parent.activity, parent.activity.getString(R.string.message_deleted_boat)
                .replace("$1", parent.activity.raceBoat.getName()), Toast.LENGTH_SHORT).show();
        parent.activity.finish();
    }
}
