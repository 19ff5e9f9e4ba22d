/*
 * Presenter for the file-type screen: it builds its FileTypeModelImpl when a view attaches and
 * forwards history clearing and folder-type lookup to it, while it filters file lists by name
 * itself without the model.
 */
package com.zalvobex.jolimark_inkjct.activity.file.manage;

import android.content.Context;

import com.zalvobex.jolimark_inkjct.base.mvp.BasePresenter;
import com.zalvobex.jolimark_inkjct.server.file.FileInfo;

import java.util.ArrayList;
import java.util.List;

public class FileTypePresenter extends BasePresenter<FileTypeView, FileTypeModel> {

    public FileTypePresenter(Context context) {
        super(context);
        new ArrayList<>();
    }

    @Override
    public void attachView(FileTypeView view) {
        super.attachView(view);
        // The model is set only here, so clearHistory and getFileTypeIndex need attachView first.
        model = new FileTypeModelImpl();
    }

    public void clearHistory() {
        model.clearHistory(getContext());
    }

    public int getFileTypeIndex(String filePath) {
        return model.getFileTypeIndex(filePath);
    }

    /**
     * 根据规则筛选文件
     */
    public List<FileInfo> filterByName(String filterText, List<FileInfo> fileInfos) {
        List<FileInfo> result = new ArrayList<>();
        // A null or empty input list gives an empty result, never null.
        if (fileInfos != null && fileInfos.size() > 0) {
            for (FileInfo fileInfo : fileInfos) {
                // kind 2 entries are skipped
                if (fileInfo.kind != 2) {
                    String fileName = fileInfo.name;
                    // Case-insensitive substring match: the filter "PDF" keeps "report.pdf", an
                    // empty filter keeps every entry not of kind 2, and a null name or filter
                    // throws.
                    if (fileName.toLowerCase().contains(filterText.toLowerCase())) {
                        result.add(fileInfo);
                    }
                }
            }
        }
        return result;
    }
}
