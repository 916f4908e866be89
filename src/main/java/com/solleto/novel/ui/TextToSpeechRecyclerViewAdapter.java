/*
 * Shows each PlaceholderItem's displayContent in a TextView and reports taps by position to an
 * OnItemClickListener. The fragment flips an item's isSpeaking flag and calls notifyItemChanged.
 * The rebind then gives that row the border background, or clears it.
 */
package com.solleto.novel.ui;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solleto.novel.databinding.FragmentItemBinding;
import com.solleto.novel.ui.placeholder.PlaceholderContent;
import com.solleto.novel.util.FontRepository;

import java.util.List;
import java.util.Locale;

/**
 * {@link RecyclerView.Adapter} that can display a {@link PlaceholderContent.PlaceholderItem}.
 */
public class TextToSpeechRecyclerViewAdapter extends RecyclerView.Adapter<TextToSpeechRecyclerViewAdapter.ViewHolder> {

    /**
     * The list is held by reference, so the fragment's isSpeaking edits through getItem are what
     * each rebind reads.
     */
    private final List<PlaceholderContent.PlaceholderItem> mValues;
    private OnItemClickListener onClickListener;
    private Drawable borderDrawable = null;

    public TextToSpeechRecyclerViewAdapter(List<PlaceholderContent.PlaceholderItem> items, OnItemClickListener listener) {
        mValues = items;
        onClickListener = listener;
    }

    /**
     * ItemのリスナーとしてOnItemClickListenerの指定が可能
     */
    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new ViewHolder(FragmentItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    /**
     * Returns null for positions at or past the end instead of throwing; negative positions still
     * go to List.get.
     */
    public PlaceholderContent.PlaceholderItem getItem(int position) {
        if (position >= mValues.size()) {
            return null;
        }
        return mValues.get(position);
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public void setBorderDrawable(Drawable drawable) {
        this.borderDrawable = drawable;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.mItem = mValues.get(position);
        // Japanese text locale in both branches; the custom typeface is applied only when
        // FontRepository has one available.
        if (FontRepository.isAvailable()) {
            holder.mContentView.setTypeface(FontRepository.getNormalModeTypeface());
            holder.mContentView.setTextLocale(Locale.JAPANESE);
        } else {
            holder.mContentView.setTextLocale(Locale.JAPANESE);
        }

        holder.mContentView.setText(holder.mItem.displayContent);
        // Replaced on each bind, so a tap reports the position the row was bound at.
        holder.mContentView.setOnClickListener(v -> {
            onClickListener.onItemClick(v, position);
        });

        // Recycled rows keep their old background, so clearing it is what stops a stale border
        // reappearing on another item.
        if (holder.mItem.isSpeaking) {
            holder.mContentView.setBackground(borderDrawable);
        } else {
            holder.mContentView.setBackground(null);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView mContentView;
        public PlaceholderContent.PlaceholderItem mItem;

        public ViewHolder(FragmentItemBinding binding) {
            super(binding.getRoot());
            mContentView = binding.content;
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mContentView.getText() + "'";
        }
    }
}
