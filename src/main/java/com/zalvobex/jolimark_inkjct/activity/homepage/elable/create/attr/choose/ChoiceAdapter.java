/*
 * Shows an array of strings as a vertical list of one-label rows and reports taps by position.
 * onCreateViewHolder inflates each row into a TextHolder. onBindViewHolder fills its label and
 * attaches a click listener that captures the bound position. That listener forwards to the
 * OnItemClickListener set last.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.elable.create.attr.choose;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvobex.jolimark_inkjct.R;

public class ChoiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Must be non-null, since getItemCount reads its length; setItems replaces it and redraws all
     * rows.
     */
    private String[] items;
    private Context context;
    private OnItemClickListener listener;

    public ChoiceAdapter(Context context, String[] items) {
        this.context = context;
        this.items = items;
    }

    public String getItem(int position) {
        return items[position];
    }

    public void setItems(String[] items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        TextHolder th = (TextHolder) holder;
        th.label.setText(items[position]);
        // Each bind makes a new listener holding this position; because setItems redraws every
        // row, the captured positions stay current.
        holder.itemView.setOnClickListener(new PositionClickListener(position));
    }

    class PositionClickListener implements View.OnClickListener {

        int position;

        public PositionClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Taps that arrive before setListener has been called are ignored.
            if (listener != null) {
                listener.onItemClick(v, position);
            }
        }

    }

    public class TextHolder extends RecyclerView.ViewHolder {

        TextView label;

        public TextHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.tv_name);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.list_item_choose, parent, false);
        RecyclerView.ViewHolder holder = new TextHolder(itemView);
        return holder;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

}
