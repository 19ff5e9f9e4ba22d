/*
 * Shows a fixed row of text cells, one per TYPES entry, and reports each tap to the listener with
 * the tapped position.
 */
package com.zalvobex.jolimark_inkjct.activity.file.scan.picker;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvobex.jolimark_inkjct.view.recycler.OnItemClickListener;

/** The camera's document type strip: booklet, passport, file, file batch, ID card. */
public class ScanTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The order matters: a tap's position is the index into this array.
     */
    static final String[] TYPES = {"户口簿", "护照", "文件", "文件-批量", "身份证"};
    private final Context context;
    private OnItemClickListener listener;

    public ScanTypeAdapter(Context context) {
        this.context = context;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        // 12 dp turned into pixels, e.g. 36 px at density 3.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the TextView.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(TYPES[position]);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, not bind time, so it stays current. Taps
                // before setListener are dropped.
                if (listener != null) listener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return TYPES.length;
    }
}
