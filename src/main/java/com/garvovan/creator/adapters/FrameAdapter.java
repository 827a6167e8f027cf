/*
 * Shows frame drawables as thumbnails and applies a tapped frame to the quote editor. Each
 * thumbnail is sized to a seventh of the screen width and loaded by resource id through Picasso. A
 * tap sets the frame as the background of CreateQuoteActivity's static framesLayout, tints it with
 * the static frameColor and turns on framesSwitch, so those statics must exist before any tap.
 */
package com.garvovan.creator.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garvovan.creator.CreateQuoteActivity;
import com.garvovan.creator.R;
import com.garvovan.creator.model.FrameItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FrameAdapter extends RecyclerView.Adapter {

    LayoutInflater inflater;
    private final Context context;
    private final int layoutId;
    private final int itemWidth;
    private final ArrayList<FrameItem> frames;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        showFrame((FrameViewHolder) holder, position);
    }

    public FrameAdapter(Context context, int layoutId, ArrayList<FrameItem> items) {

        this.context = context;
        this.layoutId = layoutId;
        this.frames = items;

        inflater = LayoutInflater.from(context);

        // The display metrics are refreshed from the default display so that widthPixels reflects
        // the current window.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        // Seven thumbnails span the screen width. On a 1080-pixel-wide screen each is 1080 / 7 =
        // 154 pixels after integer division.
        itemWidth = dm.widthPixels / 7;

    }

    public FrameViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(layoutId, parent, false);
        return new FrameViewHolder(itemView);
    }

    public void showFrame(final FrameViewHolder holder, final int position) {

        // The width is set on the existing layout params at each bind, so a recycled holder keeps
        // the fixed size.
        holder.frameImage.getLayoutParams().width = itemWidth;

        Picasso.get()
                .load(frames.get(position).getResId())
                .placeholder(R.drawable.placeholder)
                .into(holder.frameImage);

        // The spinner is hidden at once, not when loading finishes, because no callback is passed
        // to Picasso; the placeholder covers the loading time.
        holder.progressBar.setVisibility(View.GONE);
        holder.frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CreateQuoteActivity.framesLayout.setBackgroundResource(frames.get(position).getResId());
                // SRC_ATOP keeps the frame drawable's alpha shape and paints it in frameColor.
                CreateQuoteActivity.framesLayout.getBackground().setColorFilter(CreateQuoteActivity.frameColor, PorterDuff.Mode.SRC_ATOP);
                // Checking the switch keeps the editor's frame toggle in step with the frame just
                // applied.
                CreateQuoteActivity.framesSwitch.setChecked(true);
            }
        });
    }

    @Override
    public int getItemCount() {
        return frames.size();
    }

    public class FrameViewHolder extends RecyclerView.ViewHolder {
        ImageView frameImage;
        FrameLayout frameLayout;
        ProgressBar progressBar;

        public FrameViewHolder(View view) {
            super(view);
            frameImage = view.findViewById(R.id.imgRawFrames);
            frameLayout = view.findViewById(R.id.layoutRawFrames);
            progressBar = view.findViewById(R.id.progress);
        }
    }
}
