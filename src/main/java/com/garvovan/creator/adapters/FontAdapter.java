/*
 * Lists asset font paths as "Sample Text" previews, each drawn in its own typeface, and applies a
 * tapped font to the quote editor. A pick writes the typeface into CreateQuoteActivity's static
 * selectedTypeface and onto its static quote and author views, then finishes the hosting activity.
 * It therefore relies on those statics already being set and on the context being an Activity.
 */
package com.garvovan.creator.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garvovan.creator.CreateQuoteActivity;
import com.garvovan.creator.R;

import java.util.ArrayList;

public class FontAdapter extends RecyclerView.Adapter {

    LayoutInflater inflater;
    private final Context context;
    private final int layoutId;

    /**
     * This field is static, so each new adapter replaces the list seen by every instance. Entries
     * are asset-relative paths passed straight to Typeface.createFromAsset.
     */
    public static ArrayList<String> fontNames;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        previewFont((FontViewHolder) holder, position);
    }

    public FontAdapter(Context context, int layoutId, ArrayList<String> fontNames) {
        this.context = context;
        this.layoutId = layoutId;
        this.fontNames = fontNames;
        inflater = LayoutInflater.from(context);
    }

    public FontViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(layoutId, parent, false);
        return new FontViewHolder(itemView);
    }

    public void previewFont(final FontViewHolder holder, final int position) {

        // The font is loaded again on each bind, and the click listener below reuses this same
        // Typeface instance.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontNames.get(position));
        holder.previewText.setText("Sample Text");
        holder.previewText.setTypeface(typeface);

            holder.previewText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // selectedTypeface is read back from the text view, which holds the typeface
                    // set on it during bind.
                    CreateQuoteActivity.selectedTypeface=holder.previewText.getTypeface();
                    CreateQuoteActivity.quoteView.setTypeface(typeface);
                    CreateQuoteActivity.authorView.setTypeface(typeface);
                    ((Activity) context).finish();
                }
            });
    }

    @Override
    public int getItemCount() {
        return fontNames.size();
    }

    public class FontViewHolder extends RecyclerView.ViewHolder {

        TextView previewText;

        public FontViewHolder(View view) {
            super(view);
            previewText = view.findViewById(R.id.txtTextTypeface);
        }
    }
}
