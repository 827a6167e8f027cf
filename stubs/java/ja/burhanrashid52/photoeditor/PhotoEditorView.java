// Stand-in for the PhotoEditor library (ja.burhanrashid52.photoeditor; its served release filters
// through OpenGL, which the JVM host can't render):
// a layout holding the source ImageView and, over it, the view that shows the filtered picture.
package ja.burhanrashid52.photoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class PhotoEditorView extends RelativeLayout {
    private final SourceImageView source;
    private final ImageView filterView;

    public PhotoEditorView(Context context) {
        this(context, null);
    }

    public PhotoEditorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoEditorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        source = new SourceImageView(context);
        source.setAdjustViewBounds(true);
        LayoutParams sourceParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(source, sourceParams);
        filterView = new ImageView(context);
        filterView.setVisibility(View.GONE);
        addView(filterView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The image the editor works on. */
    public ImageView getSource() {
        return source;
    }

    /** Shows the filtered picture over the source, or removes it when null. */
    void showFiltered(Bitmap filtered) {
        if (filtered == null) {
            filterView.setImageDrawable(null);
            filterView.setVisibility(View.GONE);
        } else {
            filterView.setScaleType(source.getScaleType());
            filterView.setImageBitmap(filtered);
            filterView.setVisibility(View.VISIBLE);
        }
    }

    /** A new source picture drops the filter shown for the previous one. */
    private class SourceImageView extends ImageView {
        SourceImageView(Context context) {
            super(context);
        }

        @Override
        public void setImageDrawable(Drawable drawable) {
            super.setImageDrawable(drawable);
            clearFilter();
        }

        @Override
        public void setImageResource(int resId) {
            super.setImageResource(resId);
            clearFilter();
        }

        @Override
        public void setImageURI(Uri uri) {
            super.setImageURI(uri);
            clearFilter();
        }

        private void clearFilter() {
            if (filterView != null) {
                showFiltered(null);
            }
        }
    }
}
