/*
 * Palette of insertable label elements: ten drawables shown in a RecyclerView, each paired by
 * index with the EBaseView.ViewType it creates. Binding puts the drawable for the row's position
 * into its ImageView and attaches a handler holding that position. A tap reports both the position
 * and the matching type to the OnIconSelectedListener. The two static arrays must keep the same
 * length and order, because getItemCount uses icons while the click reads types at the same index.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.elable.create.insert;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.view.EBaseView;

public class InsertIconAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Entry i pairs with types[i], e.g. index 3 is icon_e_img, which inserts IMG; the length here
     * sets the number of rows.
     */
    private static int[] icons = {
            R.drawable.icon_e_text,
            R.drawable.icon_e_br,
            R.drawable.icon_e_qr,
            R.drawable.icon_e_img,
            R.drawable.icon_e_rect,
            R.drawable.icon_e_line_h,
            R.drawable.icon_e_line_v,
            R.drawable.icon_e_sign,
            R.drawable.icon_e_date,
            R.drawable.icon_e_time
    };

    /**
     * Parallel to icons; dropping an entry here without dropping one there makes a tap on the last
     * icon throw ArrayIndexOutOfBoundsException.
     */
    private static EBaseView.ViewType[] types = {
            EBaseView.ViewType.TEXT,
            EBaseView.ViewType.BAR_CODE,
            EBaseView.ViewType.QR_CODE,
            EBaseView.ViewType.IMG,
            EBaseView.ViewType.SHAPE,
            EBaseView.ViewType.LINE_H,
            EBaseView.ViewType.LINE_V,
            EBaseView.ViewType.SIGN,
            EBaseView.ViewType.DATE,
            EBaseView.ViewType.TIME
    };

    private Context context;
    private OnIconSelectedListener listener;

    public InsertIconAdapter(Context context) {
        this.context = context;
    }

    public void setListener(OnIconSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return icons.length;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        IconHolder ih = (IconHolder) holder;
        ih.image.setImageResource(icons[position]);

        holder.itemView.setOnClickListener(new IconClickListener(position));
    }

    class IconClickListener implements View.OnClickListener {

        int position;

        public IconClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // Taps before setListener are ignored.
                listener.onIconSelected(position, types[position]);
            }
        }

    }

    public class IconHolder extends RecyclerView.ViewHolder {

        ImageView image;

        public IconHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_img);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The list_item_inser_icon layout must contain the iv_img view IconHolder looks up.
        View itemView = LayoutInflater.from(context).inflate(R.layout.list_item_inser_icon, parent, false);
        RecyclerView.ViewHolder holder = new IconHolder(itemView);
        return holder;
    }

    public interface OnIconSelectedListener {
        void onIconSelected(int position, EBaseView.ViewType type);
    }

}
