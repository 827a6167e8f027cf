// Stand-in for the PhotoEditor library (ja.burhanrashid52.photoeditor; its served release filters
// through OpenGL, which the JVM host can't render):
// the editor built on a PhotoEditorView. It applies a PhotoFilter to the source picture in
// software (colour matrices, pixel and canvas operations), saves the view's picture to a file with
// success and failure callbacks, and lists the emoji offered as stickers.
package ja.burhanrashid52.photoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Random;

/**
 * Filters are computed in software into a bitmap that is laid over the source, so results will not
 * match the library's OpenGL effects pixel for pixel. The class offers only filters, saving and
 * the emoji list, with none of the library's drawing, text, sticker or undo methods.
 */
public class PhotoEditor {

    /** Told whether saveAsFile wrote the file. */
    public interface OnSaveListener {
        void onSuccess(String imagePath);

        void onFailure(Exception exception);
    }

    public static class Builder {
        private final Context context;
        private final PhotoEditorView parentView;
        private boolean isTextPinchZoomable = true;

        public Builder(Context context, PhotoEditorView photoEditorView) {
            this.context = context;
            this.parentView = photoEditorView;
        }

        /**
         * The flag is stored but never read in this stub, while the library uses it to decide
         * whether added text can be pinch-scaled.
         */
        public Builder setPinchTextScalable(boolean textPinchZoomable) {
            this.isTextPinchZoomable = textPinchZoomable;
            return this;
        }

        public PhotoEditor build() {
            return new PhotoEditor(this);
        }
    }

    private static final String[] EMOJI_CODES = {
            "1f600", "1f601", "1f602", "1f603", "1f604", "1f605", "1f606", "1f609", "1f60a", "1f60b",
            "1f60d", "1f60e", "1f618", "1f61c", "1f622", "1f621", "1f631", "1f634", "1f637", "1f644",
            "1f917", "1f914", "1f60f", "1f62d", "1f44d", "1f44f", "1f64f", "1f4aa", "270c", "1f44c",
            "2764", "1f495", "1f496", "1f494", "1f339", "1f33b", "1f338", "1f31f", "2b50", "1f525",
            "1f308", "2600", "1f319", "1f388", "1f381", "1f382", "1f389", "1f451", "1f48e", "1f3b5"
    };

    private final Context context;
    private final PhotoEditorView parentView;
    private final boolean isTextPinchZoomable;
    private PhotoFilter currentFilter = PhotoFilter.NONE;

    private PhotoEditor(Builder builder) {
        this.context = builder.context;
        this.parentView = builder.parentView;
        this.isTextPinchZoomable = builder.isTextPinchZoomable;
    }

    /** The emoji characters offered as stickers, one string each. */
    public static ArrayList<String> getEmojis(Context context) {
        // The context is ignored and the list is always the fixed fifty code points above, unlike
        // the library, which loads its emoji list through the context's resources.
        ArrayList<String> emojis = new ArrayList<>();
        for (String code : EMOJI_CODES) {
            emojis.add(new String(Character.toChars(Integer.parseInt(code, 16))));
        }
        return emojis;
    }

    /** Shows the source picture through the given filter; NONE shows it unfiltered. */
    public void setFilterEffect(PhotoFilter filter) {
        currentFilter = filter;
        Bitmap source = sourceBitmap();
        if (filter == PhotoFilter.NONE || source == null) {
            parentView.showFiltered(null);
        } else {
            parentView.showFiltered(applyFilter(source, filter));
        }
    }

    /**
     * Draws the editor view (source with the filter shown over it) into a bitmap and writes it to
     * imagePath, as JPEG for a .jpg/.jpeg name and PNG otherwise.
     */
    public void saveAsFile(String imagePath, OnSaveListener onSaveListener) {
        // Saving runs on the calling thread, and the listener is called before this method
        // returns, unlike the library, which saves in a background task.
        FileOutputStream out = null;
        try {
            Bitmap bitmap;
            if (parentView.getWidth() > 0 && parentView.getHeight() > 0) {
                bitmap = Bitmap.createBitmap(parentView.getWidth(), parentView.getHeight(), Bitmap.Config.ARGB_8888);
                parentView.draw(new Canvas(bitmap));
            } else {
                bitmap = sourceBitmap();
                if (bitmap == null) {
                    throw new IllegalStateException("The editor has no picture to save");
                }
                if (currentFilter != PhotoFilter.NONE) {
                    bitmap = applyFilter(bitmap, currentFilter);
                }
            }
            String lower = imagePath.toLowerCase();
            Bitmap.CompressFormat format = lower.endsWith(".jpg") || lower.endsWith(".jpeg")
                    ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
            out = new FileOutputStream(new File(imagePath));
            if (!bitmap.compress(format, 100, out)) {
                throw new IllegalStateException("Could not encode the picture");
            }
            out.flush();
            out.close();
            out = null;
            onSaveListener.onSuccess(imagePath);
        } catch (Exception e) {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
            onSaveListener.onFailure(e);
        }
    }

