// Stand-in for QuadFlask colorpicker's ColorPickerView (com.flask.colorpicker), not served by any registry:
// a colour wheel of dots (hue around, saturation outwards, 'density' rings); touching a dot selects its colour.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerView extends View {

    public enum WHEEL_TYPE {
        FLOWER, CIRCLE
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<OnColorSelectedListener> listeners = new ArrayList<>();
    private WHEEL_TYPE wheelType = WHEEL_TYPE.FLOWER;
    private int density = 10;
    private int selectedColor = Color.WHITE;

    public ColorPickerView(Context context) {
        super(context);
    }

    public void setWheelType(WHEEL_TYPE wheelType) {
        this.wheelType = wheelType;
        invalidate();
    }

    public void setDensity(int density) {
        this.density = Math.max(2, density);
        invalidate();
    }

    public void setInitialColor(int color) {
        selectedColor = color;
        invalidate();
    }

    public void addOnColorSelectedListener(OnColorSelectedListener listener) {
        listeners.add(listener);
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        if (w == 0) w = 600;
        setMeasuredDimension(w, w);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        float step = radius / (density + 0.5f);
        for (int ring = 0; ring <= density; ring++) {
            int dots = ring == 0 ? 1 : ring * 6;
            for (int k = 0; k < dots; k++) {
                double angle = 2 * Math.PI * k / dots;
                float x = (float) (cx + ring * step * Math.cos(angle));
                float y = (float) (cy + ring * step * Math.sin(angle));
                paint.setColor(colorAt(ring, angle));
                float size = wheelType == WHEEL_TYPE.FLOWER ? step * (0.3f + 0.2f * ring / density) : step * 0.45f;
                canvas.drawCircle(x, y, size, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_DOWN && event.getAction() != MotionEvent.ACTION_MOVE) {
            return super.onTouchEvent(event);
        }
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        float step = radius / (density + 0.5f);
        double dx = event.getX() - cx, dy = event.getY() - cy;
        int ring = (int) Math.min(density, Math.round(Math.hypot(dx, dy) / step));
        double angle = Math.atan2(dy, dx);
        if (angle < 0) angle += 2 * Math.PI;
        selectedColor = colorAt(ring, angle);
        for (OnColorSelectedListener l : listeners) l.onColorSelected(selectedColor);
        invalidate();
        return true;
    }

    private int colorAt(int ring, double angle) {
        float hue = (float) Math.toDegrees(angle);
        return Color.HSVToColor(new float[] {hue, (float) ring / density, 1f});
    }
}
