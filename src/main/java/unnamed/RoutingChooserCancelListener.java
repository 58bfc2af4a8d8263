package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.valtarel.paid.RoutingChooserActivity;

public class RoutingChooserCancelListener implements View.OnClickListener
{
    final RoutingChooserActivity routingActivity;

    public RoutingChooserCancelListener(final RoutingChooserActivity routingChooserActivity)
    {
        this.routingActivity = routingChooserActivity;
    }

    @Override
    public void onClick(final View v) {
        // Cancel, don't return any data.
        final Intent resultIntent = new Intent();
        // The result code is RESULT_CANCELED (0) and the intent carries no extras.
        this.routingActivity.setResult(Activity.RESULT_CANCELED, resultIntent);
        this.routingActivity.finish();
    }
}
