/*
 * Binds a list of emoji strings to text cells, one cell per string. Each cell's click listener
 * writes straight into CreateQuoteActivity's static stickerView and emojiLayout, so the editor
 * must have set both before a cell is tapped.
 */
package com.garvovan.creator.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garvovan.creator.CreateQuoteActivity;
import com.garvovan.creator.R;
import com.garvovan.creator.sticker.Sticker;

import java.util.ArrayList;

/**
 * The editor's emoji panel, one cell per emoji. A tap adds that emoji as a movable sticker to the
 * editor's StickerView and closes the panel.
 */
public class EmojiAdapter extends RecyclerView.Adapter {

    /**
     * Created once in the constructor from the given context.
     */
    LayoutInflater inflater;
    private final Context context;
    private final int layoutId;
    private final ArrayList<String> emojis;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without attaching to the parent, which RecyclerView requires.
        View itemView = inflater.inflate(layoutId, parent, false);
        return new EmojiViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        final EmojiViewHolder viewHolder = (EmojiViewHolder) holder;
        // Captured at bind time, so a recycled cell's listener always adds the emoji that cell
        // currently shows.
        final String emoji = emojis.get(position);
        viewHolder.emojiText.setText(emoji);

        viewHolder.emojiText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every tap creates a new Sticker, so tapping the same emoji twice adds two
                // separate stickers.
                CreateQuoteActivity.stickerView.addSticker(new Sticker(emoji));
                // The panel is hidden after each pick, so choosing another emoji means opening it
                // again.
                CreateQuoteActivity.emojiLayout.setVisibility(View.GONE);
            }
        });
    }

    public EmojiAdapter(Context context, int layoutId, ArrayList<String> emojis) {
        this.context = context;
        this.layoutId = layoutId;
        this.emojis = emojis;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        // The count follows the given list's size.
        return emojis.size();
    }

    public class EmojiViewHolder extends RecyclerView.ViewHolder {

        TextView emojiText;

        public EmojiViewHolder(View view) {
            super(view);
            // The item layout passed as layoutId must contain txtEmoji.
            emojiText = view.findViewById(R.id.txtEmoji);
        }
    }
}
