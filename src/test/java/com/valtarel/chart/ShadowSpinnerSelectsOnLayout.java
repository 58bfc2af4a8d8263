package com.valtarel.chart;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's spinner calls its selection listener inside setSelection; a device calls it after
 * the next layout (and never for "no selection"), which the shop screens rely on: they select
 * a region in onCreate before their lists exist. This shadow leaves the callback to the layout, as
 * on a device. Test support only.
 */
@Implements(AbsSpinner.class)
public class ShadowSpinnerSelectsOnLayout extends ShadowAbsSpinner {

	@RealObject
	private AbsSpinner realSpinner;

	@ForType(AbsSpinner.class)
	interface AbsSpinnerReflector {
		@Direct
		void setSelection(int position);
	}

	@Implementation
	@Override
	protected void setSelection(int position) {
		reflector(AbsSpinnerReflector.class, realSpinner).setSelection(position);
	}
}
