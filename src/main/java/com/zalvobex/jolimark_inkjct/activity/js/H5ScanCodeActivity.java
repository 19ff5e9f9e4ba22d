/*
 * Scans a code with the camera and returns the text to the caller as an activity result. Camera
 * permission is requested on every onStart, and scanning begins once it is granted. onStop stops
 * the camera and onDestroy releases the scanner. A successful scan returns RESULT_OK with the text
 * in the "data" extra; back, a camera failure or a denied permission close the screen without it.
 */
package com.zalvobex.jolimark_inkjct.activity.js;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.base.BaseActivity;
import com.zalvobex.jolimark_inkjct.base.mvp.BasePresenter2;
import com.zalvobex.jolimark_inkjct.base.mvp.BaseView;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterActivity;
import com.zalvobex.scancode.zxing.ZXingView;

import app.util.SystemUtils;
import scan.core.view.ScanDelegate;

import java.util.List;

public class H5ScanCodeActivity extends PresenterActivity<BasePresenter2> implements BaseView, ScanDelegate {

    private ZXingView scanView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_h5_scan_code;
    }

    @Override
    public boolean onPermissionResult(int requestCode, List<String> list) {
        boolean ok = super.onPermissionResult(requestCode, list);
        // A denied permission shows a failure toast and closes the screen without setting a
        // result.
        if (!ok) {
            SystemUtils.showToast(this, "权限申请失败");
            finish();
        }
        return ok;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        scanView = findViewById(R.id.zxingview);
        scanView.setDelegate(this);
    }

    @Override
    protected BasePresenter2 createPresenter() {
        return new BasePresenter2(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 显示扫描框，并开始识别
        requestPermission(new BaseActivity.PermissionCallback() {
            @Override
            public void onGranted() {
                scanView.startScanning();
            }
        }, R.string.permiss_tip, Manifest.permission.CAMERA);
    }

    @Override
    protected void onStop() {
        // 关闭摄像头预览，并且隐藏扫描框
        scanView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        scanView.release();
        super.onDestroy();
    }

    @Override
    public void onCameraOpenError() {
        // 打开相机出错
        SystemUtils.showToast(this, "摄像头打开失败,请稍候重试");
        // -5 is the result code this screen sets when it closes without a scan; camera errors and
        // the back key both use it.
        setResult(-5);
        finish();
    }

    @Override
    public void onScanSuccess(String result) {
        SystemUtils.logInfo("scan result:" + result);
        // Scanning stops before the result is set and the activity finishes.
        scanView.stopScanning();

        Intent intent = new Intent();
        intent.putExtra("data", result);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        setResult(-5);
        finish();
    }
}
