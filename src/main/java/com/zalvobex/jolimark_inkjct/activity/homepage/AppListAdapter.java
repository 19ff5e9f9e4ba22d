/*
 * Shows a list of app entries as a grid of icon-and-name items and forwards taps to an optional
 * listener. The adapter reads straight from the list passed to its constructor, so the caller
 * changes that list and then calls a notify method to refresh the grid. Binding picks a bundled
 * icon for two reserved ids and loads a rounded remote icon for all others, and each bound item
 * gets a click handler that carries its position.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.bean.HomePageInfo;
import com.zalvobex.jolimark_inkjct.view.recycler.OnItemClickListener;

import app.util.ImageLoader;

import java.util.List;

public class AppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private OnItemClickListener itemClickListener;
    /**
     * Kept by reference, not copied; getItemCount and onBindViewHolder read it on every call, so
     * an edit to the caller's list shows up after a notify call.
     */
    private List<HomePageInfo.AppInfo> appList;
    private Context context;

    public AppListAdapter(Context context, List<HomePageInfo.AppInfo> value) {
        this.context = context;
        this.appList = value;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return appList.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes whenever entries before it are added or
        // removed.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HomePageInfo.AppInfo info = appList.get(position);
        AppViewHolder appViewHolder = ((AppViewHolder)holder);
        appViewHolder.nameText.setText(info.AppName);
        // Negative ids are built-in entries with local icons
        if (info.AppId == -1){
            appViewHolder.iconView.setImageResource(R.drawable.icon_print_pm);
        }else if(info.AppId == -2){
            appViewHolder.iconView.setImageResource(R.drawable.icon_app_more);
        }else{
            // Any other id, including other negative values, loads IconUrl as a rounded image,
            // with icon_load_default passed as the placeholder.
            ImageLoader.loadRoundedImage(context, info.IconUrl, appViewHolder.iconView, R.drawable.icon_load_default);
        }
        // A new handler is made on each bind, holding the position as it was at bind time.
        appViewHolder.itemView.setOnClickListener( new ItemClickListener(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_home_app_item, parent, false);

        return new AppViewHolder(view);
    }

    public class AppViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        ImageView iconView;

        public AppViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_name);
            iconView = itemView.findViewById(R.id.iv_icon);
        }
    }

    class ItemClickListener implements View.OnClickListener{
        int position;

        public ItemClickListener(int p) {
            position = p;
        }

        @Override
        public void onClick(View v) {
            // The listener is checked at click time, so one set after items are bound still
            // receives taps; with none set, taps do nothing.
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v,position);
            }
        }
    }

}
