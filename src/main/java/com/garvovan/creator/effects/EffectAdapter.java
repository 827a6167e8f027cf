/*
 * Lists every PhotoFilter constant as a row in a RecyclerView, labelled with a readable form of
 * the constant's name. The constants are read once into an array, and both getItemCount and
 * onBindViewHolder use that same array, so row positions and the count always agree. Each bound
 * row's click forwards its filter to the PhotoEditorListener given to the constructor, and
 * applying it is left to the listener.
 */
package com.garvovan.creator.effects;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garvovan.creator.R;

import java.util.Locale;

import ja.burhanrashid52.photoeditor.PhotoFilter;

/**
 * The editor's filter row: one entry per photo editor filter, "None" first. Tapping an entry
 * hands its filter to the listener, which applies it.
 */
public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.EffectViewHolder> {
    private final PhotoEditorListener listener;
    /**
     * values() returns a new array on each call, so keeping one copy means each position maps to
     * the same filter for the adapter's whole life.
     */
    private final PhotoFilter[] filters = PhotoFilter.values();

    public EffectAdapter(PhotoEditorListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public EffectViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_effect, parent, false);
        return new EffectViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull EffectViewHolder holder, int position) {
        // Position indexes the array directly; this holds because getItemCount reports exactly
        // filters.length.
        final PhotoFilter filter = filters[position];
        holder.nameView.setText(displayName(filter));
        // A new listener is set on every bind, replacing the one a recycled holder carried, so a
        // tap always sends the filter bound last.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFilterSelected(filter);
            }
        });
    }

    @Override
    public int getItemCount() {
        return filters.length;
    }

    /** AUTO_FIX becomes "Auto Fix". */
    private static String displayName(PhotoFilter filter) {
        StringBuilder name = new StringBuilder();
        // Each underscore-separated word keeps its first character and has the rest lower-cased
        // with Locale.ROOT, so the label does not change with the device language.
        for (String word : filter.name().split("_")) {
            // A space goes only between words, never before the first one.
            if (name.length() > 0) {
                name.append(' ');
            }
            name.append(word.charAt(0)).append(word.substring(1).toLowerCase(Locale.ROOT));
        }
        return name.toString();
    }

    static class EffectViewHolder extends RecyclerView.ViewHolder {
        final TextView nameView;

        EffectViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.txtEffectName);
        }
    }
}
