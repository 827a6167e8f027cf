/*
 * Builds ViewPager pages, one per quote. Each page shows the quote and the "~"-prefixed author
 * over a random opaque gradient, in a font loaded from assets and with drop shadows. The page root
 * is tagged with its position, and the gradient container is tagged with its two colors.
 * getItemPosition returns POSITION_NONE, so every data change rebuilds the pages with fresh
 * colors.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvovan.creator.R;
import com.garvovan.creator.model.QuoteResponse;

import java.util.ArrayList;
import java.util.Random;

public class QuotesPreviewPagerAdapter extends androidx.viewpager.widget.PagerAdapter {

    private final Context context;
    private final int pageLayout;
    private final ArrayList<QuoteResponse.Quote> quotes;
    private final LayoutInflater inflater ;


    public QuotesPreviewPagerAdapter(Context context, int pageLayout, ArrayList<QuoteResponse.Quote> quotes){
        this.context = context;
        this.pageLayout = pageLayout;
        this.quotes =  quotes;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return quotes.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The object is the view returned by instantiateItem, so identity comparison is enough;
        // the cast requires the page root to be a LinearLayout.
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Inflated with no parent, so it is attached by hand with container.addView before being
        // returned.
        View v = inflater.inflate(R.layout.raw_pager_quotes,null);
        TextView quoteText = (TextView) v.findViewById(R.id.txtQuotesPreview);
        TextView authorText = (TextView) v.findViewById(R.id.txtAuthorPreview);
        FrameLayout container2 = (FrameLayout) v.findViewById(R.id.layoutPreview);
        // The position tag lets code holding a page view find which quote it shows.
        v.setTag(position);
        Random r = new Random();
        // Green is limited to 0..199; the alpha of 255 makes both ends of the gradient fully
        // opaque.
        int color1 = Color.argb(255, r.nextInt(256), r.nextInt(200), r.nextInt(256));
        int color2 = Color.argb(255, r.nextInt(256), r.nextInt(200), r.nextInt(256));
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.BL_TR,
                new int[]{color1, color2});
        drawable.setCornerRadius(0f);
        container2.setBackground(drawable);

        // keep the gradient colors so the page background can be read back later
        container2.setTag(new int[]{color1,color2});
        authorText.setText("~"+quotes.get(position).author);
        quoteText.setText(quotes.get(position).quote);
        Typeface fontFace=Typeface.createFromAsset(context.getAssets(),"fonts/AndesCondensedBook.otf");
        authorText.setTypeface(fontFace);
        quoteText.setTypeface(fontFace);
        // The quote gets a larger shadow offset and radius than the author (5 vs 3), using the
        // same 150-alpha black.
        quoteText.setShadowLayer(5.0f, 5.0f, 5.0f, Color.argb(150, 0,0,0));
        authorText.setShadowLayer(3.0f, 3.0f, 3.0f, Color.argb(150, 0,0,0));
        container.addView(v);
        return v;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes exactly the view that instantiateItem added; the cast again assumes a
        // LinearLayout root.
        container.removeView((LinearLayout) object);

    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager destroy and recreate every page on
        // notifyDataSetChanged, so each refresh draws new random gradients.
        return POSITION_NONE;
    }

}
