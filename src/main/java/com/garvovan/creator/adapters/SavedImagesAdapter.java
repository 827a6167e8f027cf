/*
 * Displays saved quote images from files in cards of random height and opens the full-screen
 * viewer for a tapped one, sometimes after an interstitial ad. Each bind decodes a bitmap on the
 * calling thread, preferring a same-named copy in the app's "hidden" directory over the listed
 * file. A tap records the position in pendingPosition, and showAdThenOpen either shows the ad or
 * opens the viewer at once; when an ad is shown, its close listener opens the viewer. The viewer
 * receives the whole list and the index.
 */
package com.garvovan.creator.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.garvovan.creator.AppPrefs;
import com.garvovan.creator.R;
import com.garvovan.creator.SavedImagesActivity;
import com.garvovan.creator.model.ImageFile;
import com.garvovan.creator.parsing.AppUtils;

import java.io.File;
import java.util.ArrayList;

public class SavedImagesAdapter extends RecyclerView.Adapter {

    LayoutInflater inflater;
    AppPrefs settings;
    private final Context context;
    private final int layoutId;
    private final ArrayList<ImageFile> items;
    private InterstitialAd interstitialAd;
    /**
     * Set before showAdThenOpen on each tap. The direct path and the ad-close listener both read
     * it.
     */
    private int pendingPosition;
    /**
     * Card heights are drawn between a quarter and a third of the screen height; on a 1920-pixel
     * screen, heightSmall is 480 and heightLarge is 640.
     */
    private final int screenHeight, heightLarge, heightSmall;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        showImage((SavedImageViewHolder) holder, position);
    }

    public SavedImagesAdapter(Context context, int layoutId, ArrayList<ImageFile> items) {
        this.context = context;
        this.layoutId = layoutId;

        this.items = items;
        inflater = LayoutInflater.from(context);

        settings = new AppPrefs(context);
        // When this condition fails, interstitialAd stays null and every tap opens the viewer
        // directly.
        if (settings.isAds() && AppUtils.connected) {
            loadInterstitial();
        }

        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        heightLarge = screenHeight / 3;
        heightSmall = screenHeight / 4;
    }

    public SavedImageViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(layoutId, parent, false);
        return new SavedImageViewHolder(itemView);
    }

    public void showImage(final SavedImageViewHolder holder, final int position) {

        // A new random height is chosen on every bind, so a card can change size when it scrolls
        // back into view. The exact bounds depend on AppUtils.randomInt.
        holder.imageView.getLayoutParams().height = AppUtils.randomInt(heightSmall, heightLarge);

        // Below, only the part after the last "/" is kept; for example ".../Quotes/q1.png" gives
        // "q1.png", which is then looked up in the hidden directory.
        String path = items.get(position).getFile().getAbsolutePath();

        // Prefer the copy of the same file name kept in the "hidden" folder
        File cached = new File(AppUtils.getAppDirectory("hidden") + "/" + path.substring(path.lastIndexOf("/") + 1));
        Bitmap bitmap;

        if (cached.exists()) {
            // decodeFile loads the bitmap at full size and returns null for a file it cannot
            // decode, which leaves the image view empty.
            bitmap = BitmapFactory.decodeFile(cached.getAbsolutePath());
        } else {
            bitmap = BitmapFactory.decodeFile(items.get(position).getFile().getAbsolutePath());
        }
        holder.imageView.setImageBitmap(bitmap);
        // FIT_XY stretches the bitmap to the random card height without keeping its aspect ratio.
        holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pendingPosition = position;
                showAdThenOpen();
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class SavedImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        CardView cardView;
        ProgressBar progressBar;

        public SavedImageViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.rawImageQuotes);
            cardView = view.findViewById(R.id.cardViewQuotes);
            progressBar = view.findViewById(R.id.rawProgress);
            // The spinner is hidden at creation because decoding finishes inside bind, so there is
            // no loading state to show.
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Loads a single interstitial for the lifetime of the adapter.
     */
    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getResources().getString(R.string.interstitial_ad_unit_id));
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();
        interstitialAd.loadAd(adRequest);
        // When the listener's onAdClosed runs, the screen opens at pendingPosition. This is the path
        // taken after show() shows the ad.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                openSavedImages(pendingPosition);
            }
        });


    }

    private void openSavedImages(int position) {

        Intent intent=new Intent(context,SavedImagesActivity.class);
        // An ArrayList matches the Serializable overload of putExtra, so its ImageFile elements
        // are serialized along with it.
        intent.putExtra("outputfile",items);
        intent.putExtra("pos",position);

        context.startActivity(intent);
    }

    /**
     * If the ad exists and isLoaded() is true, show() is called and opening is left to the listener.
     * Otherwise the screen opens directly.
     */
    private void showAdThenOpen() {
        if (interstitialAd != null && interstitialAd.isLoaded())
            interstitialAd.show();
        else {
            openSavedImages(pendingPosition);
        }
    }
}
