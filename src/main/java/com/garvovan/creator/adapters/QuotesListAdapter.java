/*
 * Lists quotes in a RecyclerView, each with its author, a font loaded from assets and a random
 * semi-transparent gradient background. What a tap does depends on the mode string given to the
 * constructor. The quote list sits in a static field that the constructor overwrites.
 */
package com.garvovan.creator.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.garvovan.creator.AddQuotesActivity;
import com.garvovan.creator.QuotesPreviewActivity;
import com.garvovan.creator.R;
import com.garvovan.creator.model.QuoteResponse;

import java.util.ArrayList;
import java.util.Random;

public class QuotesListAdapter extends RecyclerView.Adapter {


    private final Context context;
    private final int itemLayout;
    /**
     * Static, so constructing a new adapter replaces the list seen by every instance and by
     * outside code that reads QuotesListAdapter.quotes.
     */
    public static ArrayList<QuoteResponse.Quote> quotes;
    LayoutInflater inflater;
    /**
     * Compared against "show" on every tap; it is fixed when the adapter is built.
     */
    private final String mode;
	

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createItemViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The cast holds because createItemViewHolder is the only source of holders for this
		// adapter.
		bindViewHolder((QuotesViewHolder) holder, position);
	}
	
    public class QuotesViewHolder extends RecyclerView.ViewHolder {

        TextView quoteText;
        TextView authorText;
        CardView card;
        LinearLayout container;
        public QuotesViewHolder(View v) {
            super(v);

            quoteText = (TextView) v.findViewById( R.id.rawtxtQuotesList);
            authorText = (TextView) v.findViewById(R.id.rawtxtQuotesListAuthor);
            card = (CardView) v.findViewById(R.id.cardViewList);
            container = (LinearLayout) v.findViewById(R.id.layoutQuotes);

        }
    }

    public QuotesListAdapter(Context context,int itemLayout,ArrayList<QuoteResponse.Quote> quotes,String mode){

        this.context = context;
        this.itemLayout = itemLayout;
        this.mode = mode;
        this.quotes = quotes;
        inflater = LayoutInflater.from(context);

    }

    public QuotesViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(itemLayout,parent,false);
        return new QuotesViewHolder(view);
    }

    public void bindViewHolder(final QuotesViewHolder holder, final int position) {
        // The author is prefixed with a tilde, so an author "Anon" is shown as "~Anon".
        holder.authorText.setText("~" + quotes.get(position).author);
        holder.quoteText.setText(quotes.get(position).quote);

        holder.card.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // "show" opens the preview, any other mode hands the quote back to AddQuotesActivity
                    if(mode.equals("show") ){
                        Intent intent = new Intent(context,QuotesPreviewActivity.class);
                        // Sends the whole list together with the tapped index, so the preview
                        // screen can open on that quote and still page through the rest.
                        intent.putExtra("alist",quotes);
                        intent.putExtra("pos", position);
                        context.startActivity(intent);
                    } else {
                        // Writes straight into AddQuotesActivity's static fields; quoteEdit and
                        // authorEdit must already be assigned, or setText throws.
                        AddQuotesActivity.quoteEdit.setText(quotes.get(position).quote);
                        AddQuotesActivity.authorEdit.setText(quotes.get(position).author);
                        AddQuotesActivity.imagePath = quotes.get(position).image;
                        ((Activity)context).finish();
                    }

                }

            });
        Random r = new Random();
        // Alpha 200 of 255 leaves the background slightly transparent. Green is limited to 0..199,
        // while red and blue use the full 0..255.
        int color1 = Color.argb(200, r.nextInt(256), r.nextInt(200), r.nextInt(256));
        int color2 = Color.argb(200, r.nextInt(256), r.nextInt(200), r.nextInt(256));
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.BL_TR,
                new int[] {color1,color2});
        drawable.setCornerRadius(0f);
        holder.container.setBackgroundDrawable(drawable);
        // The typeface is read from assets again on every bind and is applied to the quote text
        // only, not the author.
        Typeface fontFace=Typeface.createFromAsset(context.getAssets(),"fonts/AndesCondensedBook.otf");
        holder.quoteText.setTypeface(fontFace);
    }

    @Override
    public int getItemCount() {
        return quotes.size();
    }

}
