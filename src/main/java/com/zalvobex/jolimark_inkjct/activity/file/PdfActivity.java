/*
 * Shows a PDF whose path arrives in the "file_path" intent extra, and lets the user share it or
 * send it to print. initView uses the pdfView and filePath that initData sets up. A loading
 * indicator shown in initView is dismissed by the viewer's load-complete or error callback. If the
 * presenter reports no devices, printing first goes through ChooseDevicesActivity and resumes in
 * onActivityResult; otherwise it is submitted at once. On destroy the viewer is recycled and the
 * presenter is asked to delete the file at filePath.
 */
package com.zalvobex.jolimark_inkjct.activity.file;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.file.manage.FilePresenter;
import com.zalvobex.jolimark_inkjct.activity.file.manage.FileView;
import com.zalvobex.jolimark_inkjct.activity.init.ChooseDevicesActivity;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterActivity;

import app.util.SystemUtils;

import java.io.File;

public class PdfActivity extends PresenterActivity<FilePresenter> implements FileView {
    private PDFView pdfView;
    private String filePath;

    @Override
    public void onFileSaved(int state, String path) {

    }

    @Override
    public void showEmptyResult(int state) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pdf;
    }

    @Override
    protected void initView() {
        // Shown before loading starts. The load-complete and error listeners both dismiss it, so
        // it is hidden however loading ends.
        showLoading();
        File file = new File(filePath);
        pdfView.setBackgroundColor(Color.TRANSPARENT);
        // fromFile only builds a configurator and nothing is read until load() at the end, so
        // every option below has to be set before that call.
        PDFView.Configurator configurator = pdfView.fromFile(file);
        configurator.enableSwipe(true);
        configurator.swipeHorizontal(false);
        configurator.enableDoubletap(true);
        configurator.defaultPage(0);
        configurator.onLoad(new com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener() {
            @Override
            public void loadComplete(int nbPages) {
                PdfActivity.this.dismissLoading();
            }
        });
        configurator.onError(new com.github.barteksc.pdfviewer.listener.OnErrorListener() {
            @Override
            public void onError(Throwable t) {
                PdfActivity.this.dismissLoading();
            }
        });
        configurator.enableAntialiasing(true);
        configurator.spacing(10);
        configurator.load();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        pdfView = findViewById(R.id.pdfView);
        TextView textView = findViewById(R.id.tv_title);
        // filePath is read here, before initView loads it; printing, sharing and onDestroy all use
        // the same value.
        filePath = getIntent().getStringExtra("file_path");
        // Title is the file name without its four-character extension
        textView.setText(filePath.substring(filePath.lastIndexOf(File.separator) + 1, filePath.length() - 4));
    }

    @Override
    protected FilePresenter createPresenter() {
        return new FilePresenter(this);
    }

    @Override
    public void onTaskFinished(int taskType) {
        // Only task type 10 shows the toast and closes the screen. Every other task type is
        // ignored here.
        if (taskType == 10) {
            SystemUtils.showToast(this, "打印任务添加成功");
            finish();
        }
    }

    @Override
    public void onFilesLoaded() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 5: returning from device selection
        if (requestCode == 5 && resultCode == RESULT_OK) {
            // Makes the same submission as the direct print in onClick, once a device has been
            // chosen. If the choice is cancelled (any result other than RESULT_OK), nothing is
            // printed.
            getPresenter().submitPrint(filePath, 1, 0, 0, 0, 0, 0, 1, pdfView.getPageCount(), 0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_share:
                SystemUtils.sharePdfFile(this, filePath);
                break;
            case R.id.bt_print:
                if (getPresenter().getDeviceCount() == 0) {
                    // With no printer chosen yet, a device is chosen first, and printing
                    // continues in onActivityResult under request code 5.
                    SystemUtils.openActivityForResult(this, ChooseDevicesActivity.class, 5, null);
                } else {
                    // Uses the same arguments as the print in onActivityResult, with the page
                    // count taken from the viewer.
                    getPresenter().submitPrint(filePath, 1, 0, 0, 0, 0, 0, 1, pdfView.getPageCount(), 0);
                }
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The viewer is recycled before the presenter deletes the file it was showing, and both
        // happen before the superclass teardown.
        pdfView.recycle();
        getPresenter().deleteSavedFile(filePath);
        super.onDestroy();
    }
}
