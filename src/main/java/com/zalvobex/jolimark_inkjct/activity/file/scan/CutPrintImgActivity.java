/*
 * Shows one image from the file_path extra with print settings and submits it through
 * PrintPresenter. Paper size, direction and quality are read from radio groups only when the job
 * is submitted; copies is a counter. Choosing a printer starts ChooseDevicesActivity with request
 * code 5, and its result updates the printer label. A request code 1 result replaces the image
 * path and reloads the preview. The share button opens a ShareTypeDialog that converts the image
 * to PDF through the presenter or shares it directly. showError and onPrintStarted report the
 * outcome and finish the screen on success.
 */
package com.zalvobex.jolimark_inkjct.activity.file.scan;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.file.scan.picker.PrintPresenter;
import com.zalvobex.jolimark_inkjct.activity.file.scan.picker.PrintView;
import com.zalvobex.jolimark_inkjct.activity.init.ChooseDevicesActivity;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterActivity;
import com.zalvobex.jolimark_inkjct.bean.SBInfo;

import app.popup.ShareTypeDialog;
import app.util.ImageLoader;
import app.util.PrinterMessages;
import app.util.SystemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 裁剪并打印图片
 */
public class CutPrintImgActivity extends PresenterActivity<PrintPresenter> implements PrintView {

    private TextView copiesView;
    private TextView printNameView;
    private RadioGroup sizeGroup;
    private RadioGroup qualityGroup;
    private RadioGroup directionGroup;
    /**
     * Changed only by bt_jia and bt_jian, and the decrement button refuses to go below 1.
     */
    private int copies = 1;

    private ImageView previewView;
    /**
     * Set from the intent in initView and replaced by a successful request code 1 result.
     */
    private String imagePath;

    /**
     * Created lazily on first share and reused afterwards.
     */
    private ShareTypeDialog exporter;

    /**
     * 提交打印
     */
    private void submitPrint() {
        // 1. 打印纸的大小
        int sizeType = 0;
        // Any id other than rb_a4 maps to 1, including no selection.
        if (sizeGroup.getCheckedRadioButtonId() == R.id.rb_a4) {
            sizeType = 0;
        } else {
            sizeType = 1;
        }
        // 2. 打印纸的排版
        int direction = 0;
        if (directionGroup.getCheckedRadioButtonId() == R.id.rb_direction_h) {
            direction = 0;
        } else {
            direction = 1;
        }
        // 3. 打印模式
        int mode = 0;
        // Any other checked id, including none, maps to mode 2.
        if (qualityGroup.getCheckedRadioButtonId() == R.id.rb_standard) {
            mode = 0;
        } else if (qualityGroup.getCheckedRadioButtonId() == R.id.rb_economics) {
            mode = 1;
        } else {
            mode = 2;
        }
        // Fifth argument is fixed at 1. For example, A4, horizontal and economics give
        // printSingleFile(path, copies, 1, 0, 1, 0).
        getPresenter().printSingleFile(imagePath, copies, mode, sizeType, 1, direction);
    }

    /**
     * 导出弹框
     */
    private void startShare() {
        // Dialog clicks go to this activity, whose onClick handles tv_share_pdf and tv_share_img.
        if (null == exporter) {
            exporter = new ShareTypeDialog(this);
            exporter.setOnShareClickListener(this);
        }
        // Size is re-read on each open because imagePath can change after a request code 1 result;
        // File.length gives 0 for a missing file.
        long size = new File(imagePath).length();
        exporter.setFileSize(size);
        exporter.show();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_cut_print_img;
    }

    @Override
    protected void initView() {
        // Relies on initData having already looked up previewView and printNameView.
        imagePath = getIntent().getStringExtra("file_path");
        ImageLoader.loadBitmapImage(this, imagePath, previewView);
        // Printer type 0 means no printer is chosen, the same test bt_print uses; the layout's
        // default label stays otherwise.
        if (getPresenter().getPrinterType() != 0) {
            printNameView.setText(getPresenter().getPrinterInfo().getName());
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        copiesView = findViewById(R.id.tv_copies);
        printNameView = findViewById(R.id.tv_print_name);
        previewView = findViewById(R.id.iv_show);
        sizeGroup = findViewById(R.id.rg_size);
        qualityGroup = findViewById(R.id.rg_quality);
        directionGroup = findViewById(R.id.rg_direction);
    }

    @Override
    protected PrintPresenter createPresenter() {
        return new PrintPresenter(this);
    }

    @Override
    public void showError(int code) {
        // Code 0 is success and closes the screen; other codes map through
        // PrinterMessages.getDownloadErrorMessage.
        if (code == 0) {
            SystemUtils.showToast(this, "\u6253\u5370\u4efb\u52a1\u6dfb\u52a0\u6210\u529f");
            finish();
        } else {
            SystemUtils.showToast(this, PrinterMessages.getDownloadErrorMessage(code));
        }
    }

    @Override
    public void showFile(String notAddAsur) {
        SystemUtils.sharePdfFile(this, notAddAsur);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                imagePath = data.getStringExtra("file_path");
                ImageLoader.loadBitmapImage(this, imagePath, previewView);
            }
        } else if (requestCode == 5) {
            if (resultCode == RESULT_OK) {
                SBInfo sbInfo = data.getParcelableExtra("data");
                printNameView.setText(sbInfo.getName());
            } else {
                if (TextUtils.isEmpty(getPresenter().getPrinterId())) {
                    printNameView.setText(R.string.pls_choose_print);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back only finishes; nothing is printed or returned.
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 打印
            case R.id.bt_print:
                if (getPresenter().getPrinterType() == 0) {
                    SystemUtils.showToast(this, "\u8bf7\u9009\u62e9\u6253\u5370\u673a");
                } else {
                    submitPrint();
                }
                break;

            // 返回
            case R.id.ib_back:
            // Save shares the back handling and just finishes.
            case R.id.bt_save:
                onBackPressed();
                break;

            // 增加
            case R.id.bt_jia:
                copies++;
                copiesView.setText(copies + "");
                break;

            // 减少
            case R.id.bt_jian:
                if (copies <= 1) {
                    SystemUtils.showToast(this, "\u6253\u5370\u6700\u5c0f\u6570\u91cf\u4e3a1\u4efd");
                } else {
                    copies--;
                    copiesView.setText(copies + "");
                }
                break;

            // 选择打印机
            case R.id.re_choose_print:
                SystemUtils.openActivityForResult(this, ChooseDevicesActivity.class, 5, null);
                break;

            // 打开导出弹框
            case R.id.ib_share:
                startShare();
                break;

            // 导出为pdf
            case R.id.tv_share_pdf:
                // exporter is non-null only after startShare, so these two cases rely on the click
                // coming from the opened dialog.
                exporter.dismiss();
                List<String> list = new ArrayList<>();
                list.add(imagePath);
                // convertToPdf takes a list, so the single image is wrapped in one.
                getPresenter().convertToPdf(list);
                break;

            // 导出为图片
            case R.id.tv_share_img:
                exporter.dismiss();
                shareImage(v, imagePath);
                break;
        }
    }

    @Override
    public void onPrintStarted(int type) {
        // Type is ignored; any start finishes the screen.
        SystemUtils.showToast(this, "\u8fdc\u7a0b\u56fe\u7247\u6253\u5370\u4efb\u52a1\u6dfb\u52a0\u6210\u529f");
        finish();
    }
}
