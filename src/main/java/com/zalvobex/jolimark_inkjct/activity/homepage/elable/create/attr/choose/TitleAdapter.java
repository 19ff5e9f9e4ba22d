/*
 * Row of text titles with exactly one, index 0 at first, highlighted. A tap first moves the
 * highlight through setSelected, which rebinds only the previous and new rows. Only then does it
 * call the listener, so listener code already sees the new selection. setSelected can also be
 * called from outside to match the highlight to other state.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.elable.create.attr.choose;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvobex.jolimark_inkjct.R;

import java.util.List;

public class TitleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<String> titles;
    /**
     * An index outside titles highlights nothing until a valid one is set.
     */
    private int selected = 0;
    private com.zalvobex.jolimark_inkjct.view.recycler.OnItemClickListener listener;

    public TitleAdapter(Context context, List<String> titles) {
        this.titles = titles;
        this.context = context;
    }

    public void setListener(com.zalvobex.jolimark_inkjct.view.recycler.OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setSelected(int position) {
        // Tapping the current title does nothing to the views, avoiding two needless rebinds.
        if (position == selected) {
            return;
        }
        // The old index is saved before overwriting so both it and the new row are rebound, e.g. 0
        // to 2 clears row 0 and highlights row 2.
        int num = selected;
        selected = position;
        notifyItemChanged(num);
        notifyItemChanged(selected);
    }

    @Override
    public int getItemCount() {
        return titles.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        TitleHolder th = (TitleHolder) holder;
        boolean isSelect = selected == position;
        th.label.setText(titles.get(position));
        if (isSelect) {
            // The selected row gets opaque black text and a colored background; other rows get
            // gray text and background 0, which is fully transparent.
            th.label.setTextColor(0xff000000);
            th.label.setBackgroundColor(0xffdefff9);
        } else {
            th.label.setTextColor(0xff999999);
            th.label.setBackgroundColor(0);
        }
        holder.itemView.setOnClickListener(new TitleClickHandler(position));
    }

    class TitleClickHandler implements View.OnClickListener {

        int position;

        public TitleClickHandler(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Selection is updated before the listener runs, so a listener that reads or resets
            // the selection acts on the new state.
            setSelected(position);
            if (listener != null) {
                listener.onItemClick(v, position);
            }
        }

    }

    public class TitleHolder extends RecyclerView.ViewHolder {

        TextView label;

        public TitleHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.tv_name);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.list_item_title, parent, false);
        RecyclerView.ViewHolder holder = new TitleHolder(itemView);
        return holder;
    }

}
