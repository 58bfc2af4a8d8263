package unnamed;

import android.view.View;
import android.widget.Toast;

import com.valtarel.paid.MainActivity;
import com.valtarel.paid.R;

/**
 * User tapped the MOB button: a MOB point needs a long press.
 */
public class MobHintClickListener implements View.OnClickListener {

    final MainActivity activity;

    public MobHintClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override public void onClick(View view) {
        Toast.makeText(activity, activity.getString(R.string.mob_long_press_hint), Toast.LENGTH_SHORT).show();
    }
}
