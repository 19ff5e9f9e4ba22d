/*
 * An abstract RecyclerView adapter over a list of FileInfo, which comes either from the
 * presenter's file list or from the caller. Selection state is kept on each FileInfo's selected
 * flag, so the count, item and position queries rescan the list on every call. Items with kind 2
 * or higher cannot be selected. The listener hears every selection change. Subclasses supply the
 * view holders and binding, and choose layouts through the view type.
 */
package com.zalvobex.jolimark_inkjct.activity.file.manage;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.server.file.FileInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class FileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private FileListAdapterListener listener;
    private boolean allSelected = false;
    /**
     * Not copied: the adapter reads this list as it stands, so callers change it first and then
     * call the notify helpers.
     */
    private List<FileInfo> files;
    private Context context;

    public FileListAdapter(Context ctx, FileListPresenter mPresenter) {
        files = mPresenter.getFileList();
        context = ctx;
    }

    public FileListAdapter(Context context, List<FileInfo> files) {
        this.files = files;
        this.context = context;
    }

    /**
     * 通知指定位置的变化，并刷新其后的所有项
     */
    public void removeItem(int position) {
        // The item must already be gone from files, because getItemCount below reads the new size.
        super.notifyItemRemoved(position);
        // Skipped when position is past the last index. With 10 items and position 3, m gets start 3
        // and count 7, covering indices 3 to 9 (notifyItemRangeChanged).
        if (position < getItemCount()) {
            notifyItemRangeChanged(position, getItemCount() - position);
        }
    }

    /**
     * 获取上下文
     */
    public Context getContext() {
        return context;
    }

    /**
     * 获取指定位置的项
     */
    public FileInfo getItem(int position) {
        return files.get(position);
    }

    /**
     * 获取已选中项数
     */
    public int getSelectedCount() {
        // Walks the whole list each time; an empty list gives 0.
        int count = 0;
        for (FileInfo info : files) {
            if (info.selected) {
                count++;
            }
        }
        return count;
    }

    /**
     * 获取已选中项
     */
    public List<FileInfo> getSelectedItems() {
        List<FileInfo> items = new ArrayList<>();
        for (FileInfo info : files) {
            if (info.selected) {
                items.add(info);
            }
        }
        return items;
    }

    /**
     * 获取已选中项的position
     */
    public List<Integer> getSelectedPositions() {
        List<Integer> positions = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            if (files.get(i).selected) {
                positions.add(i);
            }
        }
        return positions;
    }

    /**
     * 获取文件类型对应的图标
     */
    public int getFileIcon(String text) {
        // The first keyword found wins, checked in this order: ID card, household register,
        // passport, PDF. A name holding both "身份证" and "PDF" gets the ID card icon. The check is
        // case-sensitive, so "report.pdf" falls through to the generic icon.
        if (text.contains("身份证"))
            return R.drawable.m_sfz;
        if (text.contains("户口簿"))
            return R.drawable.m_hkb;
        if (text.contains("护照"))
            return R.drawable.m_hz;
        if (text.contains("PDF"))
            return R.drawable.m_pdf;
        return R.drawable.m_wj;
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    /**
     * 根据条目类型设置ViewType
     */
    @Override
    public int getItemViewType(int position) {
        // View type 0 is for kind 2 or 3 and 1 for everything else. These are also the
        // non-selectable kinds, except for kinds above 3.
        return files.get(position).kind == 2 || files.get(position).kind == 3 ? 0 : 1;
    }

    public FileListAdapterListener getListener() {
        return listener;
    }

    public boolean isAllSelected() {
        return allSelected;
    }

    /**
     * 通知指定位置的变化，并刷新其后的所有项
     */
    public void insertItem(int position) {
        // The list must already hold the new item. After inserting at position 2 into a list that
        // now has 5 items, indices 2 to 4 are refreshed. An append at the last index needs no
        // range refresh.
        super.notifyItemInserted(position);
        if (position != getItemCount() - 1) {
            notifyItemRangeChanged(position, getItemCount() - position);
        }
    }

    /**
     * 切换指定位置项的选择状态
     */
    public void toggleSelection(int position) {
        FileInfo fileInfo = files.get(position);
        // Kinds 2 and up are ignored silently: no refresh and no listener call.
        if (fileInfo.kind >= 2) {
            return;
        }
        fileInfo.selected = !fileInfo.selected;
        notifyItemChanged(position);
        FileListAdapterListener listener = this.listener;
        if (listener != null) {
            listener.onSelectionChanged();
        }
    }

    /**
     * 设置所有可选项的选中状态
     */
    public void selectAll(boolean selected) {
        // Non-selectable items keep whatever flag they had.
        for (FileInfo info : files) {
            if (info.kind < 2) {
                info.selected = selected;
            }
        }
        notifyDataSetChanged();
        FileListAdapterListener listener = this.listener;
        if (listener != null) {
            listener.onSelectionChanged();
        }
    }

    /**
     * Passing true only stores the flag and redraws; it does not mark any item. Passing false also
     * clears every selectable item and notifies the listener.
     */
    public void setAllSelected(boolean allSelected) {
        this.allSelected = allSelected;
        if (!allSelected) {
            selectAll(false);
        } else {
            notifyDataSetChanged();
        }
    }

    public void setListener(FileListAdapterListener listener) {
        this.listener = listener;
    }

    public void refreshAll() {
        notifyDataSetChanged();
    }

    public interface FileListAdapterListener {
        void onSelectionChanged();

        void onItemClick(View view, int position);
    }
}
