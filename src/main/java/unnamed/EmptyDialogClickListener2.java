package unnamed;

import android.content.DialogInterface;

import com.valtarel.paid.MainActivity;

//<OnClickListener> implements
//      the onClick() callback method that gets fired when the user selects an item from the dialog
public class EmptyDialogClickListener2
implements DialogInterface.OnClickListener {

    final MainActivity activity;

    //constructor
    public EmptyDialogClickListener2(final MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Does nothing, so choosing this dialog item or button only closes the dialog.
     */
    public void onClick (DialogInterface dialogInterface,
                         int i) {
    }
}
