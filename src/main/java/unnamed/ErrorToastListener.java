/*
 * On any dialog button it shows the ok_send_email string as a long toast, using the context that
 * GribRequest exposes statically; the button index is ignored.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.Toast;

import com.valtarel.paid.GribRequest;
import com.valtarel.paid.R;

/**
 * Shows a toast when the dialog button is clicked.
 */
public final class ErrorToastListener implements DialogInterface.OnClickListener
{

    public ErrorToastListener()
    {
    }

    public void onClick(DialogInterface dialog, int which)
    {
        Toast toast = Toast.makeText(GribRequest.getContext(), GribRequest.getContext().getString(R.string.ok_send_email), Toast.LENGTH_LONG);
        toast.show();
    }
}
