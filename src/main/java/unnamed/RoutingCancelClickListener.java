/*
 * Handles a dialog button by closing the routing chooser with RESULT_CANCELED. The saved file
 * selection is left as it was.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.valtarel.paid.RoutingChooserActivity;

public class RoutingCancelClickListener
        implements DialogInterface.OnClickListener
{
    public RoutingCancelClickListener(RoutingChooserActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // The result intent carries no extras, so the caller gets only the cancel code.
        Intent resultIntent = new Intent();
        this.activity.setResult(Activity.RESULT_CANCELED, resultIntent);
        this.activity.finish();
    }

    final RoutingChooserActivity activity;
}
