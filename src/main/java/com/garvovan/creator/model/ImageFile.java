package com.garvovan.creator.model;

import java.io.File;
import java.io.Serializable;

/**
 * One saved quote image; Serializable because the list travels as an intent extra.
 */
public class ImageFile implements Serializable {
    private final File file;

    public ImageFile(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
