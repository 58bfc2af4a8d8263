/*
 * Touch listener that passes every event to a GestureDetector built around a SwipeGestureListener
 * given this instance. A NullPointerException from the detector is printed, and the touch is
 * reported as unhandled.
 */
package com.valtarel.paid;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import unnamed.SwipeGestureListener;

public class OnSwipeTouchListener implements View.OnTouchListener {
    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context ctx) {
        gestureDetector = new GestureDetector(ctx, new SwipeGestureListener(this));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean result = false;

        try {
            result = gestureDetector.onTouchEvent(event);
        } catch (NullPointerException nullPEx) {
            nullPEx.printStackTrace();
        }

        return result;
    }

    /**
     * Both swipe hooks are empty here; subclasses override them.
     */
    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }

}
