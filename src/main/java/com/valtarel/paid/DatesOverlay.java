/*
 * LinearLayout subclass whose dispatchDraw override only calls the superclass, so children draw as
 * in a plain LinearLayout.
 */
package com.valtarel.paid;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.LinearLayout;

public class DatesOverlay extends LinearLayout {

	public DatesOverlay(Context context) {
		super(context);
	}
	
	@Override
	protected void dispatchDraw (Canvas canvas){
		super.dispatchDraw(canvas);
	}

	
}
