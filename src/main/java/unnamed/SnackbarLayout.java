/*
 * Frame layout for a snackbar that applies an elevation from its styled attributes, consumes
 * clicks in its area, and forwards layout, attach and detach events to two optional callbacks. The
 * attach callback's onTap is called on attach and onLongTap on detach.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.RestrictTo;
import android.support.design.R;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class SnackbarLayout extends FrameLayout {
    // callback for adjusting snackbar layout
    private LayoutCallback layoutCallback;
    // callback for attach and detach events
    private ViewActionListener attachCallback;

    protected SnackbarLayout(Context context) {
        this(context, null);
    }

    protected SnackbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The elevation is applied only when the attribute is present; the TypedArray is recycled
        // afterward because it is a pooled object.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SnackbarLayout);
        if (a.hasValue(R.styleable.SnackbarLayout_elevation)) {
            ViewCompat.setElevation(this, a.getDimensionPixelSize(
                    R.styleable.SnackbarLayout_elevation, 0));
        }
        a.recycle();

        // allow to click in snackbar layout area
        setClickable(true);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Super runs first so the callback sees children already positioned; the callback receives
        // this view's own bounds.
        super.onLayout(changed, l, t, r, b);
        if (layoutCallback != null) {
            layoutCallback.onLayoutChild(this, l, t, r, b);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (attachCallback != null) {
            attachCallback.onTap(this);
        }
        // Asks for window insets to be dispatched again now that the view is attached.
        ViewCompat.requestApplyInsets(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (attachCallback != null) {
            attachCallback.onLongTap(this);
        }
    }


    /**
     * Passing null turns the callback off, since its only call site checks for null.
     */
    public void setLayoutCallback(LayoutCallback layoutCallback) {
        this.layoutCallback = layoutCallback;
    }

    public void setAttachCallback(ViewActionListener attachCallback) {
        this.attachCallback = attachCallback;
    }

}
