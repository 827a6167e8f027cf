/*
 * Binds a list of saved Favourite quotes into RecyclerView cards and opens the preview screen for
 * a tapped card, sometimes after an interstitial ad. Each bind writes the author and quote text.
 * It then paints the background either from the item's two stored gradient colours or from a
 * random gradient with the item's image loaded over it. A tap stores the position in the shared
 * pendingPosition field before showAdThenOpen runs, because the ad listener built in
 * loadInterstitial reads that field when the ad closes and starts the preview. The ad is requested
 * only at construction, and only when ads are enabled in preferences and the connected flag is
 * set.
 */
package com.garvovan.creator.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.garvovan.creator.AppPrefs;
import com.garvovan.creator.FavQuotesPreviewActivity;
import com.garvovan.creator.R;
import com.garvovan.creator.model.Favourite;
import com.garvovan.creator.parsing.AppUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Random;

public class FavQuotesAdapter extends RecyclerView.Adapter {

    LayoutInflater inflater;
    AppPrefs settings;
    private final Context context;
    private final int layoutId;
    private final ArrayList<Favourite> quotes;
    private InterstitialAd interstitialAd;
    /**
     * Position of the last tapped card. It is written before showAdThenOpen, and both the direct
     * path and the ad-close listener read it, so it must be set first.
     */
    private int pendingPosition;
    /**
     * A quarter of the screen height in pixels, for example 1920 / 4 = 480. It is applied to the
     * image view of image-type items.
     */
    private final int thumbHeight;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        showQuote((QuoteViewHolder) holder, position);
    }

    public FavQuotesAdapter(Context context, int layoutId, ArrayList<Favourite> quotes) {
        this.context = context;
        this.layoutId = layoutId;

        this.quotes = quotes;
        inflater = LayoutInflater.from(context);

        settings = new AppPrefs(context);

        thumbHeight=context.getResources().getDisplayMetrics().heightPixels/4;

        // When this condition fails, interstitialAd stays null and showAdThenOpen falls through to
        // opening the preview directly.
        if (settings.isAds() && AppUtils.connected) {
            loadInterstitial();
        }
    }

    public QuoteViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(layoutId, parent, false);
        return new QuoteViewHolder(itemView);
    }

    public void showQuote(final QuoteViewHolder holder, final int position) {

        // The author is prefixed with a tilde, so an author "X" shows as "~X".
        holder.authorText.setText("~" + quotes.get(position).getAuthor());
        holder.quoteText.setText(quotes.get(position).getQuote());

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener captures the position from bind time and copies it to the field, so
                // the ad listener can later open the same item.
                pendingPosition = position;
                showAdThenOpen();
            }
        });

        // Fresh random colours are picked on every bind, so an image-type card's backdrop changes
        // each time it is rebound. Alpha 200 of 255 keeps them partly transparent, and the green
        // channel stays below 200 while red and blue span 0 to 255.
        Random rnd = new Random();
        int startColor = Color.argb(200,rnd.nextInt(256) , rnd.nextInt(200), rnd.nextInt(256));
        int endColor = Color.argb(200,rnd.nextInt(256) , rnd.nextInt(200), rnd.nextInt(256));

        // Only the exact string "gradient" takes this branch. Any other type, including one with
        // different casing, is treated as an image item.
        if(quotes.get(position).getType().equals("gradient")){
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BL_TR,
                    new int[]{quotes.get(position).getColor1(),quotes.get(position).getColor2()});
            gradientDrawable.setCornerRadius(0f);
            holder.backgroundLayout.setBackground(gradientDrawable);
            holder.backgroundImage.setVisibility(View.GONE);


        }else {

            // Reset to visible because a recycled holder may have been hidden by a gradient item
            // or by a failed image load.
            holder.backgroundImage.setVisibility(View.VISIBLE);

            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BL_TR,
                new int[]{startColor,endColor});
            gradientDrawable.setCornerRadius(0f);
            // The height is set directly on the existing layout params, so every image card gets
            // the same quarter-screen height.
            holder.backgroundImage.getLayoutParams().height=thumbHeight;
            holder.backgroundLayout.setBackground(gradientDrawable);
            Picasso.get().load(quotes.get(position).getImage()).into(holder.backgroundImage, new Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(Exception e) {
                    // When the load fails, the image view is hidden and only the random gradient
                    // remains.
                    holder.backgroundImage.setVisibility(View.GONE);
                }
            });
        }

        // The typeface is created from the asset on every bind and applied only to the quote text;
        // the author keeps its layout font.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/AndesCondensedBook.otf");
        holder.quoteText.setTypeface(typeface);

    }

    @Override
    public int getItemCount() {
        return quotes.size();
    }

    public class QuoteViewHolder extends RecyclerView.ViewHolder {
        TextView quoteText, authorText;
        LinearLayout backgroundLayout;
        ImageView backgroundImage;
        CardView cardView;

        public QuoteViewHolder(View view) {
            super(view);
            quoteText = view.findViewById(R.id.rawtxtQuotesList);
            authorText = view.findViewById(R.id.rawtxtQuotesListAuthor);
            backgroundLayout = view.findViewById(R.id.layoutQuotes);
            backgroundImage = view.findViewById(R.id.imgRawQuotesList);
            cardView = view.findViewById(R.id.cardViewList);
        }
    }

    /**
     * Requests one interstitial with the ad unit id from resources. Its listener's onAdClosed
     * opens the preview at pendingPosition. This class does not request another ad after one has
     * been shown.
     */
    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getResources().getString(R.string.interstitial_ad_unit_id));
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                openPreview(pendingPosition);
            }
        });


    }

    /**
     * Starts the preview activity and passes only the index under the "pos" extra, not the quote
     * list.
     */
    private void openPreview(int position) {

        Intent intent=new Intent(context, FavQuotesPreviewActivity.class);
        intent.putExtra("pos",position);

        context.startActivity(intent);
    }

    private void showAdThenOpen() {
        // If the ad exists and isLoaded() is true, show() is called and the listener opens the preview.
        // Otherwise it opens at once.
        if (interstitialAd != null && interstitialAd.isLoaded())
            interstitialAd.show();
        else {
            openPreview(pendingPosition);
        }
    }
}
