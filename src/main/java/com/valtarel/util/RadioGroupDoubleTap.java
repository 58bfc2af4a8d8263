/*
 * Radio group that sends every touch event to a GestureDetector built with a
 * RadioGroupDoubleTapListener for this group, and returns the detector's result without calling
 * the superclass handler.
 */
package com.valtarel.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RadioGroup;

import unnamed.RadioGroupDoubleTapListener;

public class RadioGroupDoubleTap extends RadioGroup
{
	GestureDetector gestureDetector;

	public RadioGroupDoubleTap(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new RadioGroupDoubleTapListener(this, null));
	}

	@Override
	public boolean onTouchEvent(MotionEvent e)
	{
		return gestureDetector.onTouchEvent(e);
	}
}
