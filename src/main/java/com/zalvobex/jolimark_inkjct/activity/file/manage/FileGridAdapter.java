/*
 * Binds file-manager entries to grid cells of a RecyclerView. It picks a folder or file cell
 * layout by view type and fills each cell according to the entry's kind. Kind 0 and 1 entries get
 * a checkbox, a type icon and a thumbnail. Kind 2 entries are hidden but keep their cell, and
 * other kinds show their child count and fade while isAllSelected() is true. Every click on a
 * cell, its checkbox or its download button goes through one listener type. That listener toggles
 * selection while isAllSelected() is true and otherwise forwards the click to the inherited
 * listener.
 */
package com.zalvobex.jolimark_inkjct.activity.file.manage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.ImageLoader;
import app.util.SystemUtils;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.server.file.FileInfo;

public class FileGridAdapter extends FileListAdapter {
    public FileGridAdapter(Context context, FileListPresenter presenter) {
        super(context, presenter);
    }

    /**
     * Caches the cell's views once per inflated layout; both layouts feed this holder, so a view
     * whose id a layout lacks is looked up as null.
     */
    public class GridViewHolder extends RecyclerView.ViewHolder {
        ImageView ivThumb;
        CheckBox cbChoose;
        ImageView ivType;
        TextView tvName;
        TextView tvDate;
        TextView tvNum;
        ImageButton btnDown;

        public GridViewHolder(View itemView) {
            super(itemView);
            ivThumb = itemView.findViewById(R.id.iv_img);
            cbChoose = itemView.findViewById(R.id.ck_choose);
            ivType = itemView.findViewById(R.id.iv_type);
            tvName = itemView.findViewById(R.id.tv_name);
            tvDate = itemView.findViewById(R.id.tv_date);
            tvNum = itemView.findViewById(R.id.tv_num);
            btnDown = itemView.findViewById(R.id.ib_grid_down);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        // View type 0 selects the folder cell layout, any other value the file layout.
        if (viewType == 0) {
            // 文件夹
            view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_file_grid_wjj, parent, false);
        } else {
            // 文件
            view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_file_grid_wd, parent, false);
        }

        return new GridViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        FileInfo fileInfo = getItem(position);

        GridViewHolder viewHolder = (GridViewHolder) holder;

        if (fileInfo.kind < 2) {// 文件夹 || 文件（非空白占位项）
            viewHolder.cbChoose.setChecked(fileInfo.selected);
            // The checked state is set on every bind so a recycled cell does not keep another
            // entry's tick; the box itself shows only while isAllSelected() is true.
            viewHolder.cbChoose.setVisibility(isAllSelected() ? View.VISIBLE : View.GONE);
            viewHolder.ivType.setImageResource(getFileIcon(fileInfo.name));
            if (fileInfo.kind == 0) {
                // 文件夹
                String firstChildPath = fileInfo.firstChildPath;
                // Folders get a thumbnail loaded from their first child's path plus their child
                // count; files always get the fixed PDF placeholder and hide the count.
                ImageLoader.loadFolderThumbnail(getContext(), firstChildPath, viewHolder.ivThumb);
                viewHolder.tvNum.setVisibility(View.VISIBLE);
                viewHolder.tvNum.setText(String.valueOf(fileInfo.childCount));
            } else {
                // 文件
                ImageLoader.loadResourceImage(getContext(), R.drawable.img_default_pdf, viewHolder.ivThumb);
                viewHolder.tvNum.setVisibility(View.GONE);
            }

            viewHolder.cbChoose.setOnClickListener(new GridItemClickListener(position));
        } else if (fileInfo.kind == 2) {
            // INVISIBLE rather than GONE keeps the spacer's cell, so the entries after it stay in
            // their grid columns.
            viewHolder.itemView.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.tvNum.setVisibility(View.VISIBLE);
            viewHolder.tvNum.setText(String.valueOf(fileInfo.childCount));
            viewHolder.itemView.setAlpha(isAllSelected() ? 0.5f : 1f);
            // Visibility is set back here because a recycled holder may have been hidden by an
            // earlier spacer binding.
            viewHolder.itemView.setVisibility(View.VISIBLE);
        }

        viewHolder.tvName.setText(fileInfo.name);
        viewHolder.tvDate.setText(SystemUtils.formatDateTime(fileInfo.lastModified));
        // The download button, the cell and the checkbox all use the same listener type;
        // onItemClick receives the clicked view, so the receiver can tell the button from the cell
        // by v.
        viewHolder.btnDown.setOnClickListener(new GridItemClickListener(position));
        viewHolder.itemView.setOnClickListener(new GridItemClickListener(position));
    }

    class GridItemClickListener implements View.OnClickListener {

        /**
         * Position captured at bind time; it changes only when the holder is bound again.
         */
        int position;

        public GridItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (isAllSelected()) {
                toggleSelection(position);
            } else {
                if (getListener() != null)
                    getListener().onItemClick(v, position);
            }
        }
    }
}
