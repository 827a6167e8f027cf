// Stand-in for QuadFlask's colour-picker dialog (com.flask.colorpicker, not served by any
// registry): told each colour the user touches on the wheel.
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