    private Bitmap sourceBitmap() {
        Drawable drawable = parentView.getSource().getDrawable();
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : parentView.getWidth();
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : parentView.getHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    private static Bitmap applyFilter(Bitmap src, PhotoFilter filter) {
        // Each case is this stub's own colour-matrix or pixel approximation of the named effect,
        // not the library's effect, so tests should compare against this output only.
        switch (filter) {
            case AUTO_FIX:
                return withMatrix(src, concat(contrast(1.15f), saturation(1.2f)));
            case BLACK_WHITE:
                return withMatrix(src, concat(saturation(0f), contrast(2.2f)));
            case BRIGHTNESS:
                return withMatrix(src, scale(1.4f, 1.4f, 1.4f, 0f));
            case CONTRAST:
                return withMatrix(src, contrast(1.5f));
            case CROSS_PROCESS:
                return withMatrix(src, concat(scale(1.15f, 1.1f, 0.8f, 10f), saturation(1.3f)));
            case DOCUMENTARY:
                return vignette(withMatrix(src, concat(saturation(0.3f), contrast(1.2f))));
            case DUE_TONE:
                return withMatrix(src, duoTone(Color.BLUE, Color.YELLOW));
            case FILL_LIGHT:
                return withMatrix(src, scale(0.8f, 0.8f, 0.8f, 50f));
            case FISH_EYE:
                return fishEye(src);
            case FLIP_VERTICAL:
                return transformed(src, 1f, -1f, 0f);
            case FLIP_HORIZONTAL:
                return transformed(src, -1f, 1f, 0f);
            case GRAIN:
                return grain(src);
            case GRAY_SCALE:
                return withMatrix(src, saturation(0f));
            case LOMISH:
                return vignette(withMatrix(src, concat(contrast(1.3f), saturation(1.4f))));
            case NEGATIVE:
                return withMatrix(src, new ColorMatrix(new float[]{
                        -1, 0, 0, 0, 255,
                        0, -1, 0, 0, 255,
                        0, 0, -1, 0, 255,
                        0, 0, 0, 1, 0}));
            case POSTERIZE:
                return posterize(src);
            case ROTATE:
                return transformed(src, 1f, 1f, 180f);
            case SATURATE:
                return withMatrix(src, saturation(2f));
            case SEPIA:
                return withMatrix(src, new ColorMatrix(new float[]{
                        0.393f, 0.769f, 0.189f, 0, 0,
                        0.349f, 0.686f, 0.168f, 0, 0,
                        0.272f, 0.534f, 0.131f, 0, 0,
                        0, 0, 0, 1, 0}));
            case SHARPEN:
                return sharpen(src);
            case TEMPERATURE:
                return withMatrix(src, scale(1.15f, 1.0f, 0.85f, 0f));
            case TINT:
                return withMatrix(src, tint(Color.MAGENTA, 0.3f));
            case VIGNETTE:
                return vignette(src);
            default:
                return src;
        }
    }

    private static ColorMatrix concat(ColorMatrix first, ColorMatrix second) {
        ColorMatrix result = new ColorMatrix(first);
        result.postConcat(second);
        return result;
    }

    private static ColorMatrix saturation(float value) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(value);
        return matrix;
    }

    private static ColorMatrix contrast(float value) {
        float offset = 128f * (1f - value);
        return new ColorMatrix(new float[]{
                value, 0, 0, 0, offset,
                0, value, 0, 0, offset,
                0, 0, value, 0, offset,
                0, 0, 0, 1, 0});
    }

    private static ColorMatrix scale(float r, float g, float b, float offset) {
        return new ColorMatrix(new float[]{
                r, 0, 0, 0, offset,
                0, g, 0, 0, offset,
                0, 0, b, 0, offset,
                0, 0, 0, 1, 0});
    }

    /** Dark parts take the first colour, light parts the second. */
    private static ColorMatrix duoTone(int dark, int light) {
        float[] lum = {0.299f / 255f, 0.587f / 255f, 0.114f / 255f};
        float[] d = {Color.red(dark), Color.green(dark), Color.blue(dark)};
        float[] l = {Color.red(light), Color.green(light), Color.blue(light)};
        float[] m = new float[20];
        for (int row = 0; row < 3; row++) {
            float span = l[row] - d[row];
            m[row * 5] = lum[0] * span;
            m[row * 5 + 1] = lum[1] * span;
            m[row * 5 + 2] = lum[2] * span;
            m[row * 5 + 4] = d[row];
        }
        m[18] = 1;
        return new ColorMatrix(m);
    }

