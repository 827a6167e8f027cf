// Stand-in for QuadFlask's colour-picker dialog (com.flask.colorpicker, not served by any
// registry): a colour wheel of small circles, hue around and saturation outwards, drawn in
// "density" rings; touching a circle selects its colour at the current lightness.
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

    /** FLOWER: circles grow towards the rim; CIRCLE: all circles the same size. */
    public enum WHEEL_TYPE {
        FLOWER, CIRCLE
    }

    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<float[]> circles = new ArrayList<>();
    private WHEEL_TYPE wheelType = WHEEL_TYPE.FLOWER;
    private int density = 10;
    private float lightness = 1f;
    private float[] selected;
    private final List<OnColorSelectedListener> listeners = new ArrayList<>();

    public ColorPickerView(Context context) {
        super(context);
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(4f);
        ring.setColor(Color.BLACK);
    }

    public void setRenderer(WHEEL_TYPE wheelType) {
        this.wheelType = wheelType;
        circles.clear();
        invalidate();
    }

    public void setDensity(int density) {
        this.density = Math.max(2, density);
        circles.clear();
        invalidate();
    }

    /** 0 gives black, 1 the full colour. */
    public void setLightness(float lightness) {
        this.lightness = lightness;
        invalidate();
        if (selected != null) {
            notifyListeners();
        }
    }

    public void addOnColorSelectedListener(OnColorSelectedListener listener) {
        listeners.add(listener);
    }

    /** The colour last touched, or white before any touch. */
    public int getSelectedColor() {
        return selected == null ? Color.HSVToColor(new float[]{0f, 0f, lightness}) : colorOf(selected);
    }

    private int colorOf(float[] circle) {
        return Color.HSVToColor(new float[]{circle[3], circle[4], lightness});
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (width == 0) {
            width = (int) (280 * getResources().getDisplayMetrics().density);
        }
        setMeasuredDimension(width, width);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        circles.clear();
    }

    /** Each circle: centre x, centre y, radius, hue, saturation. */
    private void layoutCircles() {
        circles.clear();
        float half = Math.min(getWidth(), getHeight()) / 2f;
        if (half <= 0) {
            return;
        }
        float step = half / density;
        for (int i = 0; i < density; i++) {
            float saturation = i / (float) (density - 1);
            float dist = i * step;
            float size = wheelType == WHEEL_TYPE.FLOWER ? step * (0.25f + 0.25f * saturation) : step * 0.4f;
            int count = i == 0 ? 1 : Math.max(6, (int) (2 * Math.PI * dist / (size * 2.2f)));
            for (int j = 0; j < count; j++) {
                double angle = 2 * Math.PI * j / count;
                float hue = (float) Math.toDegrees(angle);
                circles.add(new float[]{
                        half + (float) (Math.cos(angle) * dist),
                        half - (float) (Math.sin(angle) * dist),
                        size, hue, saturation});
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (circles.isEmpty()) {
            layoutCircles();
        }
        for (float[] circle : circles) {
            fill.setColor(colorOf(circle));
            canvas.drawCircle(circle[0], circle[1], circle[2], fill);
        }
        if (selected != null) {
            canvas.drawCircle(selected[0], selected[1], selected[2] + 4f, ring);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            if (circles.isEmpty()) {
                layoutCircles();
            }
            float[] nearest = null;
            float best = Float.MAX_VALUE;
            for (float[] circle : circles) {
                float dx = circle[0] - event.getX(), dy = circle[1] - event.getY();
                float d = dx * dx + dy * dy;
                if (d < best) {
                    best = d;
                    nearest = circle;
                }
            }
            if (nearest != null) {
                selected = nearest;
                invalidate();
                if (action == MotionEvent.ACTION_UP) {
                    notifyListeners();
                }
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void notifyListeners() {
        int color = getSelectedColor();
        for (OnColorSelectedListener listener : listeners) {
            listener.onColorSelected(color);
        }
    }
}
