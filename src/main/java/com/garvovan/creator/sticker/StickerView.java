/*
 * Keeps a list of Sticker objects and draws them over the child views, the last one added drawn on
 * top and hit-tested first. A touch-down is taken from the children only when it lands on a
 * control of the selected sticker or on any sticker. onDown chooses the action and records the
 * starting state, onMove rebuilds the sticker's matrix from a copy taken at touch-down, and onUp
 * reports the finished gesture to the listener. A sticker gets its starting matrix lazily, only
 * once the view has a non-zero size.
 */
package com.garvovan.creator.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Layer of movable stickers over the quote. A sticker is dragged by touching it; the selected
 * sticker shows three controls at its corners: delete (top left), mirror (top right) and
 * scale/rotate (bottom right, dragged). Touches that hit no sticker or control pass on to the
 * views below. The listener hears every step.
 */
public class StickerView extends FrameLayout {

    public interface StickerListener {
        void onStickerAdded(Sticker sticker);

        void onStickerClicked(Sticker sticker);

        void onStickerDeleted(Sticker sticker);

        void onStickerDragFinished(Sticker sticker);

        void onStickerTouchedDown(Sticker sticker);

        void onStickerZoomFinished(Sticker sticker);

        void onStickerFlipped(Sticker sticker);

        void onStickerDoubleTapped(Sticker sticker);
    }

    /**
     * The gesture in progress, set in onDown and cleared in onUp or on cancel.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM_ROTATE = 2;
    /**
     * Longest gap in milliseconds between two clicks on the same sticker that still counts as a
     * double tap.
     */
    private static final long DOUBLE_TAP_TIMEOUT = 300;

