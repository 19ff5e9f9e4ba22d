/*
 * Connects a FileListView to a file-scanning model. Attaching a view creates a fresh
 * FileLoaderImpl, and loadFiles hands the extensions and directories to it. The scan's result
 * comes back through an anonymous callback that forwards it to the view.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.contract;

import android.content.Context;

import com.zalvobex.jolimark_inkjct.base.mvp.BasePresenter;

import java.io.File;
import java.util.List;

public class FileListPresenter extends BasePresenter<FileListView, FileLoader> {
    public FileListPresenter(Context context) {
        super(context);
    }

    @Override
    public void attachView(FileListView view) {
        super.attachView(view);
        // loadFiles uses this model, so attachView must run before any load request.
        model = new FileLoaderImpl();
    }

    public void loadFiles(List<String> extensions, String... directory) {

        model.loadFiles(extensions, new FileListCallback() {
            @Override
            public void onFilesLoaded(List<File> files) {
                // When getView() returns null, the loaded list is dropped.
                if(getView() != null) {
                    getView().showFiles(files);
                }
            }
        }, directory);

    }
}
