/*
 * When an animation ends, shows the login activity's progress view if built with visible true and
 * sets it to GONE otherwise; the start callback stays the adapter's no-op.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.valtarel.anemomind.AnemomindLoginActivity;

public class ShowViewAnimatorListener extends AnimatorListenerAdapter {
	private final AnemomindLoginActivity activity;
	final boolean visible;

	public ShowViewAnimatorListener(AnemomindLoginActivity activity, boolean visible) {

		this.activity = activity;
		this.visible = visible;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		AnemomindLoginActivity.getProgressView(activity).setVisibility(visible ? View.VISIBLE : View.GONE);
}
}
