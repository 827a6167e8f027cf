/*
 * Builds ViewPager pages that pair each quote with the picture at the same index. Each page shows
 * the picture, loaded by Picasso over a random gradient, and the quote text in a font picked at
 * random from 32 asset paths. Each page records its own values in view tags: the root holds its
 * position, the image holds its URL and the text view holds its font path. Those tags let code
 * working with a page read back exactly what it shows. getItemPosition returns POSITION_NONE, so a
 * data change rebuilds every page with new colors and fonts.
 */
package com.garvovan.creator.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.garvovan.creator.R;
import com.garvovan.creator.model.GarvoVanResponse;
import com.garvovan.creator.parsing.AppUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Random;

import me.grantland.widget.AutofitTextView;

public class RandomPagerAdapter extends androidx.viewpager.widget.PagerAdapter {

    private final Context context;
    private final int pageLayout;
    private final ArrayList<GarvoVanResponse.Quote> randomQuotes;
    /**
     * Indexed by the quote position, so it needs at least as many entries as randomQuotes, since
     * getCount counts quotes only.
     */
    private final ArrayList<GarvoVanResponse.PictureItem> pictures;
    private final LayoutInflater inflater;
    /**
     * Public and filled in the constructor with 32 asset paths; fontIndex is an index into it.
     */
    public ArrayList<String> fontPaths ;
    /**
     * Overwritten on every instantiateItem, so it holds the index of the page built most recently,
     * which need not be the page on screen. The text view's tag keeps each page's own path.
     */
    public int fontIndex;

    public RandomPagerAdapter(Context context, int pageLayout, ArrayList<GarvoVanResponse.Quote> quotes, ArrayList<GarvoVanResponse.PictureItem> pictures){

        this.context = context;
        this.pageLayout = pageLayout;
        this.randomQuotes = quotes;
        this.pictures = pictures;
        fontPaths  = new ArrayList<>();
        inflater =  LayoutInflater.from(context);
        fontPaths.add("fonts/3_Merienda-Regular.ttf");
        fontPaths.add("fonts/4_Hilarious_0.ttf");
        fontPaths.add("fonts/6_KeeponTruckin_1.ttf");
        fontPaths.add("fonts/7_LET'SEAT.TTF");
        fontPaths.add("fonts/8_OogieBoogie_1.ttf");
        fontPaths.add("fonts/9_Bubblegum_1.ttf");
        fontPaths.add("fonts/10_Rancho-Regular.ttf");
        fontPaths.add("fonts/11_UnicaOne-Regular.ttf");
        fontPaths.add("fonts/12_Decibel.ttf");
        fontPaths.add("fonts/13_AbrilFatface-Regular.ttf");
        fontPaths.add("fonts/14_Acme-Regular.ttf");
        fontPaths.add("fonts/15_Akadora.ttf");
        fontPaths.add("fonts/16_Pacifico-Regular.ttf");
        fontPaths.add("fonts/18_BerkshireSwash-Regular.ttf");
        fontPaths.add("fonts/19_CabinSketch-Regular.ttf");
        fontPaths.add("fonts/21_KaushanScript-Regular.ttf");
        fontPaths.add("fonts/22_ChokoPlain.ttf");
        fontPaths.add("fonts/23_Hillock_(BRK)_1.ttf");
        fontPaths.add("fonts/24_Oswald-Light.ttf");
        fontPaths.add("fonts/25_DancingScript-Bold.ttf");
        fontPaths.add("fonts/26_OpenSansCondensed-Light.ttf");
        fontPaths.add("fonts/27_TitilliumWeb-Regular.ttf");
        fontPaths.add("fonts/28_ConcertOne-Regular.ttf");
        fontPaths.add("fonts/29_PoorStory-Regular.ttf");
        fontPaths.add("fonts/2_Cinzel-Regular.ttf");
        fontPaths.add("fonts/Atelas.ttf");
        fontPaths.add("fonts/IndieFlower.ttf");
        fontPaths.add("fonts/LeckerliOne-Regular.ttf");
        fontPaths.add("fonts/menufont.otf");
        fontPaths.add("fonts/Raleway-Regular.ttf");
        fontPaths.add("fonts/RuslanDisplay.ttf");
        fontPaths.add("fonts/Satisfy-Regular.ttf");
    }

    @Override
    public int getCount() {
        return randomQuotes.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The object is the view returned by instantiateItem; the cast requires the page root to
        // be a LinearLayout.
        return view == ((LinearLayout)object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Inflated without a parent and attached to the container by hand at the end of this
        // method.
        View v = inflater.inflate(R.layout.raw_random, null);
        FrameLayout layout = (FrameLayout) v.findViewById(R.id.layoutSave);
        final ImageView image = (ImageView) v.findViewById(R.id.imageRandom);
        AutofitTextView text = (AutofitTextView) v.findViewById(R.id.txtRandom);
        LinearLayout layoutText = (LinearLayout) v.findViewById(R.id.layoutOverlay);
		final ProgressBar progressBar= (ProgressBar) v.findViewById(R.id.rawProgress);
		
        text.setText(randomQuotes.get(position).quote);
        Random r = new Random();
        // Green is limited to 0..199 while red and blue span 0..255, all fully opaque.
        int color1 = Color.argb(255, r.nextInt(256), r.nextInt(200), r.nextInt(256));
        int color2 = Color.argb(255, r.nextInt(256), r.nextInt(200), r.nextInt(256));
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.BL_TR,
                new int[]{color1, color2});
        drawable.setCornerRadius(0f);
        layout.setBackgroundDrawable(drawable);
        v.setTag(position);

		// Picasso's placeholder covers the gradient while loading; the callback only changes the
		// spinner and the image visibility.
		Picasso.get().load(pictures.get(position).url).placeholder(R.drawable.placeholder).into(image, new Callback() {
				@Override
				public void onSuccess() {
					progressBar.setVisibility(View.GONE);
				}

				@Override
				public void onError(Exception e) {
					// On failure the image is made invisible, so the gradient behind it shows
					// instead of the placeholder.
					image.setVisibility(View.INVISIBLE);
					progressBar.setVisibility(View.GONE);
				}
			});
			
		// The URL tag lets code that reads the page recover which picture it shows.
		image.setTag(pictures.get(position).url);

        // each page gets a random font; its path is kept in the text view's tag
        fontIndex = AppUtils.randomInt(0, fontPaths.size() - 1);
        // The font is read from assets again for every page built.
        Typeface font = Typeface.createFromAsset(context.getAssets(), fontPaths.get(fontIndex));
        text.setTag(fontPaths.get(fontIndex));
        text.setTypeface(font);
        text.setShadowLayer(5.0f, 5.0f, 5.0f, Color.argb(150, 0, 0, 0));
        container.addView(v);
        return v;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem added for this position.
        container.removeView((LinearLayout) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged rebuild every page, so pictures stay but
        // gradients and fonts are drawn again.
        return POSITION_NONE;
    }


}
