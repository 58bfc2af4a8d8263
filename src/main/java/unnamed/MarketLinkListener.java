package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

public final class MarketLinkListener implements View.OnClickListener {
    final SharedPreferences.Editor editor;
    final Context context;
    final String packageName;
    final Dialog dialog;


    public MarketLinkListener(SharedPreferences.Editor editor, Context context, String packageName, Dialog dialog) {
        this.editor = editor;
        this.context = context;
        this.packageName = packageName;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (editor != null) {
            // Sets dontshowagain before opening the store; with a null editor nothing is saved.
            editor.putBoolean("dontshowagain", true);
            editor.commit();
        }

        // The market: scheme opens the store listing for packageName, then the dialog is closed.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                .parse("market://details?id=" + packageName)));
        dialog.dismiss();
    }
}
