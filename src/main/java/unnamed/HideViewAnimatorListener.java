/*
 * When an animation ends, sets the login form to GONE if built with gone true and to VISIBLE
 * otherwise; the start callback stays the adapter's no-op.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.valtarel.anemomind.AnemomindLoginActivity;

public class HideViewAnimatorListener extends AnimatorListenerAdapter {
	private final AnemomindLoginActivity activity;
	final boolean gone;

	public HideViewAnimatorListener(AnemomindLoginActivity activity, boolean gone) {

		this.activity = activity;
		this.gone = gone;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		AnemomindLoginActivity.getLoginFormView(activity).setVisibility(gone ? View.GONE : View.VISIBLE);
}
}
