/*
 * RecyclerView adapter for a fixed list of five paper-size labels, each shown as a radio button.
 * One selected position, starting at 0 ("A4"), decides which button is checked at bind time.
 * Tapping a row updates that position, redraws the rows, and then tells the optional listener.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.contract;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.view.recycler.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class PaperSizeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<String> items;
    private int selectedPosition = 0;
    private OnItemClickListener listener;


    public PaperSizeAdapter(Context context) {
        this.context = context;
        init();

    }

    /**
     * List order defines the positions that getSelectedPosition reports, from 0 for "A4" to 4 for
     * the last label.
     */
    private void init() {
        items = new ArrayList<>();
        items.add("A4");
        items.add("A5");
        items.add("一等分");
        items.add("二等分");
        items.add("三等分");

    }


    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        // Redraws only on a real change, and notifyDataSetChanged rebinds every row so the old
        // check is cleared. There is no range check: storing 7 leaves all five buttons unchecked.
        if(selectedPosition != this.selectedPosition) {
            this.selectedPosition = selectedPosition;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PaperSizeViewHolder itemHolder = (PaperSizeViewHolder) holder;
        itemHolder.radioButton.setText(items.get(position));
        // The checked state always comes from selectedPosition, so a recycled holder never keeps
        // an old check.
        itemHolder.radioButton.setChecked(selectedPosition == position);
        // A new listener is made on each bind so that it holds the position this row currently
        // shows.
        itemHolder.itemView.setOnClickListener(new PaperSizeClickListener(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_choose_paper_size, parent, false);
        return new PaperSizeViewHolder(view);
    }


    class PaperSizeClickListener implements View.OnClickListener {

        int position;

        public PaperSizeClickListener(int position) {
            super();
            this.position = position;
        }

        @Override
        public void onClick(View v) {

            // The selection is updated before the listener runs, so the listener already sees the
            // new position.
            setSelectedPosition(position);

            if (listener != null) {
                listener.onItemClick(v, position);
            }
        }
    }

    public class PaperSizeViewHolder  extends  RecyclerView.ViewHolder {

        RadioButton radioButton;

        public PaperSizeViewHolder(View itemView) {
            super(itemView);
            radioButton = itemView.findViewById(R.id.rb);
        }
    }

}
