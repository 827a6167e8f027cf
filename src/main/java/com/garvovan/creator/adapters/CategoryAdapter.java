/*
 * Lists quote categories in a RecyclerView. Each card shows a random gradient, an image loaded by
 * Picasso and the category title. Tapping a card stores its index in selectedPosition, then either
 * shows a loaded interstitial ad or opens RandomPictureActivity straight away. When the ad is
 * shown, its close listener opens the same activity for the stored index. The interstitial is only
 * created when AppPrefs.isAds() and AppUtils.connected are both true at construction time.
 */
package com.garvovan.creator.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.garvovan.creator.AppPrefs;
import com.garvovan.creator.R;
import com.garvovan.creator.RandomPictureActivity;
import com.garvovan.creator.model.QuotesCategoryResponse;
import com.garvovan.creator.parsing.AppUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Random;

public class CategoryAdapter extends RecyclerView.Adapter {


    private final Context context;
    private final int itemLayout;
    private final ArrayList<QuotesCategoryResponse.Category> items;
    /**
     * Thumbnail height in pixels, computed once in the constructor from the display height.
     */
    private final int thumbHeight;
    LayoutInflater inflater;
    /**
     * Stays null unless ads were enabled and the device was connected when the adapter was built,
     * which is why showAdOrOpen checks for null.
     */
    private InterstitialAd interstitialAd;
    /**
     * The only link between a tap and the activity opened after the ad closes: the click handler
     * writes it and onAdClosed reads it.
     */
    private int selectedPosition;
    private AppPrefs preferences;
	

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createItemViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The cast holds because createItemViewHolder is the only source of holders for this
		// adapter.
		bindViewHolder((CategoryViewHolder) holder, position);
	}
	
    public class CategoryViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView title;
        private final ProgressBar progressBar;
        CardView card;

        public CategoryViewHolder(View v) {
            super(v);

            image = (ImageView) v.findViewById(R.id.imgRawCat);
            title = (TextView) v.findViewById(R.id.txtRawCat);
            card = (CardView) v.findViewById(R.id.cardView);
            progressBar = (ProgressBar) v.findViewById(R.id.rawProgressQuote);

        }
    }

    public CategoryAdapter(Context context, int itemLayout, ArrayList<QuotesCategoryResponse.Category> items) {

        this.context = context;
        this.itemLayout = itemLayout;
        this.items = items;
        inflater = LayoutInflater.from(context);
        preferences = new AppPrefs(context);

        // Both conditions are read only here, so later changes to the ad preference or
        // connectivity do not affect an existing adapter.
        if (preferences.isAds()) {
            if (AppUtils.connected) {
                setupInterstitial();
            }
        }

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        WindowManager window = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
        // getMetrics overwrites the resource metrics object with the default display's current
        // values before the height is read.
        window.getDefaultDisplay().getMetrics(metrics);
        // Integer division, so a 1920 px tall screen gives 1920 / 7 = 274 px per thumbnail.
        thumbHeight = metrics.heightPixels / 7;

    }

    public CategoryViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(itemLayout, parent, false);
        return new CategoryViewHolder(view);
    }

    public void bindViewHolder(final CategoryViewHolder holder, final int position) {

        // Changes the existing layout params in place, so every bound row gets the same fixed
        // height regardless of image size.
        holder.image.getLayoutParams().height = thumbHeight;

        Random r = new Random();

        // Green is drawn from 0..199 while red and blue use 0..255, so neither end of the gradient
        // can reach full green.
        int color1 = Color.argb(255, r.nextInt(256), r.nextInt(200), r.nextInt(256));

        int color2 = Color.argb(255, r.nextInt(256), r.nextInt(200), r.nextInt(256));

        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.BL_TR,
                new int[]{color1, color2});
        drawable.setCornerRadius(0f);
        // The gradient stays visible only when the url is empty, because Picasso puts its
        // placeholder into the view as soon as a load starts.
        holder.image.setImageDrawable(drawable);


        // With an empty url no load is started, so the spinner has to be hidden here or it would
        // spin forever.
        if (!items.get(position).url.equals("")) {
            Picasso.get().load(items.get(position).url).placeholder(R.drawable.placeholder).into(holder.image, new Callback() {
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
            holder.progressBar.setVisibility(View.GONE);
        }

        holder.title.setText(items.get(position).title);
        holder.card.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // position is the index captured when this row was bound, and it is what
                    // openPicture later looks up in items.
                    selectedPosition = position;
                    showAdOrOpen();
                }
            });
        // The typeface is read from assets again on every bind.
        Typeface fontFace=Typeface.createFromAsset(context.getAssets(),"fonts/AndesCondensedBook.otf");
        holder.title.setTypeface(fontFace);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Builds the interstitial, starts loading it and attaches the close listener. A tap that
     * arrives before loading finishes takes the direct-open path instead.
     */
    private void setupInterstitial() {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getResources().getString(R.string.interstitial_ad_unit_id));
        AdRequest adRequest = new AdRequest.Builder()
			.addTestDevice("B21FFD3EDA7DBF9BAB924985B1AE8779")
			.build();
        interstitialAd.loadAd(adRequest);
        // open the chosen category once the ad is dismissed
        interstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					super.onAdClosed();
					openPicture(selectedPosition);
				}
			});
    }

    /**
     * If the ad is missing, still loading or failed to load, the category opens at once. Otherwise
     * opening is deferred to onAdClosed.
     */
    private void showAdOrOpen() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            openPicture(selectedPosition);
        }
    }

    /**
     * Passes the category title as "name" and its keyword as "keyword" to RandomPictureActivity.
     */
    private void openPicture(int position) {
        Intent intent = new Intent(context, RandomPictureActivity.class);
        intent.putExtra("name", items.get(position).title);
        intent.putExtra("keyword", items.get(position).keyword);
        context.startActivity(intent);
    }


}
