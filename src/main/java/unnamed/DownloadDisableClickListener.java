package unnamed;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import com.brinotor.android.nms.BrinotorMobileServices;
import com.valtarel.paid.MainActivity;
import com.valtarel.paid.R;

/**
 * Turns off Brinotor chart downloading: disables the area selector, saves the flag as false and
 * hides the download button. It then shows an information dialog whose single button only closes
 * it.
 */
public class DownloadDisableClickListener implements View.OnClickListener {
    final MainActivity activity;

    public DownloadDisableClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        BrinotorMobileServices.disableDownloadAreaSelectorAndConfirm(true);
        MainActivity.getEditor(this.activity).putBoolean("download_brinotor_charts_enabled", false);
        MainActivity.getEditor(this.activity).commit();
        Button mDownloadButton = (Button) this.activity.findViewById(R.id.brinotor_download_button);
        mDownloadButton.setVisibility(View.GONE);
        new AlertDialog.Builder(this.activity)
                .setTitle(this.activity.getString(R.string.download_disabled_title))
                .setMessage(this.activity.getString(R.string.download_disabled_message))
                .setNeutralButton(activity.getString(R.string.download_disabled_ok),
                        new EmptyDialogClickListener3(this))
                .show();
    }
}
