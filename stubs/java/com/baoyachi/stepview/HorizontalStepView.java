// Stand-in for HorizontalStepView of com.baoyachi:StepView (no registry serves it): draws the steps
// in a row, each as its state's icon on a line coloured by progress, with its name below.
package com.baoyachi.stepview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.baoyachi.stepview.bean.StepBean;

import java.util.ArrayList;
import java.util.List;

public class HorizontalStepView extends View {
    private static final int NOT_REACHED = -1, CURRENT = 0, COMPLETED = 1;
    private final List<StepBean> steps = new ArrayList<>();
    private int textSizeSp = 14;
    private int completedLineColor = Color.WHITE;
    private int unCompletedLineColor = Color.GRAY;
    private int completedTextColor = Color.WHITE;
    private int unCompletedTextColor = Color.GRAY;
    private Drawable completeIcon, defaultIcon, attentionIcon;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HorizontalStepView(Context context) {
        this(context, null);
    }

    public HorizontalStepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStrokeWidth(dp(2));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public HorizontalStepView setStepViewTexts(List<StepBean> stepsBeanList) {
        steps.clear();
        steps.addAll(stepsBeanList);
        requestLayout();
        invalidate();
        return this;
    }

    /** The steps last set, to read back what the view shows. */
    public List<StepBean> getSteps() {
        return steps;
    }

    public HorizontalStepView setTextSize(int textSize) {
        textSizeSp = textSize;
        requestLayout();
        invalidate();
        return this;
    }

    public HorizontalStepView setStepsViewIndicatorCompletedLineColor(int color) {
        completedLineColor = color;
        invalidate();
        return this;
    }

    public HorizontalStepView setStepsViewIndicatorUnCompletedLineColor(int color) {
        unCompletedLineColor = color;
        invalidate();
        return this;
    }

    public HorizontalStepView setStepViewComplectedTextColor(int color) {
        completedTextColor = color;
        invalidate();
        return this;
    }

    public HorizontalStepView setStepViewUnComplectedTextColor(int color) {
        unCompletedTextColor = color;
        invalidate();
        return this;
    }

    public HorizontalStepView setStepsViewIndicatorCompleteIcon(Drawable icon) {
        completeIcon = icon;
        invalidate();
        return this;
    }

    public HorizontalStepView setStepsViewIndicatorDefaultIcon(Drawable icon) {
        defaultIcon = icon;
        invalidate();
        return this;
    }

    public HorizontalStepView setStepsViewIndicatorAttentionIcon(Drawable icon) {
        attentionIcon = icon;
        invalidate();
        return this;
    }

    private float dp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    private float textPx() {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp, getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (getPaddingTop() + dp(24) + dp(8) + textPx() * 1.5f + getPaddingBottom());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int n = steps.size();
        if (n == 0) {
            return;
        }
        float left = getPaddingLeft(), width = getWidth() - left - getPaddingRight();
        float slot = width / n, radius = dp(12);
        float cy = getPaddingTop() + radius;
        for (int i = 0; i + 1 < n; i++) {
            boolean reached = steps.get(i + 1).getState() != NOT_REACHED;
            linePaint.setColor(reached ? completedLineColor : unCompletedLineColor);
            canvas.drawLine(left + slot * (i + 0.5f) + radius, cy, left + slot * (i + 1.5f) - radius, cy, linePaint);
        }
        textPaint.setTextSize(textPx());
        for (int i = 0; i < n; i++) {
            StepBean step = steps.get(i);
            float cx = left + slot * (i + 0.5f);
            Drawable icon = step.getState() == COMPLETED ? completeIcon
                    : step.getState() == CURRENT ? attentionIcon : defaultIcon;
            if (icon != null) {
                icon.setBounds((int) (cx - radius), (int) (cy - radius), (int) (cx + radius), (int) (cy + radius));
                icon.draw(canvas);
            } else {
                linePaint.setColor(step.getState() == NOT_REACHED ? unCompletedLineColor : completedLineColor);
                canvas.drawCircle(cx, cy, radius, linePaint);
            }
            textPaint.setColor(step.getState() == NOT_REACHED ? unCompletedTextColor : completedTextColor);
            canvas.drawText(step.getName() == null ? "" : step.getName(), cx, cy + radius + dp(8) + textPx(), textPaint);
        }
    }
}
