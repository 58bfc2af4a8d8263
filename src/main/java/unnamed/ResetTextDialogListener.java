/*
 * Writes a fixed number back into the maximum file size preference when the dialog's positive
 * button is pressed; for example, a value of 9999 makes the field text "9999".
 */
package unnamed;

import android.content.DialogInterface;

import com.valtarel.paid.SetGribParametersActivity;

public class ResetTextDialogListener implements DialogInterface.OnClickListener
{
    final SetGribParametersActivity activity;
    final Integer value;

    public ResetTextDialogListener(final SetGribParametersActivity activity, final Integer value)
    {
        this.activity = activity;
        // value must be non-null because it is unboxed in onClick.
        this.value = value;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which)
    {
        // Acts only for the positive button (-1). Other buttons leave the field as it is.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            SetGribParametersActivity.getMaxFilesizePreference(this.activity).setText(Integer.toString(this.value.intValue()));
        }
    }
}
