/*
 * Runs the crop step after a camera capture. initData reads file_path, file_type and type from the
 * launching intent and, on first creation, adds a CutFragment to R.id.content. The fragment
 * reports back through ScanActionListener. onAction either reopens CameraActivity for another
 * capture, swaps in a CutResultFragment preview, or returns the path as an activity result.
 * onConfirm either imports the file through PickerPresenter or returns the path. The three intent
 * values are held in fields that every branch reads, so initData must run before any callback.
 */
package com.zalvobex.jolimark_inkjct.activity.file.scan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.file.scan.crop.CutFragment;
import com.zalvobex.jolimark_inkjct.activity.file.scan.crop.CutResultFragment;
import com.zalvobex.jolimark_inkjct.activity.file.scan.picker.PickerPresenter;
import com.zalvobex.jolimark_inkjct.activity.file.scan.picker.PickerView;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterActivity;
import com.zalvobex.jolimark_inkjct.server.file.FolderType;

import app.util.SystemUtils;

import java.io.File;

public class CameraResultActivity extends PresenterActivity<PickerPresenter> implements PickerView,ScanActionListener {
    private String filePath;
    /**
     * Holds a FolderType ordinal; the branches compare it against FILE, IDCARD and IDCARDREVERSE.
     */
    private int fileType=0;
    /**
     * Value of the "type" extra. Scan type 1 returns the path with setResult, while scan type 0
     * goes back to CameraActivity or imports the file.
     */
    private int scanType=0;

    /**
     * Uses replace rather than add, so the CutFragment in R.id.content is swapped out for the
     * preview; it gets the same three arguments.
     */
    private void showPreviewFragment() {
        Fragment fragment = new CutResultFragment();
        Bundle args = new Bundle();
        args.putString("file_path", filePath);
        args.putInt("file_type",fileType);
        args.putInt("type", scanType);
        fragment.setArguments(args);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content, fragment);
        transaction.commit();

    }

    /**
     * Type 1 is the next step, type 2 is finish, and any other type shows the preview.
     */
    @Override
    public void onAction(int type, String... datas) {
        switch (type){
            case 1:
                // 进行下一步
                if(fileType!=FolderType.FILE.ordinal()&&scanType!=1){
                    // An ID card front capture leads to capturing the reverse side. The next
                    // CameraActivity gets file_type IDCARDREVERSE, the folder of the current file,
                    // data 0 and ui_type 3.
                    if(fileType==FolderType.IDCARD.ordinal()){
                        File file = new File(filePath);
                        // folderPath stays empty when nothing exists at filePath; getParentFile is
                        // only called for an existing file.
                        String folderPath="";
                        if(file.exists()){
                            folderPath=file.getParentFile().getAbsolutePath();
                        }
                        extras = new Bundle();
                        extras.putInt("file_type",FolderType.IDCARDREVERSE.ordinal());
                        extras.putString("folder_path",folderPath);
                        extras.putInt("data", 0);
                        extras.putInt("ui_type", 3);
                    }else{
                        extras = new Bundle();
                        // Takes the path from datas[0], not filePath, so callers of onAction(1,
                        // ...) on this branch must pass at least one string.
                        extras.putString("file_path", datas[0]);
                        extras.putInt("file_type", fileType);
                        // Forwards the caller's ui_type unchanged, defaulting to 0.
                        extras.putInt("ui_type",getIntent().getIntExtra("ui_type",0));
                        extras.putInt("data", 1);
                    }
                    SystemUtils.openActivityClearTop(this, CameraActivity.class, extras);
                    finish();
                } else {
                    //预览
                    showPreviewFragment();
                }
                break;
            case 2:
                // Scan type 0 sends the original filePath back to CameraActivity with data 2. Scan
                // type 1 returns it as RESULT_OK. Any other scan type finishes with no result.
                if (scanType == 0) {
                    extras = new Bundle();
                    extras.putString("file_path", filePath);
                    extras.putInt("file_type", fileType);
                    extras.putInt("ui_type", getIntent().getIntExtra("ui_type", 0));
                    extras.putInt("data",2);
                    SystemUtils.openActivityClearTop(CameraResultActivity.this, CameraActivity.class, extras);
                } else if (scanType == 1) {
                    // 给出反馈
                    Intent intent = new Intent();
                    intent.putExtra("file_path", filePath);
                    setResult(Activity.RESULT_OK, intent);
                }
                // Runs for every scan type, so a type 2 action always closes this screen.
                finish();
                break;
            default:
                //预览
                showPreviewFragment();
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_fragment_layout;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Activity itself implements ComponentCallbacks2, so it is registered for configuration
        // and low-memory callbacks; the matching unregister is in onDestroy.
        registerComponentCallbacks(this);
        filePath = getIntent().getStringExtra("file_path");
        fileType =getIntent().getIntExtra("file_type",0);
        scanType = getIntent().getIntExtra("type", 0);
        // On recreation the fragment manager restores the existing fragment, and adding another
        // here would stack a second CutFragment.
        if (null == savedInstanceState) {
            showEditFragment();
        }
    }

    /**
     * Adds, rather than replaces, a CutFragment carrying file_path, file_type and type.
     */
    public void showEditFragment() {
        Fragment fragment = new CutFragment();
        Bundle bundle = new Bundle();
        bundle.putString("file_path", filePath);
        bundle.putInt("file_type",fileType);
        bundle.putInt("type", scanType);
        fragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.content, fragment);
        transaction.commit();

    }

    @Override
    public void onConfirm() {
        // ui_types 0 and 1 pass true unless fileType is IDCARDREVERSE, and ui_types 2 and 3 always
        // pass false. For example, ui_type 1 with IDCARD calls importFile(path, true). Any other
        // ui_type imports nothing.
        if (scanType == 0) {
            int uiType = getIntent().getIntExtra("ui_type", 0);
            if (uiType == 0) {
                if(fileType==FolderType.IDCARDREVERSE.ordinal()){
                    getPresenter().importFile(filePath, false);
                }else{
                    getPresenter().importFile(filePath, true);
                }
            } else if (uiType == 1) {
                if(fileType==FolderType.IDCARDREVERSE.ordinal()){
                    getPresenter().importFile(filePath, false);
                }else{
                    getPresenter().importFile(filePath, true);
                }
            } else if (uiType == 3) {
                getPresenter().importFile(filePath, false);
            } else if (uiType == 2) {
                getPresenter().importFile(filePath, false);
            }
        } else {
            // 其他方式进来的, 设置一个结果
            Intent intent = new Intent();
            intent.putExtra("file_path", filePath);
            setResult(Activity.RESULT_OK, intent);
        }
        // 结束
        finish();
    }

    @Override
    protected PickerPresenter createPresenter() {
        return new PickerPresenter(this);
    }


    /**
     * Back goes through onConfirm, so leaving by back imports the file or returns the path just as
     * confirming does.
     */
    @Override
    public void onBackPressed() {
        onConfirm();
    }
    /**
     * Rebuilt in each onAction branch that opens CameraActivity and read only right after being
     * filled.
     */
    Bundle extras;
    @Override
    protected void onDestroy() {
        unregisterComponentCallbacks(this);
        filePath=null;
        // 回收掉内存
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                System.gc();
            }
        }, 500);
        super.onDestroy();
    }
}
