/*
 * Dialog button handler that takes no action on click, so pressing its button has only whatever
 * effect the dialog itself applies, such as closing.
 */
package unnamed;

import android.content.DialogInterface;

import com.valtarel.util.NetworkConnectivity$CanReachSailGribServerMessageAsync;

public class DismissClickListener2 implements DialogInterface.OnClickListener {

    final NetworkConnectivity$CanReachSailGribServerMessageAsync task;

    public DismissClickListener2(NetworkConnectivity$CanReachSailGribServerMessageAsync task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
    }
}
