/*
 * Binds file-manager entries to list rows of a RecyclerView, using a folder row layout for view
 * type 0 and a file row layout otherwise. Kind 0 and 1 entries get a checkbox, a type icon, and
 * either a folder thumbnail with child count or a fixed PDF placeholder. Every other kind only
 * shows its child count and is faded while isAllSelected() is true. Row and checkbox clicks share
 * one listener type that toggles selection while isAllSelected() is true and otherwise forwards to
 * the inherited listener.
 */
package com.zalvobex.jolimark_inkjct.activity.file.manage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.ImageLoader;
import app.util.SystemUtils;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.server.file.FileInfo;

import java.util.List;

public class FileListAdapter2 extends FileListAdapter {
    public FileListAdapter2(Context context, FileListPresenter presenter) {
        super(context, presenter);
    }

    /**
     * Builds the adapter over a ready list of entries instead of a presenter.
     */
    public FileListAdapter2(Context context, List<FileInfo> files) {
        super(context, files);
    }

    /**
     * Both row layouts feed this holder, so a view id missing from one layout is looked up as
     * null.
     */
    public class ListViewHolder extends RecyclerView.ViewHolder {

        ImageView ivThumb;
        CheckBox cbChoose;
        ImageView ivType;
        TextView tvName;
        TextView tvDate;
        TextView tvNum;

        public ListViewHolder(View itemView) {
            super(itemView);
            ivThumb = itemView.findViewById(R.id.iv_img);
            cbChoose = itemView.findViewById(R.id.ck_choose);
            ivType = itemView.findViewById(R.id.iv_type);
            tvName = itemView.findViewById(R.id.tv_name);
            tvDate = itemView.findViewById(R.id.tv_date);
            tvNum = itemView.findViewById(R.id.tv_num);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;

        if (viewType == 0) {
            // 文件夹
            view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_file_list_wjj, parent, false);
        } else {
            // 文件
            view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_file_list_wd, parent, false);
        }

        return new ListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        FileInfo fileInfo = getItem(position);

        ListViewHolder viewHolder = (ListViewHolder) holder;

        if (fileInfo.kind < 2) {// 文件夹 || 文件（非空白占位项）
            viewHolder.cbChoose.setChecked(fileInfo.selected);
            // The checked state is restored on each bind so a recycled row does not keep another
            // entry's tick; the box is shown only while isAllSelected() is true.
            viewHolder.cbChoose.setVisibility(this.isAllSelected() ? View.VISIBLE : View.GONE);
            viewHolder.ivType.setImageResource(getFileIcon(fileInfo.name));
            if (fileInfo.kind == 0) {
                // 文件夹
                String firstChildPath = fileInfo.firstChildPath;
                // A folder's thumbnail comes from its first child's path, and its child count is
                // shown next to it.
                ImageLoader.loadFolderThumbnail(getContext(), firstChildPath, viewHolder.ivThumb);
                viewHolder.tvNum.setVisibility(View.VISIBLE);
                viewHolder.tvNum.setText(String.valueOf(fileInfo.childCount));
            } else {
                // 文件
                ImageLoader.loadResourceImage(getContext(), R.drawable.img_default_pdf, viewHolder.ivThumb);
                viewHolder.tvNum.setVisibility(View.GONE);
            }

            viewHolder.cbChoose.setOnClickListener(new ListItemClickListener(position));
        } else {
            // Any kind of 2 or more lands here, so rows of those kinds show a count and take alpha
            // 0.5 while isAllSelected() is true, 1 otherwise.
            viewHolder.tvNum.setVisibility(View.VISIBLE);
            viewHolder.tvNum.setText(String.valueOf(fileInfo.childCount));
            viewHolder.itemView.setAlpha(isAllSelected() ? 0.5f : 1f);
        }

        viewHolder.tvName.setText(fileInfo.name);
        viewHolder.tvDate.setText(SystemUtils.formatDateTime(fileInfo.lastModified));
        // Row and checkbox use separate listener instances built from the same position, so both
        // clicks behave the same way.
        viewHolder.itemView.setOnClickListener(new ListItemClickListener(position));
    }

    class ListItemClickListener implements View.OnClickListener {

        /**
         * Position captured at bind time; it changes only when the row is bound again.
         */
        int position;

        public ListItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // While isAllSelected() is true a click only toggles that position; otherwise it goes
            // to the inherited listener, if one is set, together with the clicked view.
            if (isAllSelected()) {
                toggleSelection(position);
            } else {
                if (getListener() != null)
                    getListener().onItemClick(v, position);
            }
        }
    }

}
