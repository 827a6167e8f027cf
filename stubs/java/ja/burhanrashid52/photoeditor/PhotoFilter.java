// Stand-in for the PhotoEditor library (ja.burhanrashid52.photoeditor; its served release filters
// through OpenGL, which the JVM host can't render):
// the filter names PhotoEditor.setFilterEffect accepts.
package ja.burhanrashid52.photoeditor;

public enum PhotoFilter {
    NONE,
    AUTO_FIX,
    BLACK_WHITE,
    BRIGHTNESS,
    CONTRAST,
    CROSS_PROCESS,
    DOCUMENTARY,
    DUE_TONE,
    FILL_LIGHT,
    FISH_EYE,
    FLIP_VERTICAL,
    FLIP_HORIZONTAL,
    GRAIN,
    GRAY_SCALE,
    LOMISH,
    NEGATIVE,
    POSTERIZE,
    ROTATE,
    SATURATE,
    SEPIA,
    SHARPEN,
    TEMPERATURE,
    TINT,
    VIGNETTE
}
