/*
 * Shows a grid of picture items mixed with Google native ads, all held in one list of plain
 * Objects. getItemViewType checks each entry's runtime class, which selects the layout and holder
 * in onCreateViewHolder and the binding branch in onBindViewHolder. Tapping a picture hands its
 * URL to CreateQuoteActivity.loadOverlay and finishes the hosting Activity. Ad entries are filled
 * field by field in populateAdView. The list sits in a static field, so the most recently
 * constructed adapter decides what every instance and any outside reader sees.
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
import com.garvovan.creator.model.ImageResponse;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ImageAdsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private final Context context;
    private final int spanCount;
    /**
     * Static, so the constructor's this.items assignment replaces the class-wide list that all
     * instances share.
     */
    public static ArrayList<Object> items;
    LayoutInflater inflater;
    /**
     * A dialog built from raw_progress with a transparent window background, so only the layout's
     * own content is drawn.
     */
    private final Dialog progressDialog;


    public class ImageViewHolder extends RecyclerView.ViewHolder{
        ImageView retryImage;
        CardView card;
        ImageView image;
        private final ProgressBar progressBar;


        public ImageViewHolder(View v) {
            super(v);

            retryImage = (ImageView) v.findViewById(R.id.imageRetry);
            card = (CardView) v.findViewById(R.id.cardViewQuotes);
            image = (ImageView) v.findViewById(R.id.rawImageQuotes);
            progressBar = (ProgressBar) v.findViewById(R.id.rawProgress);

        }
    }


    public ImageAdsAdapter(Context context, int spanCount, ArrayList<Object> items){

        this.context = context;
        this.spanCount = spanCount;
        this.items = items;
        inflater = LayoutInflater.from(context);

        progressDialog=new Dialog(context);
        // Inflated with a null parent, so the root's layout_ attributes are not applied; the
        // dialog window sizes the content instead.
        progressDialog.setContentView(LayoutInflater.from(context).inflate(R.layout.raw_progress,null));
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // native ads are shown with view type 1, images with view type 0
    @Override
    public int getItemViewType(int position) {
        // Anything that is not a UnifiedNativeAd gets type 0 and is later cast to
        // ImageResponse.ImageItem, so the list may hold only those two kinds.
        if (items.get(position) instanceof UnifiedNativeAd) {
            return 1;
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;
        switch (viewType) {
            // The default branch covers type 0 and any other value, so every non-ad row gets an
            // ImageViewHolder.
            default:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.raw_images, parent, false);
                return new ImageViewHolder(view);
            case 1:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.ad_unified, parent, false);
                // Wraps the ad_unified layout; populateAdView reaches the ad view through
                // getAdView.
                return new NativeAdViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {

        // This uses the same type test as onCreateViewHolder, so the holder cast below always
        // matches the holder created for this position.
        if (getItemViewType(position) != 1){

            final ImageViewHolder holder = (ImageViewHolder) viewHolder;
            // Entries in the image branch must be ImageResponse.ImageItem or the cast throws.
            final ImageResponse.ImageItem item = (ImageResponse.ImageItem) items.get(position);
            if (!item.url.equals("")) {
                Picasso.get().load(item.url).placeholder(R.drawable.placeholder).into(holder.image, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        holder.progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Exception e) {
                        holder.progressBar.setVisibility(View.GONE);
                    }
                });
            } else {
                // An empty url sets the placeholder directly and starts no load, so the spinner is
                // hidden at once.
                holder.image.setImageResource(R.drawable.placeholder);
                holder.progressBar.setVisibility(View.GONE);
            }
			holder.card.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// context must be an Activity because of the cast on the next line.
						// Finishing it returns the user to the screen that receives the overlay.
						CreateQuoteActivity.loadOverlay(item.url,context);
						((Activity)context).finish();
					}

				});
        } else {
			// Reuses the NativeAdViewHolder's ad view for this position's ad object.
			populateAdView((UnifiedNativeAd) items.get(position),((NativeAdViewHolder) viewHolder).getAdView());
        }
		
    }
	
	/**
	 * Fills the headline, body and call-to-action text, then shows or hides each optional asset
	 * depending on whether the ad supplies it. setNativeAd is called last so the ad is registered
	 * with the view only after its content is set.
	 */
	private void populateAdView(UnifiedNativeAd nativeAd,UnifiedNativeAdView adView) {
	
        adView.setVisibility(View.VISIBLE);
		
        ((TextView) (adView.getHeadlineView())).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

		NativeAd.Image icon = nativeAd.getIcon();

		if (icon == null) {
			// A missing icon uses INVISIBLE, which keeps its space in the layout, while the other
			// missing assets below use GONE and collapse.
			adView.getIconView().setVisibility(View.INVISIBLE);
		} else {
			((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
			adView.getIconView().setVisibility(View.VISIBLE);
		}

		// Price, store, star rating and advertiser are optional on a native ad; each is hidden
		// with GONE when null so the layout closes up.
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

		if (nativeAd.getStarRating() == null) {
			adView.getStarRatingView().setVisibility(View.GONE);
		} else {
			((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
			adView.getStarRatingView().setVisibility(View.VISIBLE);
		}

		if (nativeAd.getAdvertiser() == null) {
			adView.getAdvertiserView().setVisibility(View.GONE);
		} else {
			((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
			adView.getAdvertiserView().setVisibility(View.VISIBLE);
		}	
        // Must come after the asset views are filled, so the registered view already shows the
        // ad's content.
        adView.setNativeAd(nativeAd);
    }
}
