/*
 * Positive-button handler for the delete-beacons dialog; it calls deleteAll on a beacon database
 * helper, with no further prompt.
 */
package unnamed;

import android.content.DialogInterface;

import com.valtarel.beacon.DB_Beacons;

class DeleteBeaconsListener implements DialogInterface.OnClickListener {
    final ConfirmDeleteBeaconsClick owner;

    DeleteBeaconsListener(ConfirmDeleteBeaconsClick click){
        owner = click;
    }

    public void onClick(DialogInterface dialog, int id){
        // A new helper is created on each click rather than kept in a field.
        DB_Beacons myDB_Beacons = new DB_Beacons();
        myDB_Beacons.deleteAll();
    }
}
