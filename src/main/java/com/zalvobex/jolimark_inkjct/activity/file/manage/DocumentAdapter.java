/*
 * Binds a list of FileInfo entries to thumbnail rows in a RecyclerView, each row with a checkbox
 * shown only in select mode. Selection lives in each entry's selected flag on the list passed in,
 * so getSelectedItems, the toggles and select-all all read and write that shared list. Taps are
 * routed by mode: in select mode they flip the row, otherwise they go to the ItemActionListener,
 * and a long press outside select mode flips the row and then reports to the listener. Thumbnails
 * load with refreshToken as their signature, and reset, refresh and toggleItemByName each renew
 * that token.
 */
package com.zalvobex.jolimark_inkjct.activity.file.manage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.server.file.FileInfo;

import app.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class DocumentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private boolean selectMode = false;
    private Context context;
    private List<FileInfo> items;
    /**
     * Timestamp string passed as the signature of every thumbnail load; it is replaced with the
     * current millis before a rebind, so rows drawn afterwards load with a new value.
     */
    private String refreshToken;
    private ItemActionListener listener;

    public DocumentAdapter(Context context, List<FileInfo> items) {
        this.items = items;
        this.context = context;
        refreshToken = String.valueOf(System.currentTimeMillis());
    }

    /**
     * 通过索引获取文件
     */
    public FileInfo getItem(int position) {
        return items.get(position);
    }

    /**
     * 获取多个选中的文件
     */
    public List<FileInfo> getSelectedItems() {
        // Walks the list in order, so the result keeps list order, and it is empty rather than
        // null when nothing is selected.
        List<FileInfo> selectedItems = new ArrayList<>();
        for (FileInfo item : items) {
            if (item.selected) {
                selectedItems.add(item);
            }
        }
        return selectedItems;
    }

    /**
     * 是否是多选模式
     */
    public boolean isSelectMode() {
        return selectMode;
    }

    /**
     * 清空所有选中的文件
     */
    public void resetSelection() {
        refreshToken = String.valueOf(System.currentTimeMillis());
        setAllChecked(false);
    }

    /**
     * 单选
     */
    public void toggleItem(int position) {
        items.get(position).selected = !items.get(position).selected;
        notifyItemChanged(position);
    }

    /**
     * 设置全选
     */
    public void setAllChecked(boolean allChecked) {
        for (FileInfo item : items) {
            item.selected = allChecked;
        }
        notifyDataSetChanged();
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        // Leaving select mode clears every flag, and setAllChecked already notifies; entering it
        // only needs a rebind so the checkboxes appear.
        if (!selectMode) {
            setAllChecked(false);
        } else {
            notifyDataSetChanged();
        }
    }

    public interface ItemActionListener {

        void onItemClick(int position);

        boolean onItemLongClick(int position);
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }


    public void refresh(int index) {
        refreshToken = String.valueOf(System.currentTimeMillis());
        notifyDataSetChanged();
    }

    public void toggleItemByName(String path) {
        refreshToken = String.valueOf(System.currentTimeMillis());
        for (int i = 0; i < items.size(); i++) {
            // Matches on the full path and flips only the first match; a null path throws here,
            // and when nothing matches only the token changes.
            if (path.equals(items.get(i).path)) {
                //取反
                items.get(i).selected = !items.get(i).selected;
                notifyDataSetChanged();
                break;
            }
        }
    }

    class LongClickListener implements View.OnLongClickListener {

        int position;

        public LongClickListener(int position) {
            this.position = position;
        }

        @Override
        public boolean onLongClick(View v) {
            // In select mode a long press is ignored and not consumed; outside it the row is
            // flipped before the listener decides whether the press is consumed.
            if (!isSelectMode()) {
                toggleItem(position);
                if (listener != null) {
                    return listener.onItemLongClick(position);
                }
            }
            return false;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, int position) {
        FileInfo item = items.get(position);
        ItemViewHolder holder = (ItemViewHolder) holder1;
        // ImageLoader gets the current refreshToken, so a token renewed before a notify makes
        // every rebound row load with the new signature.
        ImageLoader.loadImageWithSignature(context, item.path, holder.thumbnail, refreshToken);
        holder.checkBox.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        holder.checkBox.setChecked(item.selected);

        // Each bind attaches new listeners holding this position, so a tap on the checkbox and a
        // tap on the row take the same path.
        holder.checkBox.setOnClickListener(new ClickListener(position));
        holder.itemView.setOnClickListener(new ClickListener(position));
        holder.itemView.setOnLongClickListener(new LongClickListener(position));
    }

    class ClickListener implements View.OnClickListener {
        int position;

        public ClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (isSelectMode()) {
                toggleItem(position);
            } else {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_my_document, parent, false);

        return new ItemViewHolder(view);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        CheckBox checkBox;

        public ItemViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.iv_img);
            checkBox = itemView.findViewById(R.id.ck_choose);
        }
    }
}
