/*
 * Renders apps as selectable grid tiles and stores each app's selection in its own IsBind field on
 * the list passed in. A tile click flips that flag, redraws the tile, then tells an optional
 * listener. getBoundAppIds reads the flags back into the id string that the bind request sends.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.relation.bind;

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
    private Context context;
    /**
     * Held by reference, not copied, so changes its owner makes show up after a notify call.
     */
    private List<HomePageInfo.AppInfo> apps;
    private OnItemClickListener clickListener;
    public AppListAdapter(Context context, List<HomePageInfo.AppInfo> apps){
        this.context = context;
        this.apps = apps;
    }
    /**
     * Joins the AppId of every app whose IsBind is 1 with commas. For example, bound ids 5 and 9
     * build "5,9," and return "5,9"; with nothing bound, it returns "".
     */
    public String getBoundAppIds(){
        StringBuilder builder = new StringBuilder();
        for(int i=0;i<apps.size();i++){
            if(apps.get(i).IsBind==1){
                builder.append(apps.get(i).AppId).append(",");
            }
        }
        // Drops the single trailing comma left by the loop.
        if(builder.length()>1){
            builder.delete(builder.length()-1,builder.length());
        }
        return builder.toString();
    }

    public void setOnItemClickListener(OnItemClickListener clickListener){
        this.clickListener = clickListener;
    }

    public void toggleBind(int position){
        HomePageInfo.AppInfo info = apps.get(position);
        // Any value other than 0, not only 1, becomes 0.
        info.IsBind = info.IsBind==0?1:0;
        // Rebinds this tile so its styling and click listener reflect the new flag.
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public long getItemId(int position) {
        // Positions double as item ids.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HomePageInfo.AppInfo entry = apps.get(position);
        AppViewHolder appViewHolder = (AppViewHolder) holder;
        appViewHolder.nameView.setText(entry.AppName);
        ImageLoader.loadRoundedImage(context, entry.IconUrl, appViewHolder.iconView,R.drawable.icon_load_default);
        // Both branches set the border, text colour and check mark, so a recycled holder never
        // keeps a previous item's selection look.
        if(entry.IsBind==1){
            appViewHolder.iconView.setBackgroundResource(R.drawable.iv_bj_border);
            appViewHolder.nameView.setTextColor(0xff775ed3);
            appViewHolder.chooseView.setVisibility(View.VISIBLE);
        } else {
            appViewHolder.iconView.setBackground(null);
            appViewHolder.nameView.setTextColor(0xff000000);
            appViewHolder.chooseView.setVisibility(View.GONE);
        }
        // A new listener capturing this position is attached on every bind. Because toggleBind
        // triggers a rebind, the clicked tile gets a fresh one.
        appViewHolder.itemView.setOnClickListener(new ItemClickListener(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         View itemView = LayoutInflater.from(context).inflate(R.layout.list_item_home_app_item,parent,false);
         return new AppViewHolder(itemView);
    }

    /**
     * Caches the name, icon and check-mark views once per inflated tile.
     */
    public class AppViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        ImageView iconView;
        ImageView chooseView;

        public AppViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            iconView = itemView.findViewById(R.id.iv_icon);
            chooseView = itemView.findViewById(R.id.iv_choose);
        }
    }

    /**
     * Toggles first and then notifies, so the listener sees the already flipped state.
     */
    class ItemClickListener implements View.OnClickListener{
        int position;
        public ItemClickListener(int position){
            this.position = position;
        }
        @Override
        public void onClick(View v) {
            toggleBind(position);// 改变绑定状态
            if(clickListener!=null){
                clickListener.onItemClick(v,position);
            }
        }
    }
}
