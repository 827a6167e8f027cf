/*
 * Shows each font from a list of asset paths as a preview row, loading the font when the row is
 * bound. Each row's click listener stores the font in CreateQuoteActivity's static
 * selectedTypeface and sets it on the static quoteView and authorView, so the editor must have
 * created those views before a tap.
 */
package com.garvovan.creator.adapters;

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

/**
 * The editor's font row, one entry per font asset path. Tapping an entry applies that font to the
 * quote and author views; the row stays open, so several fonts can be tried.
 */
public class TypefaceAdapter extends RecyclerView.Adapter {

    /**
     * Created once in the constructor from the given context.
     */
    LayoutInflater inflater;
    private final Context context;
    private final int layoutId;
    private final ArrayList<String> fontNames;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(layoutId, parent, false);
        return new TypefaceViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        final TypefaceViewHolder viewHolder = (TypefaceViewHolder) holder;

        // Each entry is an asset path; createFromAsset throws if the asset is missing.
        final Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontNames.get(position));
        // Every row shows the same fixed sample text, so the rows differ only in their font.
        viewHolder.previewText.setText("Sample Text");
        viewHolder.previewText.setTypeface(typeface);

        viewHolder.previewText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The font object captured at bind time is applied; tapping the same row again
                // just applies it again, and nothing switches off.
                CreateQuoteActivity.selectedTypeface = typeface;
                CreateQuoteActivity.quoteView.setTypeface(typeface);
                CreateQuoteActivity.authorView.setTypeface(typeface);
            }
        });
    }

    /**
     * Each entry in fontNames must be a path under assets, such as "fonts/Name.ttf".
     */
    public TypefaceAdapter(Context context, int layoutId, ArrayList<String> fontNames) {
        this.context = context;
        this.layoutId = layoutId;
        this.fontNames = fontNames;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        // One row per asset path; an empty list shows nothing.
        return fontNames.size();
    }

    public class TypefaceViewHolder extends RecyclerView.ViewHolder {

        TextView previewText;

        public TypefaceViewHolder(View view) {
            super(view);
            // The item layout passed as layoutId must contain txtTextTypeface.
            previewText = view.findViewById(R.id.txtTextTypeface);
        }
    }
}
