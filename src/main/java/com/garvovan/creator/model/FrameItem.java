package com.garvovan.creator.model;

/**
 * One frame drawable offered by the editor.
 */
public class FrameItem {
    private final int resId;

    public FrameItem(int resId) {
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }
}
