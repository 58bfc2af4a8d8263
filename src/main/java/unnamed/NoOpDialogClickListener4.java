/*
 * Dialog click handler with an empty onClick, so a click runs no code of its own. It keeps the
 * MainActivity it was given.
 */
package unnamed;

import android.content.DialogInterface;

import com.valtarel.paid.MainActivity;

public class NoOpDialogClickListener4 implements DialogInterface.OnClickListener {
    final MainActivity activity;

    public NoOpDialogClickListener4(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
