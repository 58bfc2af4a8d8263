package com.valtarel.paid;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Toast as an app that targets SDK 29 (as this one does, manifest) sees it: a text toast from
 * makeText has a view, a layout holding a TextView with id android.R.id.message. Robolectric's
 * shadow gives it none, which would stop the route toasts (WaypointAddListener) that centre their
 * text through getView().
 */
@Implements(Toast.class)
public class ShadowToastTarget29 extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, int resId, int duration) {
        return makeText(context, context.getResources().getString(resId), duration);
    }

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        LinearLayout layout = new LinearLayout(context);
        TextView message = new TextView(context);
        message.setId(android.R.id.message);
        message.setText(text);
        layout.addView(message);
        toast.setView(layout);
        return toast;
    }
}
