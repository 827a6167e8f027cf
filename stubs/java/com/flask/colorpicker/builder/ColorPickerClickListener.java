// Stand-in for QuadFlask's colour-picker dialog (com.flask.colorpicker, not served by any
// registry): the positive button's listener, given the picked colour.
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    void onClick(DialogInterface d, int lastSelectedColor, Integer[] allColors);
}
