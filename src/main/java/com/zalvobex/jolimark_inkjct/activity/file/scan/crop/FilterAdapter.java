/*
 * Shows a list of preview bitmaps as square ImageView cells and passes taps to an
 * OnItemClickListener; addImages is the only way the list changes.
 */
package com.zalvobex.jolimark_inkjct.activity.file.scan.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvobex.jolimark_inkjct.view.recycler.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/** The six filter previews (auto, original, brighten, sharpen, gray, black and white). */
public class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final List<Bitmap> images = new ArrayList<>();
    private OnItemClickListener listener;

    public FilterAdapter(Context context) {
        this.context = context;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** mode 1 replaces the previews with these, any other mode appends them. */
    public void addImages(int mode, List<Bitmap> bitmaps) {
        // Mode 1 clears first, so repeated mode-1 calls show only the newest batch;
        // notifyDataSetChanged then rebinds every cell.
        if (mode == 1) images.clear();
        images.addAll(bitmaps);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView view = new ImageView(context);
        // Cells are 72dp square, scaled by screen density: density 2 gives 144 pixels.
        int size = (int) (72 * context.getResources().getDisplayMetrics().density);
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ((ImageView) holder.itemView).setImageBitmap(images.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time so it follows later list changes; it can be NO_POSITION (-1)
                // while the adapter is being updated.
                if (listener != null) listener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return images.size();
    }
}
