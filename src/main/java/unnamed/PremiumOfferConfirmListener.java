/*
 * Records the response to the premium offer by setting offer_to_subscribe_to_premium and
 * committing the caller's editor, which also writes any other edits pending in that editor.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.SharedPreferences;

public final class PremiumOfferConfirmListener implements DialogInterface.OnClickListener
{
	final SharedPreferences.Editor editor;
	
	
	public PremiumOfferConfirmListener(SharedPreferences.Editor editor)
	{
		this.editor = editor;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		this.editor.putBoolean("offer_to_subscribe_to_premium", true);
		this.editor.commit();
	}
}
