package com.valtarel.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RadioButton;

import unnamed.RadioButtonDoubleTapListener;

/**
 * Radio button that passes its touch events to a gesture detector to catch double taps.
 */
public class RadioButtonDoubleTap extends RadioButton
{
	GestureDetector gestureDetector;

	public RadioButtonDoubleTap(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new RadioButtonDoubleTapListener(this, null));
	}

	/**
	 * Every touch goes only to the gesture detector and super is never called, so RadioButton's
	 * own touch handling is bypassed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent e)
	{
		return gestureDetector.onTouchEvent(e);
	}
}
