/*
 * RecyclerView adapter for a grid of image Uris with a single selected index, which starts at 0.
 * The selected image is darkened with a gray multiply filter and its check mark is marked
 * selected. Tapping a check mark moves the selection, and only the old and new cells are rebound.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.contract;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvobex.jolimark_inkjct.R;

import java.util.List;

import app.util.ImageLoader;

public class PictureGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<Uri> uris;
    private int selectedIndex = 0;

    public PictureGridAdapter(Context context, List<Uri> uris) {
        this.uris = uris;
        this.context = context;
    }

    /**
     * Needs a non-empty list, since index 0 is read even before anything is chosen.
     */
    public Uri getSelectedUri() {
        return uris.get(selectedIndex);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        int pre = this.selectedIndex;
        if(selectedIndex != this.selectedIndex) {
            this.selectedIndex = selectedIndex;
            // The new index is stored even when out of range, but cells are refreshed only when it
            // is below the count. With 3 items, moving from 0 to 2 rebinds cells 0 and 2, while
            // moving to 5 rebinds nothing.
            if(getItemCount() > selectedIndex) {
                notifyItemChanged(pre);
                notifyItemChanged(this.selectedIndex);
            }
        }
    }

    @Override
    public int getItemCount() {
        return uris.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PictureViewHolder itemHolder = (PictureViewHolder) holder;
        itemHolder.checkMark.setVisibility(View.VISIBLE);

        Uri uri = uris.get(position);
        ImageLoader.loadUriImage(context, uri, itemHolder.image);

        boolean isSelected = selectedIndex == position;
        if(isSelected) {
            itemHolder.image.setDrawingCacheEnabled(true);
            itemHolder.image.buildDrawingCache();
            itemHolder.image.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        } else {
            // Clearing is needed because holders are recycled, so a filter left from a selected
            // binding would otherwise stay on another image.
            itemHolder.image.clearColorFilter();
        }
        itemHolder.checkMark.setSelected(isSelected);
        // Only the check mark takes taps; tapping the one already selected calls setSelectedIndex
        // with the same index and changes nothing.
        itemHolder.checkMark.setOnClickListener(new PictureClickListener(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_select_picture_grid, parent, false);
        return new PictureViewHolder(view);
    }

    class PictureClickListener implements View.OnClickListener {

        int position;

        public PictureClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            setSelectedIndex(position);
        }
    }

    /**
     * Keeps the picture and check-mark views of one grid cell for rebinding.
     */
    public class PictureViewHolder  extends RecyclerView.ViewHolder {

        ImageView image;
        ImageView checkMark;

        public PictureViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv);
            checkMark = itemView.findViewById(R.id.check);
        }
    }
}
