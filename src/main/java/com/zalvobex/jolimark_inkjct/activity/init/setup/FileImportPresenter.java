/*
 * Picks a destination folder from the type of the first URI, hands the copy to the model, and
 * passes the copied paths to the attached view.
 */
package com.zalvobex.jolimark_inkjct.activity.init.setup;

import android.content.Context;
import android.net.Uri;

import com.zalvobex.jolimark_inkjct.activity.homepage.contract.FtpRepositoryImpl;
import com.zalvobex.jolimark_inkjct.base.mvp.BasePresenter;
import com.zalvobex.jolimark_inkjct.server.file.FolderType;

import app.util.FileUtils;

import java.util.List;

public class FileImportPresenter extends BasePresenter<ImportedFilesView, FileImportView> {

    public FileImportPresenter(Context context) {
        super(context);
    }

    @Override
    public void attachView(ImportedFilesView view) {
        super.attachView(view);
        // The model is created on each attach, so importFiles and isFirstRun need attachView to
        // have run first.
        model = new FileImportModel();
    }

    public void importFiles(Context context, List<Uri> list) {
        FtpRepositoryImpl repository = new FtpRepositoryImpl();
        // Only the first URI decides the folder, so a mixed selection goes wholly to the PDF,
        // BOOKLET (image) or default folder chosen for that one.
        String folder;

        //根据打开的文件第一个类型来确定保存到哪个目录

        if (FileUtils.isPdfUri(context, list.get(0))) {
            folder = repository.getFolderPath(FolderType.PDF);
        } else if (FileUtils.isImageUri(context, list.get(0))) {
            folder = repository.getFolderPath(FolderType.BOOKLET);
        } else {
            folder = ((FileImportView) getModel()).getDefaultFolder();
        }
        ((FileImportView) getModel()).importFiles(context, list, folder, new FileCopyCallback() {

            @Override
            public void onCopyStarted() {

            }

            @Override
            public void onCopyFinished(List<String> path) {
                // The view may detach while the copy runs, in which case the result is dropped.
                if (getView() != null) {
                    getView().onFilesImported(path);
                }
            }
        });
    }

    public boolean isFirstRun() {
        return model.isFirstRun();
    }
}
