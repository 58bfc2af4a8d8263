/*
 * Each click opens the login activity's site URL through an ACTION_VIEW intent started from that
 * activity.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.valtarel.paid.GreatCircle_LoginActivity;

/**
 * Opens the offers page (the activity's siteUrl) in the browser.
 */
public class OpenLinkClickListener implements View.OnClickListener {
    private final GreatCircle_LoginActivity activity;

    public OpenLinkClickListener(GreatCircle_LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The system picks whichever installed app handles the parsed URI.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(GreatCircle_LoginActivity.getSiteUrl(activity)));
        activity.startActivity(intent);
    }
}
