/*
 * Displays a list of labels as rows, each with a rounded preview image, a name followed by
 * width*height, and a formatted creation time, and lets the user pick several rows. Selection
 * state is not kept in the adapter: it lives in each item's choose flag inside the list passed to
 * the constructor, so the caller sees the same flags. Clicks on a row or its checkbox go through
 * ItemClickHandler. In selection mode a click toggles that item. Otherwise the click is forwarded
 * to the registered ItemClickListener.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.elable.label.presenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.bean.LableInfo;

import app.util.ImageLoader;
import app.util.SystemUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签列表适配器
 */
public class LabelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, so toggleItem and selectAll change the caller's LableInfo objects in
     * place.
     */
    private List<LableInfo> labels;
    private Context context;

    public LabelAdapter(Context context, List<LableInfo> labels) {
        this.labels = labels;
        this.context = context;
    }
    public LableInfo getItem(int position){
        return labels.get(position);
    }

    /**
     * Builds a new list on every call, in list order, and returns an empty list when nothing is
     * chosen.
     */
    public List<LableInfo> getSelectedItems() {
        List<LableInfo> list = new ArrayList<>();
        for(LableInfo lableInfo:labels){
            if(lableInfo.choose==true){
                list.add(lableInfo);
            }
        }
        return list;
    }
    /**
     * Decides whether checkboxes are shown and whether a click toggles the row or opens it.
     */
    private boolean selectionMode = false;


    public boolean isSelectionMode() {
        return selectionMode;
    }

    public void toggleItem(int position){
        labels.get(position).choose = !labels.get(position).choose;
        // Only this row is rebound, so the checkbox state updates without redrawing the whole
        // list.
        notifyItemChanged(position);
    }

    public void selectAll(boolean selected){
        for(LableInfo lableInfo:labels){
            lableInfo.choose = selected;
        }
        notifyDataSetChanged();
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        // Leaving selection mode clears every choose flag, and selectAll also refreshes the list.
        // Entering it only refreshes, so the checkboxes appear with their existing flags.
        if(this.selectionMode==false){
            selectAll(false);
        }else{
            notifyDataSetChanged();
        }
    }

    public interface ItemClickListener{
        /**
         *
         * @param position item中的position
         */
        void onItemClick(int position);
    }
    private ItemClickListener listener;

    public void setItemClickListener(ItemClickListener listener){
        this.listener=listener;

    }
    @Override
    public int getItemCount() {
        return labels.size();
    }

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder holder, int position) {
        final LableInfo item = labels.get(position);

        // The cast holds because onCreateViewHolder only ever creates LabelViewHolder.
        LabelViewHolder h = (LabelViewHolder) holder;
        ImageLoader.loadRoundedImage(context,item.getPreviewPath(),h.preview, R.drawable.icon_load_default);
        // For example, name "Tag", width 40 and height 30 show as "Tag(40*30)".
        h.nameView.setText(item.getName()+"("+item.getWidth()+"*"+item.getHeight()+")");
        h.dateView.setText(SystemUtils.formatUnixTimeSeconds(item.getCreationTime()));

        h.checkBox.setVisibility( selectionMode? View.VISIBLE:View.GONE);
        // Set on every bind because holders are recycled and may still show the previous item's
        // state.
        h.checkBox.setChecked(item.choose);


        // A new handler is made on each bind so a recycled view reports the position it is
        // currently bound to. The position is fixed when the row is bound.
        h.checkBox.setOnClickListener(new ItemClickHandler(position));
        h.itemView.setOnClickListener(new ItemClickHandler(position));
    }


    class ItemClickHandler implements View.OnClickListener{
        int position;

        public ItemClickHandler(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Outside selection mode the checkbox is GONE, so only the row click can reach this
            // branch.
            if(isSelectionMode()){//批量条件下
                toggleItem(position);
            }else{//非批量条件下
                if(listener!=null){
                    listener.onItemClick(position);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View v = LayoutInflater.from(context).inflate(R.layout.list_item_lable,parent,false);
        return new LabelViewHolder(v);
    }

    public class LabelViewHolder extends RecyclerView.ViewHolder{
        ImageView preview;
        TextView nameView;
        TextView dateView;
        CheckBox checkBox;

        public LabelViewHolder(View contentView) {
            super(contentView);
            preview=contentView.findViewById(R.id.iv_img);
            checkBox=contentView.findViewById(R.id.ck_choose);
            nameView=contentView.findViewById(R.id.tv_name);
            dateView=contentView.findViewById(R.id.tv_date);
        }
    }

}
