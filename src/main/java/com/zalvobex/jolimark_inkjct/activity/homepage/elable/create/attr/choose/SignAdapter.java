/*
 * Lists sign images, each row loading the path of a SignBean.ItemsBean into an ImageView and
 * reporting taps by position to a shared listener. The constructor stores the caller's list
 * reference, not a copy, and size and paths are read from it on every call. Changes to that list
 * therefore appear only once the caller notifies the adapter.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.elable.create.attr.choose;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.bean.SignBean;

import app.util.ImageLoader;

import java.util.List;

public class SignAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Must be non-null; getItemCount reads its size directly.
     */
    private List<SignBean.ItemsBean> items;
    private com.zalvobex.jolimark_inkjct.view.recycler.OnItemClickListener listener;

    public SignAdapter(Context context, List<SignBean.ItemsBean> items) {
        this.items = items;
        this.context = context;
    }

    public void setListener(com.zalvobex.jolimark_inkjct.view.recycler.OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        SignHolder sh = (SignHolder) holder;
        ImageLoader.loadImageDefault(context, items.get(position).getPath(), sh.image);
        // A fresh handler per bind captures this position, so a recycled row always reports the
        // item it currently shows.
        holder.itemView.setOnClickListener(new SignClickHandler(position));
    }

    class SignClickHandler implements View.OnClickListener {

        int position;

        public SignClickHandler(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Taps before setListener are ignored.
            if (listener != null) {
                listener.onItemClick(v, position);
            }
        }

    }

    public class SignHolder extends RecyclerView.ViewHolder {

        ImageView image;

        public SignHolder(View itemView) {
            super(itemView);
            // The list_item_sign_icon layout must contain an iv_img view or image stays null and
            // loading has no target.
            image = itemView.findViewById(R.id.iv_img);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.list_item_sign_icon, parent, false);
        RecyclerView.ViewHolder holder = new SignHolder(itemView);
        return holder;
    }

}
