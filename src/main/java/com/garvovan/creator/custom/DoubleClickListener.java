package com.garvovan.creator.custom;

import android.view.View;

/**
 * Double Click Listener
 */
public abstract class DoubleClickListener implements View.OnClickListener {

    // The time in which the second tap should be done in order to qualify as
    // a double click
    private static final long DOUBLE_CLICK_TIME_DELTA = 300;//milliseconds

    public abstract void onSingleClick(final View v);

    public abstract void onDoubleClick(final View v);

    long lastClickTime = 0;

    /**
     * The first tap of a pair always fires onSingleClick; a second tap less than 300 ms after it
     * then fires onDoubleClick.
     */
    @Override
    public void onClick(final View v) {
        final long clickTime = System.currentTimeMillis();
        if ((clickTime - lastClickTime) < DOUBLE_CLICK_TIME_DELTA) {
            onDoubleClick(v);
            lastClickTime = 0;
        } else {
            onSingleClick(v);
            lastClickTime = clickTime;
        }
    }
}
