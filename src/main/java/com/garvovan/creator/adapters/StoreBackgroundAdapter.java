/*
 * Shows background thumbnails in a RecyclerView. Each thumbnail is one seventh of the screen width
 * and loaded by Picasso, with a spinner hidden once the load succeeds or fails. Tapping a
 * thumbnail passes its URL to CreateQuoteActivity.loadBackground and leaves the current screen
 * open.
 */
package com.garvovan.creator.adapters;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.garvovan.creator.CreateQuoteActivity;
import com.garvovan.creator.R;
import com.garvovan.creator.model.BackgroundsResponse;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class StoreBackgroundAdapter extends RecyclerView.Adapter {


    private final Context context;
    private final int itemLayout;
    private final ArrayList<BackgroundsResponse.ImageItem> items;
    /**
     * Computed once in the constructor from the default display's width.
     */
    private final int thumbWidth;
    LayoutInflater inflater;
	

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createItemViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The cast holds because createItemViewHolder is the only source of holders for this
		// adapter.
		bindViewHolder((FrameViewHolder) holder, position);
	}
	
    public class FrameViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        FrameLayout frame;
        private final ProgressBar progressBar;

        public FrameViewHolder(View v) {
            super(v);

            image = (ImageView) v.findViewById(R.id.imgRawFrames);
            frame = (FrameLayout) v.findViewById(R.id.layoutRawFrames);
            progressBar=(ProgressBar) v.findViewById(R.id.progress);

        }
    }
    public StoreBackgroundAdapter(Context context,int itemLayout,ArrayList<BackgroundsResponse.ImageItem> items){

        this.context = context;
        this.itemLayout = itemLayout;
        this.items = items;
        inflater= LayoutInflater.from(context);
        DisplayMetrics metrics=context.getResources().getDisplayMetrics();
        WindowManager window=(WindowManager) context.getSystemService(context.WINDOW_SERVICE);
        // getMetrics overwrites the resource metrics object with the default display's current
        // values.
        window.getDefaultDisplay().getMetrics(metrics);
        // Integer division, so a 1080 px wide screen gives 1080 / 7 = 154 px per thumbnail.
        thumbWidth=metrics.widthPixels/7;
    }

    public FrameViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(itemLayout, parent,false);
        return new FrameViewHolder(view);
    }

    public void bindViewHolder(final FrameViewHolder holder, final int position) {
        // Changes the existing layout params in place, so every bound thumbnail gets the same
        // width before its image loads.
        holder.image.getLayoutParams().width = thumbWidth;
        // Unlike the category adapter, there is no empty-url check here, so every item starts a
        // Picasso load.
        Picasso.get()
            .load(items.get(position).url)
            .placeholder(R.drawable.placeholder)
            .into(holder.image, new Callback() {
					@Override
					public void onSuccess() {
						holder.progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onError(Exception e) {
						// The error path also hides the spinner, leaving the placeholder in view.
						holder.progressBar.setVisibility(View.GONE);
					}
				});
        holder.frame.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Uses the position captured at bind time to choose the URL; the hosting
					// screen is not finished.
					CreateQuoteActivity.loadBackground(items.get(position).url,context);
				}
			});
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
	
	
}
