/*
 * Click handler that closes the dialog passed in at construction when the bound view is tapped,
 * leaving the splash activity itself open.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import com.valtarel.paid.SplashActivity;

public class DismissDialogListener2 implements View.OnClickListener {

    final SplashActivity activity;
    final Dialog dialog;

    public DismissDialogListener2(SplashActivity activity, Dialog dialog) {
        super();
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();

    }
}
