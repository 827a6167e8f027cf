/*
 * Shows a mixed list of background images and native ads, choosing each row's type from the
 * element's runtime class. ImageItem rows load their url through Picasso with a placeholder and a
 * spinner. A tap on one hands the url to CreateQuoteActivity.loadBackground and finishes the
 * hosting activity. UnifiedNativeAd rows are inflated from the unified ad layout and filled field
 * by field in populateAd, which hides each optional asset the ad lacks. The list is held in a
 * static field, so the most recently constructed adapter decides what every instance shows.
 */
package com.garvovan.creator.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.garvovan.creator.CreateQuoteActivity;
import com.garvovan.creator.NativeAdViewHolder;
import com.garvovan.creator.R;
import com.garvovan.creator.model.BackgroundsResponse.ImageItem;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    LayoutInflater inflater;
    private final Context context;
    private final int layoutId;
    /**
     * Elements must be ImageItem or UnifiedNativeAd. Anything else is treated as an image row and
     * fails the ImageItem cast in onBindViewHolder.
     */
    public static ArrayList<Object> images;
    private final Dialog progressDialog;

    @Override
    public int getItemCount() {
        return images.size();
    }

    /**
     * View type 1 marks native ad rows and 0 marks image rows; onCreateViewHolder and
     * onBindViewHolder both branch on this value.
     */
    @Override
    public int getItemViewType(int position) {
        if (images.get(position)instanceof UnifiedNativeAd){
            return 1;
        } else {
            return 0;
        }    }

    public ImageAdapter(Context context, int layoutId, ArrayList<Object> images) {
        this.context = context;
        this.layoutId = layoutId;
        this.images = images;
        inflater = LayoutInflater.from(context);

        progressDialog = new Dialog(context);
        progressDialog.setContentView(LayoutInflater.from(context).inflate(R.layout.raw_progress, null));
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Image rows use the raw_images layout directly, not the layoutId given to the
        // constructor.
        if (viewType != 1) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_images, parent, false);
            return new ImageViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_unified, parent, false);

            return new NativeAdViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        if (getItemViewType(position) != 1) {

            final ImageViewHolder viewHolder = (ImageViewHolder) holder;

            final ImageItem imageItem = (ImageItem) images.get(position);

            // An empty url skips the network load and shows the placeholder straight away. A null
            // url would throw a NullPointerException on this equals call.
            if (!imageItem.url.equals("")) {

                Picasso.get()
                        .load(imageItem.url)
                        .placeholder(R.drawable.placeholder)
                        .into(viewHolder.image, new Callback() {
                            @Override
                            public void onSuccess() {
                                // The spinner is hidden on both success and error, so it does not
                                // stay up after the request ends.
                                viewHolder.progressBar.setVisibility(View.GONE);
                            }
                            @Override
                            public void onError(Exception e) {
                                viewHolder.progressBar.setVisibility(View.GONE);
                            }
                        });

            } else {

                viewHolder.image.setImageResource(R.drawable.placeholder);
                viewHolder.progressBar.setVisibility(View.GONE);
            }

            viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Applies the tapped url as the editor background, then closes this picker.
                    CreateQuoteActivity.loadBackground(imageItem.url, context);
                    ((Activity) context).finish();
                }
            });
        } else {
            populateAd((UnifiedNativeAd) images.get(position),
                    ((NativeAdViewHolder) holder).getAdView());
        }
    }

    /**
     * Copies the ad's text assets into the views registered on adView, then binds the ad object
     * last. Headline, body and call to action are set without null checks, while icon, price,
     * store, rating and advertiser are each hidden when absent.
     */
    private void populateAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        adView.setVisibility(View.VISIBLE);
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        NativeAd.Image icon = nativeAd.getIcon();

        // A missing icon is made INVISIBLE, which keeps its space in the layout. The other
        // optional assets use GONE instead.
        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.GONE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.GONE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        // The rating is a Double, and floatValue converts it for RatingBar; for example 4.5
        // becomes 4.5f.
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.GONE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAd);
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView retryImage, image;
        CardView cardView;
        private final ProgressBar progressBar;

        public ImageViewHolder(View view) {
            super(view);
            retryImage = (ImageView) view.findViewById(R.id.imageRetry);
            cardView = (CardView) view.findViewById(R.id.cardViewQuotes);
            image = (ImageView) view.findViewById(R.id.rawImageQuotes);
            progressBar = view.findViewById(R.id.rawProgress);
        }
    }
}
