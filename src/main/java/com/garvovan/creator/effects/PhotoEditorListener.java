package com.garvovan.creator.effects;

import ja.burhanrashid52.photoeditor.PhotoFilter;

/**
 * Told which filter the user tapped in the editor's effect row.
 */
public interface PhotoEditorListener {
    void onFilterSelected(PhotoFilter photoFilter);
}
