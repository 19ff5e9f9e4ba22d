/*
 * Grid of image paths where cell 0 is a camera button and every other cell shows its image with a
 * check view. Exactly one non-camera cell is marked selected. Binding gives cell 0 the camera icon
 * and a whole-cell click. Other cells get the loaded image, a gray multiply tint and checked state
 * when selected, and a click handler on the check view only. A click goes to the listener first;
 * for non-camera cells it then moves the selection, which redraws just the old and new cells.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.elable.create.attr.choose;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvobex.jolimark_inkjct.R;

import app.util.ImageLoader;

import com.zalvobex.jolimark_inkjct.view.recycler.OnItemClickListener;

import java.util.List;

public class ImageGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<String> paths;
    private OnItemClickListener listener;
    /**
     * Starts at 1, the first cell after the camera; paths needs at least two entries before
     * getSelectedItem is called unchanged.
     */
    private int selected = 1;

    public ImageGridAdapter(Context context, List<String> paths) {
        this.paths = paths;
        this.context = context;
    }

    /**
     * Indexes paths directly, and paths counts the camera cell at index 0 too, so selected 2
     * returns paths.get(2), the second picture.
     */
    public String getSelectedItem() {
        return paths.get(selected);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setSelected(int selected) {
        if (selected == this.selected) {
            return;
        }
        // The old index is kept before overwriting so both cells rebind, e.g. moving from 1 to 3
        // untints cell 1 and tints cell 3.
        int num = this.selected;
        this.selected = selected;
        notifyItemChanged(num);
        notifyItemChanged(this.selected);
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImageHolder imgh = (ImageHolder) holder;
        ImageView view = imgh.checkView;
        // The first cell is the camera entry
        if (position == 0) {
            // Holders are reused, so the check view hidden here is made visible again for picture
            // cells below.
            view.setVisibility(View.GONE);
            imgh.image.setImageResource(R.drawable.bt_camera);
            imgh.itemView.setOnClickListener(new ItemClickHandler(position));
            return;
        }
        view.setVisibility(View.VISIBLE);
        // Drops a whole-cell listener a recycled camera holder may still carry, so picture cells
        // react only through the check view.
        imgh.itemView.setOnClickListener(null);
        ImageLoader.loadImageDefault(context, paths.get(position), imgh.image);

        boolean isSelected = (selected == position);
        ImageView iv = imgh.image;
        if (isSelected) {
            iv.setDrawingCacheEnabled(true);
            imgh.image.buildDrawingCache();
            imgh.image.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        } else {
            // Removes a tint left from an earlier selected binding of this recycled holder.
            iv.clearColorFilter();
        }
        imgh.checkView.setSelected(isSelected);
        imgh.checkView.setOnClickListener(new ItemClickHandler(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_select_picture_grid, parent, false);
        ImageHolder holder = new ImageHolder(view);
        return holder;
    }

    class ItemClickHandler implements View.OnClickListener {

        int position;

        public ItemClickHandler(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v, position);
            }
            // The camera cell reports its click but never becomes the selection.
            if (position != 0) {
                setSelected(position);
            }
        }

    }

    public class ImageHolder extends RecyclerView.ViewHolder {

        ImageView image, checkView;

        public ImageHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv);
            checkView = itemView.findViewById(R.id.check);
        }

    }

}
