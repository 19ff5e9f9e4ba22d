/*
 * Shows one image file full screen and lets the user rotate, edit, delete, print or share it.
 * initData binds the views and routes their clicks to onClick, and initView then loads the file
 * into photoView, so initView relies on initData having run first. Edits come back through
 * onActivityResult with a new path. A PDF share goes through PdfPresenter and returns in
 * onPdfExported. The modified flag and an action code tell the caller what happened when the
 * screen closes.
 */
package com.zalvobex.jolimark_inkjct.activity.file;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.file.manage.ThumbnailView;
import com.zalvobex.jolimark_inkjct.activity.file.manage.PdfPresenter;
import com.zalvobex.jolimark_inkjct.activity.file.scan.CameraResultActivity;
import com.zalvobex.jolimark_inkjct.activity.file.scan.MultiplePrintActivity;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterActivity;
import com.zalvobex.jolimark_inkjct.view.photo.PhotoView;

import app.popup.HintDialog;
import app.popup.ShareTypeDialog;
import app.util.BitmapUtils;
import app.util.FileUtils;
import app.util.SystemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImagePreviewActivity extends PresenterActivity<PdfPresenter> implements ThumbnailView, View.OnClickListener {

    private ShareTypeDialog shareDialog;
    private HintDialog deleteDialog;
    private Bundle extras;
    private PhotoView photoView;
    private String filePath;
    private boolean modified = false;
    private Bitmap bitmap;
    private int fileType;

    @Override
    public int getLayoutId() {
        return R.layout.activity_document_preview;
    }

    @Override
    protected void initView() {
        filePath = getIntent().getStringExtra("file_path");
        fileType = getIntent().getIntExtra("file_type", 0);
        // The image is loaded through BitmapUtils.loadSampledBitmap with the bounds 2500 and 3500;
        // the same call and bounds are used again after an edit.
        bitmap = BitmapUtils.loadSampledBitmap(filePath, 2500, 3500);
        photoView.setImageBitmap(bitmap);
        photoView.enable();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        photoView = findViewById(R.id.photoView);
        findViewById(R.id.tv_share).setOnClickListener(this);
        findViewById(R.id.tv_rotate).setOnClickListener(this);
        findViewById(R.id.tv_delete).setOnClickListener(this);
        findViewById(R.id.tv_print).setOnClickListener(this);
        findViewById(R.id.tv_edit).setOnClickListener(this);
    }

    @Override
    protected PdfPresenter createPresenter() {
        return new PdfPresenter(this);
    }

    /**
     * Called when exportPdf finishes; the exported file is passed on to the system share flow.
     */
    @Override
    public void onPdfExported(String path) {
        SystemUtils.sharePdfFile(this, path);
    }

    @Override
    public void onThumbnailReady(Bitmap bitmap) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // Request code 1 is the one tv_edit uses when it opens CameraResultActivity. This
            // branch takes the edited file's path, marks the screen modified and reloads the
            // image.
            if (requestCode == 1) {
                modified = true;
                filePath = data.getStringExtra("file_path");
                bitmap = BitmapUtils.loadSampledBitmap(filePath, 2500, 3500);
                photoView.setImageBitmap(bitmap);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Only a changed image reports back, with action 0; an unchanged one closes without
        // setting a result.
        if (modified) {
            finishWithResult(0);
        } else {
            finish();
        }
    }

    /**
     * Returns RESULT_OK. The type extra from the launching intent (0 if absent) is echoed back,
     * and data holds the action: 0 after an edit or rotate, 1 after a delete.
     */
    private void finishWithResult(int action) {
        Intent intent = new Intent();
        intent.putExtra("type", getIntent().getIntExtra("type", 0));
        intent.putExtra("data", action);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // bt_confirm belongs to the delete dialog, whose confirm listener is this activity.
            // The screen closes only when deleteFile reports success; otherwise a toast is shown
            // and the user stays.
            case R.id.bt_confirm:
                deleteDialog.dismiss();
                if (FileUtils.deleteFile(filePath)) {
                    finishWithResult(1);
                } else {
                    SystemUtils.showToast(this, "文件异常,删除失败");
                }
                break;
            case R.id.ib_back:
                onBackPressed();
                break;
            case R.id.tv_delete:
                // The dialog is built once and reused, so the listener is attached only on first
                // use.
                if (deleteDialog == null) {
                    deleteDialog = new HintDialog(this);
                    deleteDialog.setOnConfirmClickListener(this);
                }
                deleteDialog.setTitleText(getText(R.string.del_hint));
                deleteDialog.show();
                break;
            case R.id.tv_edit:
                extras = new Bundle();
                extras.putString("file_path", filePath);
                extras.putInt("file_type", fileType);
                // The editor receives type 1, and the request code 1 below is the one matched in
                // onActivityResult.
                extras.putInt("type", 1);

                SystemUtils.openActivityForResult(this, CameraResultActivity.class, 1, extras);
                break;
            case R.id.tv_print:
                // The print screen takes a list, so the single path is wrapped in a one-item list
                // under the data key.
                ArrayList<String> list = new ArrayList<>();
                list.add(filePath);
                extras = new Bundle();
                extras.putStringArrayList("data", list);
                SystemUtils.openActivity(this, MultiplePrintActivity.class, extras);
                break;
            case R.id.tv_rotate:
                photoView.rotate(90.0F);
                // The view turns now, and loadThumbnail saves the file turned by 90 degrees;
                // modified makes back return a result.
                modified = true;

                getPresenter().loadThumbnail(filePath);
                break;
            case R.id.tv_share:
                showShareDialog();
                break;
            // tv_share_img and tv_share_pdf are buttons in the share dialog, which also sends its
            // clicks to this method.
            case R.id.tv_share_img:
                shareDialog.dismiss();
                shareImage(v, filePath);
                break;
            case R.id.tv_share_pdf:
                shareDialog.dismiss();
                List<String> paths = new ArrayList<>();
                paths.add(filePath);
                // The PDF is exported through the presenter, and onPdfExported shares it when it is
                // ready.
                getPresenter().exportPdf(paths);
                break;
            default:
                break;
        }
    }

    private void showShareDialog() {
        if (shareDialog == null) {
            shareDialog = new ShareTypeDialog(this);
            shareDialog.setOnShareClickListener(this);
        }

        // File.length returns 0 for a missing file, so the dialog would then show a size of zero.
        long size = new File(filePath).length();
        shareDialog.setFileSize(size);
        shareDialog.show();
    }
}
