/*
 * Builds full-page quote previews for a ViewPager from a list of Favourite items. Each page is
 * inflated fresh in instantiateItem and styled in one of two ways: a stored two-colour gradient,
 * or a random gradient under the item's own font and optional image. The page is then added to the
 * container and returned as the page key. destroyItem and isViewFromObject both cast that key to
 * LinearLayout, so the root of raw_pager_quotes must be a LinearLayout.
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
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.garvovan.creator.R;
import com.garvovan.creator.model.Favourite;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Random;

public class QuotesPagerAdapter extends PagerAdapter {

    private final Context context;

    private final int layoutId;
    private final LayoutInflater inflater;
    private final ArrayList<Favourite> quotes;

    public QuotesPagerAdapter(Context context, int layoutId, ArrayList<Favourite> quotes) {

        this.context = context;
        this.layoutId = layoutId;
        this.quotes = quotes;

        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return quotes.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The inflated page view itself is the key object, so an identity comparison matches a
        // page to its view.
        return view == ((LinearLayout) object);

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Inflated with a null parent and attached to the container by hand below, since this
        // adapter adds its own pages.
        View itemView = inflater.inflate(R.layout.raw_pager_quotes, null);

        TextView quoteText = itemView.findViewById(R.id.txtQuotesPreview);
        TextView quoteAuthor = itemView.findViewById(R.id.txtAuthorPreview);
        ImageView textLogo = itemView.findViewById(R.id.txtQuoteApp);
        ImageView imageView = itemView.findViewById(R.id.imgPreview);
        FrameLayout backgroundLayout = itemView.findViewById(R.id.layoutPreview);

        // Tags the page with its index.
        itemView.setTag(position);

        Random rnd = new Random();
        // Fully opaque random colours (alpha 255). Green stays below 200 while red and blue range
        // over 0 to 255.
        int startColor = Color.argb(255, rnd.nextInt(256), rnd.nextInt(200), rnd.nextInt(256));
        int endColor = Color.argb(255, rnd.nextInt(256), rnd.nextInt(200), rnd.nextInt(256));

        Typeface typeface;

        // Default font for every page; image-type items replace it below with their own font
        // asset.
        typeface=Typeface.createFromAsset(context.getAssets(), "fonts/AndesCondensedBook.otf");
        quoteAuthor.setTypeface(typeface);
        quoteText.setTypeface(typeface);

        // Only the exact string "gradient" selects the stored colours; every other type takes the
        // image branch.
        if (quotes.get(position).getType().equals("gradient")) {
            int color1 = quotes.get(position).getColor1();
            int color2 = quotes.get(position).getColor2();
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BL_TR,
                    new int[]{color1, color2});
            gradientDrawable.setCornerRadius(0f);
            backgroundLayout.setBackground(gradientDrawable);
            // INVISIBLE keeps the image's space in the layout, while GONE removes the logo
            // entirely.
            imageView.setVisibility(View.INVISIBLE);
            textLogo.setVisibility(View.GONE);

        } else {
            textLogo.setVisibility(View.VISIBLE);
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BL_TR,
                    new int[]{startColor, endColor});
            gradientDrawable.setCornerRadius(0f);
            backgroundLayout.setBackground(gradientDrawable);

            // getFont must name an asset path; its typeface replaces the default on both text
            // views.
            typeface = Typeface.createFromAsset(context.getAssets(), quotes.get(position).getFont());
            quoteText.setTypeface(typeface);
            quoteAuthor.setTypeface(typeface);

            // With an empty image string, the random gradient stands alone and the image stays
            // INVISIBLE. A failed load instead hides the image with GONE.
            if (!quotes.get(position).getImage().equals("")) {

                imageView.setVisibility(View.VISIBLE);

                Picasso.get().load(quotes.get(position).getImage()).into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(Exception e) {
                        imageView.setVisibility(View.GONE);
                    }
                });
            } else {

                imageView.setVisibility(View.INVISIBLE);
            }
        }
        quoteAuthor.setText("~" + quotes.get(position).getAuthor());
        quoteText.setText(quotes.get(position).getQuote());
        // Shadows use a larger radius and offset on the quote (5) than on the author (3), both in
        // semi-transparent black.
        quoteText.setShadowLayer(5, 5, 5, Color.argb(150, 0, 0, 0));
        quoteAuthor.setShadowLayer(3, 3, 3, Color.argb(150, 0, 0, 0));

        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the ViewPager destroy and rebuild every page after
        // notifyDataSetChanged instead of reusing them.
        return POSITION_NONE;
    }
}
