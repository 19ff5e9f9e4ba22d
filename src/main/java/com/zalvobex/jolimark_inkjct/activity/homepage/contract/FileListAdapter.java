/*
 * Shows a list of File objects in ListView rows: each row gets the file's name, last-modified date
 * and size, plus an icon chosen by whether the file is a directory and by its extension. A row is
 * inflated once, and its child views are kept in a FileViewHolder stored as the row's tag, so
 * recycled rows are rebound without looking the views up again.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.contract;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvobex.jolimark_inkjct.R;

import java.io.File;
import java.util.List;

import app.util.SystemUtils;

public class FileListAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied, so after the caller changes this list, notifyDataSetChanged
     * is needed before the ListView sees the change.
     */
    private List<File> files;
    private Context context;

    public FileListAdapter(Context context, List<File> files) {
        this.context = context;
        this.files = files;
    }

    @Override
    public File getItem(int position) {
        return files.get(position);
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        FileViewHolder itemHolder;
        // No row to reuse, so one is inflated and its views are cached; otherwise the cached
        // holder is read back from the tag.
        if(convertView == null) {
            itemHolder = new FileViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_lv_file, null);
            itemHolder.icon = convertView.findViewById(R.id.iv_file);
            itemHolder.name = convertView.findViewById(R.id.tv_fileName);
            itemHolder.date = convertView.findViewById(R.id.tv_file_date);
            itemHolder.size = convertView.findViewById(R.id.tv_file_size);
            convertView.setTag(itemHolder);
        } else {
            itemHolder = (FileViewHolder) convertView.getTag();
        }

        File file = files.get(position);

        // A null entry skips all binding, so the row keeps whatever its views already show.
        if(file != null) {

            String fileName = file.getName();
            itemHolder.name.setText(fileName);
            itemHolder.date.setText(SystemUtils.formatDate(file.lastModified()));
            itemHolder.size.setText(SystemUtils.formatFileSize(file.length()));

            if (file.isDirectory()) {
                itemHolder.icon.setImageResource(R.drawable.icon_text_files);
            } else {

                // Takes the text after the last dot. With no dot, lastIndexOf gives -1 and the
                // whole name is kept, so "README" gets the generic document icon.
                String fileType = fileName.substring(fileName.lastIndexOf(".") + 1);

                // The match is case-sensitive: "notes.txt" gets the text icon, but "NOTES.TXT"
                // yields "TXT" and gets the generic one.
                if ("txt".equals(fileType)) {
                    itemHolder.icon.setImageResource(R.drawable.icon_text_txt);
                } else {
                    itemHolder.icon.setImageResource(R.drawable.icon_text_doc);
                }
            }
        }

        return convertView;
    }

    public class FileViewHolder {
        public ImageView icon;
        public TextView name;
        public TextView date;
        public TextView size;
    }
}