    private static ColorMatrix tint(int color, float amount) {
        float keep = 1f - amount;
        return new ColorMatrix(new float[]{
                keep, 0, 0, 0, Color.red(color) * amount,
                0, keep, 0, 0, Color.green(color) * amount,
                0, 0, keep, 0, Color.blue(color) * amount,
                0, 0, 0, 1, 0});
    }

    private static Bitmap withMatrix(Bitmap src, ColorMatrix matrix) {
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(out).drawBitmap(src, 0, 0, paint);
        return out;
    }

    private static Bitmap transformed(Bitmap src, float scaleX, float scaleY, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    private static Bitmap vignette(Bitmap src) {
        Bitmap out = src.copy(Bitmap.Config.ARGB_8888, true);
        float cx = out.getWidth() / 2f;
        float cy = out.getHeight() / 2f;
        float radius = (float) Math.hypot(cx, cy);
        Paint paint = new Paint();
        paint.setShader(new RadialGradient(cx, cy, radius,
                new int[]{Color.TRANSPARENT, Color.TRANSPARENT, Color.argb(190, 0, 0, 0)},
                new float[]{0f, 0.55f, 1f}, Shader.TileMode.CLAMP));
        new Canvas(out).drawRect(0, 0, out.getWidth(), out.getHeight(), paint);
        return out;
    }

    private static Bitmap grain(Bitmap src) {
        int w = src.getWidth(), h = src.getHeight();
        int[] px = new int[w * h];
        src.getPixels(px, 0, w, 0, 0, w, h);
        Random random = new Random(42);
        for (int i = 0; i < px.length; i++) {
            int noise = random.nextInt(61) - 30;
            int c = px[i];
            px[i] = Color.argb(Color.alpha(c), clamp(Color.red(c) + noise),
                    clamp(Color.green(c) + noise), clamp(Color.blue(c) + noise));
        }
        return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
    }

    private static Bitmap posterize(Bitmap src) {
        int w = src.getWidth(), h = src.getHeight();
        int[] px = new int[w * h];
        src.getPixels(px, 0, w, 0, 0, w, h);
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            px[i] = Color.argb(Color.alpha(c), level(Color.red(c)), level(Color.green(c)), level(Color.blue(c)));
        }
        return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
    }

    /** Four levels per channel. */
    private static int level(int value) {
        return Math.min(255, (value / 64) * 85);
    }

    private static Bitmap sharpen(Bitmap src) {
        int w = src.getWidth(), h = src.getHeight();
        int[] px = new int[w * h];
        src.getPixels(px, 0, w, 0, 0, w, h);
        int[] out = px.clone();
        for (int y = 1; y < h - 1; y++) {
            for (int x = 1; x < w - 1; x++) {
                int i = y * w + x;
                int r = 5 * Color.red(px[i]), g = 5 * Color.green(px[i]), b = 5 * Color.blue(px[i]);
                int[] around = {px[i - 1], px[i + 1], px[i - w], px[i + w]};
                for (int c : around) {
                    r -= Color.red(c);
                    g -= Color.green(c);
                    b -= Color.blue(c);
                }
                out[i] = Color.argb(Color.alpha(px[i]), clamp(r), clamp(g), clamp(b));
            }
        }
        return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
    }

    /** Bulges the middle of the picture outwards. */
    private static Bitmap fishEye(Bitmap src) {
        int w = src.getWidth(), h = src.getHeight();
        int[] px = new int[w * h];
        src.getPixels(px, 0, w, 0, 0, w, h);
        int[] out = new int[w * h];
        double cx = w / 2.0, cy = h / 2.0;
        double radius = Math.min(cx, cy);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                double dx = (x - cx) / radius, dy = (y - cy) / radius;
                double r = Math.sqrt(dx * dx + dy * dy);
                int sx = x, sy = y;
                if (r < 1.0 && r > 0) {
                    double nr = r * r;
                    sx = (int) Math.round(cx + dx / r * nr * radius);
                    sy = (int) Math.round(cy + dy / r * nr * radius);
                }
                sx = Math.max(0, Math.min(w - 1, sx));
                sy = Math.max(0, Math.min(h - 1, sy));
                out[y * w + x] = px[sy * w + sx];
            }
        }
        return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }
}
