/*
 * Turns a list of image paths into one PDF through FileTask, and rotates an image and rewrites it
 * through ThumbnailLoaderImpl, showing a non-cancellable loading dialog while either job runs.
 * Results go back to the attached ThumbnailView. attachView must run before either call, because
 * it creates the model and the callbacks call getView().
 */
package com.zalvobex.jolimark_inkjct.activity.file.manage;

import android.content.Context;
import android.graphics.Bitmap;

import com.zalvobex.jolimark_inkjct.base.mvp.BasePresenter;
import com.zalvobex.jolimark_inkjct.server.file.FileInfo;
import com.zalvobex.jolimark_inkjct.server.file.FileTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PdfPresenter extends BasePresenter<ThumbnailView, ThumbnailLoader> {

    public PdfPresenter(Context $context) {
        super($context);
        new ArrayList<>();
    }

    @Override
    public void attachView(ThumbnailView view) {
        super.attachView(view);
        model = new ThumbnailLoaderImpl();
    }

    /**
     * @param pdfPaths pdf添加的图片列表
     */
    public void exportPdf(List<String> pdfPaths) {
        // The output file goes in the save directory and is named after the current millis, such
        // as <millis>.pdf, and the same path is handed to onPdfExported.
        final String outputPath = new FileModelImpl().getSaveDirectory() + File.separator + System.currentTimeMillis() + ".pdf";
        FileTask task = new FileTask(pdfPaths, outputPath, new FileTask.Callback() {
            @Override
            public void onStart() {
                // The dialog cannot be cancelled and is hidden only in onFinish.
                getView().showLoading("正在转换成PDF，请稍候...");
                getView().setLoadingCancelable(false);
                getView().showLoading();
            }

            @Override
            public void onFinish(List<FileInfo> fileInfos) {
                getView().dismissLoading();
                getView().onPdfExported(outputPath);
            }
        });
        task.execute(8);
    }

    public void loadThumbnail(String originPath) {
        // The 90 is the rotation angle handed to ThumbnailLoaderImpl, which rotates the image and
        // writes it back over originPath; that implementation completes with null, so
        // onThumbnailReady receives null.
        model.generateThumbnail(originPath, 90, new ThumbnailCallback() {
            @Override
            public void onStart() {
                getView().showLoading("正在执行操作，请稍后...");
                getView().setLoadingCancelable(false);
                getView().showLoading();
            }

            @Override
            public void onComplete(Bitmap thumbnail) {
                getView().dismissLoading();
                getView().onThumbnailReady(thumbnail);
            }
        });
    }
}