    private final List<Sticker> stickers = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint glyphPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Copy of the sticker's matrix at touch-down; every move starts again from it, so small
     * offsets never pile up.
     */
    private final Matrix downMatrix = new Matrix();
    private final float iconRadius;
    private final int touchSlop;
    private StickerListener stickerListener;
    /**
     * The selected sticker, which the controls belong to and gestures move; null when nothing is
     * selected.
     */
    private Sticker handlingSticker;
    private boolean constrained;
    private boolean iconsHidden;
    private boolean showBorder = true;
    private int mode = MODE_NONE;
    private float downX, downY;
    /**
     * Sticker centre, finger distance and finger angle at touch-down, the baseline for scaling and
     * rotating.
     */
    private float midX, midY, downDistance, downAngle;
    /**
     * Set once the finger passes the touch slop; it tells a drag apart from a click.
     */
    private boolean moved;
    private long lastClickTime;
    /**
     * With lastClickTime, remembers the last click so that a second one on the same sticker can
     * become a double tap.
     */
    private Sticker lastClickedSticker;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        float density = context.getResources().getDisplayMetrics().density;
        // Twelve density-independent pixels, for example 36 px at density 3.
        iconRadius = 12 * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2 * density);
        iconPaint.setColor(Color.argb(220, 33, 33, 33));
        glyphPaint.setColor(Color.WHITE);
        glyphPaint.setStrokeWidth(2 * density);
        glyphPaint.setStyle(Paint.Style.STROKE);
    }

    /** When true, a dragged sticker's centre stays inside this view. */
    public StickerView setConstrained(boolean constrained) {
        this.constrained = constrained;
        return this;
    }

    /** Hides or shows the delete, mirror and scale controls of the selected sticker. */
    public void setIconsHidden(boolean iconsHidden) {
        this.iconsHidden = iconsHidden;
        invalidate();
    }

    /** Shows or hides the outline of the selected sticker. */
    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
        invalidate();
    }

    public void setStickerListener(StickerListener stickerListener) {
        this.stickerListener = stickerListener;
    }

    /** Adds the sticker in the middle at a quarter of this view's size and selects it. */
    public void addSticker(Sticker sticker) {
        // Added at the end of the list, so it is drawn on top and found first by stickerAt.
        stickers.add(sticker);
        handlingSticker = sticker;
        // Does nothing while the view has no size yet; onSizeChanged or dispatchDraw places the
        // sticker later.
        placeSticker(sticker);
        invalidate();
        if (stickerListener != null) {
            stickerListener.onStickerAdded(sticker);
        }
    }

    private void placeSticker(Sticker sticker) {
        // The placed flag lets this run only once per sticker, so later size changes never undo
        // the user's moves.
        if (sticker.placed || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Example: a 1080×1920 view and a 160 px sticker give 1080 / 4 / 160 = 1.6875, a 270 px
        // sticker moved to (405, 825) so it is centred.
        float scale = Math.min(getWidth(), getHeight()) / 4f / Math.max(sticker.getWidth(), sticker.getHeight());
        Matrix matrix = sticker.getMatrix();
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate((getWidth() - sticker.getWidth() * scale) / 2f, (getHeight() - sticker.getHeight() * scale) / 2f);
        sticker.placed = true;
    }

    private void removeSticker(Sticker sticker) {
        stickers.remove(sticker);
        // Clears the selection so that no outline or controls are drawn for a sticker that is
        // gone.
        if (handlingSticker == sticker) {
            handlingSticker = null;
        }
        invalidate();
        if (stickerListener != null) {
            stickerListener.onStickerDeleted(sticker);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Places stickers that were added before the view had a size.
        for (Sticker sticker : stickers) {
            placeSticker(sticker);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the stickers and controls appear above them.
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            placeSticker(sticker);
            sticker.draw(canvas);
        }
        if (handlingSticker == null) {
            return;
        }
        // The outline runs top-left, top-right, bottom-right, bottom-left and back, following the
        // sticker however it is rotated.
        float[] c = handlingSticker.getMappedCorners();
        if (showBorder) {
            canvas.drawLine(c[0], c[1], c[2], c[3], borderPaint);
            canvas.drawLine(c[2], c[3], c[6], c[7], borderPaint);
            canvas.drawLine(c[6], c[7], c[4], c[5], borderPaint);
            canvas.drawLine(c[4], c[5], c[0], c[1], borderPaint);
        }
        if (!iconsHidden) {
            // Half the radius, used as the half-size of each glyph.
            float g = iconRadius / 2f;
            // Delete: a cross.
            canvas.drawCircle(c[0], c[1], iconRadius, iconPaint);
            canvas.drawLine(c[0] - g, c[1] - g, c[0] + g, c[1] + g, glyphPaint);
            canvas.drawLine(c[0] - g, c[1] + g, c[0] + g, c[1] - g, glyphPaint);
            // Mirror: a double arrow line.
            canvas.drawCircle(c[2], c[3], iconRadius, iconPaint);
            canvas.drawLine(c[2] - g, c[3], c[2] + g, c[3], glyphPaint);
            canvas.drawLine(c[2], c[3] - g, c[2], c[3] + g, glyphPaint);
            // Scale and rotate: a diagonal.
            canvas.drawCircle(c[6], c[7], iconRadius, iconPaint);
            canvas.drawLine(c[6] - g, c[7] - g, c[6] + g, c[7] + g, glyphPaint);
            canvas.drawCircle(c[6] + g, c[7] + g, g / 3f, glyphPaint);
        }
    }

    /** 0 delete, 1 mirror, 2 scale/rotate, -1 none. */
    private int iconAt(float x, float y) {
        if (handlingSticker == null || iconsHidden) {
            return -1;
        }
        float[] c = handlingSticker.getMappedCorners();
        // The order here matches the return codes; the bottom-left corner has no control.
        float[][] icons = {{c[0], c[1]}, {c[2], c[3]}, {c[6], c[7]}};
        for (int i = 0; i < icons.length; i++) {
            float dx = icons[i][0] - x, dy = icons[i][1] - y;
            // The hit area is 1.5 times the drawn radius (2.25 is 1.5 squared), for example 54 px
            // for a 36 px icon. If controls overlap, the lowest code wins.
            if (dx * dx + dy * dy <= iconRadius * iconRadius * 2.25f) {
                return i;
            }
        }
        return -1;
    }

    private Sticker stickerAt(float x, float y) {
        // Searches from the end, so the sticker drawn on top wins where stickers overlap.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Only the down event decides; once it is taken, the rest of the gesture comes
            // straight to onTouchEvent.
            return iconAt(event.getX(), event.getY()) >= 0 || stickerAt(event.getX(), event.getY()) != null;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A false result from onDown leaves the rest of the gesture to other views.
                return onDown(x, y);
            case MotionEvent.ACTION_MOVE:
                onMove(x, y);
                return true;
            case MotionEvent.ACTION_UP:
                onUp();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture ends without any listener callback.
                mode = MODE_NONE;
                return true;
            default:
                // Other actions, such as a second finger going down, are claimed only while a
                // gesture is running.
                return mode != MODE_NONE;
        }
    }

    private boolean onDown(float x, float y) {
        downX = x;
        downY = y;
        moved = false;
        int icon = iconAt(x, y);
        // iconAt gives a code of 0 or more only when a sticker is selected, so handlingSticker is
        // not null in these branches.
        if (icon == 0) {
            // With mode none, the later moves and the up of this gesture change nothing and report
            // nothing.
            mode = MODE_NONE;
            removeSticker(handlingSticker);
            return true;
        }
        if (icon == 1) {
            mode = MODE_NONE;
            handlingSticker.flip();
            invalidate();
            if (stickerListener != null) {
                stickerListener.onStickerFlipped(handlingSticker);
            }
            return true;
        }
        if (icon == 2) {
            mode = MODE_ZOOM_ROTATE;
            float[] center = handlingSticker.getMappedCenter();
            midX = center[0];
            midY = center[1];
            downDistance = (float) Math.hypot(x - midX, y - midY);
            downAngle = (float) Math.toDegrees(Math.atan2(y - midY, x - midX));
            // Rotation and scale are pivoted on the centre captured here, so the centre stays
            // still through the gesture.
            downMatrix.set(handlingSticker.getMatrix());
            return true;
        }
        Sticker touched = stickerAt(x, y);
        if (touched == null) {
            mode = MODE_NONE;
            return false;
        }
        // Touching a sticker selects it, which moves the controls to that sticker.
        handlingSticker = touched;
        mode = MODE_DRAG;
        downMatrix.set(touched.getMatrix());
        invalidate();
        if (stickerListener != null) {
            stickerListener.onStickerTouchedDown(touched);
        }
        return true;
    }

    private void onMove(float x, float y) {
        if (handlingSticker == null) {
            return;
        }
        // Once set, moved stays true for the rest of the gesture, even if the finger comes back.
        if (Math.hypot(x - downX, y - downY) > touchSlop) {
            moved = true;
        }
        Matrix matrix = handlingSticker.getMatrix();
        if (mode == MODE_DRAG) {
            matrix.set(downMatrix);
            // The offset is measured from the touch-down point, so the sticker keeps its grip
            // under the finger.
            matrix.postTranslate(x - downX, y - downY);
            if (constrained) {
                constrain(handlingSticker);
            }
            invalidate();
        } else if (mode == MODE_ZOOM_ROTATE && downDistance > 0) {
            // Example: the finger was 100 px from the centre at 0° and is now 150 px away at 90°.
            // The sticker becomes 1.5 times larger and turns 90° about its centre.
            float scale = (float) Math.hypot(x - midX, y - midY) / downDistance;
            float angle = (float) Math.toDegrees(Math.atan2(y - midY, x - midX));
            matrix.set(downMatrix);
            matrix.postScale(scale, scale, midX, midY);
            matrix.postRotate(angle - downAngle, midX, midY);
            invalidate();
        }
    }

    /** Moves the sticker back so that its centre lies inside this view. */
    private void constrain(Sticker sticker) {
        float[] center = sticker.getMappedCenter();
        float dx = 0, dy = 0;
        // Example: a centre at x = -30 gives dx = 30, which puts the centre back on the left edge.
        if (center[0] < 0) dx = -center[0];
        if (center[0] > getWidth()) dx = getWidth() - center[0];
        if (center[1] < 0) dy = -center[1];
        if (center[1] > getHeight()) dy = getHeight() - center[1];
        sticker.getMatrix().postTranslate(dx, dy);
    }

    private void onUp() {
        Sticker sticker = handlingSticker;
        // The ended mode is kept before the reset, so the mode is cleared even when no listener is
        // set.
        int endedMode = mode;
        mode = MODE_NONE;
        if (sticker == null || stickerListener == null) {
            return;
        }
        if (endedMode == MODE_ZOOM_ROTATE) {
            stickerListener.onStickerZoomFinished(sticker);
        } else if (endedMode == MODE_DRAG) {
            // A drag that never passed the slop counts as a click.
            if (moved) {
                stickerListener.onStickerDragFinished(sticker);
            } else {
                stickerListener.onStickerClicked(sticker);
                long now = SystemClock.uptimeMillis();
                // Example: clicks at 1000 ms and 1250 ms on one sticker make a double tap.
                // Clearing lastClickedSticker makes a third click start a new pair.
                if (sticker == lastClickedSticker && now - lastClickTime <= DOUBLE_TAP_TIMEOUT) {
                    stickerListener.onStickerDoubleTapped(sticker);
                    lastClickedSticker = null;
                } else {
                    lastClickedSticker = sticker;
                    lastClickTime = now;
                }
            }
        }
    }
}
