/*
 * Does nothing on click, for dialog buttons whose only effect should be closing the dialog.
 */
package unnamed;

import android.content.DialogInterface;

public final class EmptyDialogClickListener implements DialogInterface.OnClickListener
{

	public EmptyDialogClickListener()
	{
	}

	public void onClick(DialogInterface dialog, int which)
	{
	}
}
