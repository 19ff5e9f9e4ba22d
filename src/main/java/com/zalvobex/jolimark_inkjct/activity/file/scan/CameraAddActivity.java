/*
 * Runs a camera screen that adds photos to an existing folder named by the "folder_path" extra,
 * reusing the scan layout with the tab strip and outline image hidden and the confirm button
 * shown. Each shutter press generates a file name, appends folderPath/name to savedPaths and asks
 * the surface view to take the picture with done mode on and type 0. The handler's message 200
 * only clears the loading dialog and the busy flag. Confirm returns savedPaths to the caller,
 * while back imports them through the presenter. The camera opens in initView, pauses in onStop
 * and is released in onDestroy.
 */
package com.zalvobex.jolimark_inkjct.activity.file.scan;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.file.scan.picker.PickerPresenter;
import com.zalvobex.jolimark_inkjct.activity.file.scan.picker.PickerView;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterActivity;
import com.zalvobex.jolimark_inkjct.view.camera.CameraHelper;
import com.zalvobex.jolimark_inkjct.view.camera.CameraManager;
import com.zalvobex.jolimark_inkjct.view.camera.CusSurfaceView;
import com.zalvobex.jolimark_inkjct.view.camera.FocusImageView;

import app.util.PermissionUtil;
import app.util.SystemUtils;

import java.util.ArrayList;

public class CameraAddActivity extends PresenterActivity<PickerPresenter> implements PickerView {
    private CusSurfaceView surfaceView;
    private FocusImageView focusImageView;
    /**
     * Filled in initView from the application's display metrics; used for the ready-time focus
     * centre and the tap band.
     */
    private int displayWidth;
    private int displayHeight;
    private boolean isProcessing = false;

    private String folderPath;

    /**
     * Paths of all captures on this screen, appended before each capture completes and restored
     * after recreation.
     */
    private ArrayList<String> savedPaths = new ArrayList<>();

    /**
     * Only clears the busy state on 200; it opens no other screen.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 200) {
                dismissLoading();
                isProcessing = false;
            }
        }
    };
    private CameraHelper cameraHelper;

    /**
     * Shows the focus-complete indicator, then restarts the preview 1000 ms later.
     */
    private final CameraManager.FocusCallback focusCallback = new CameraManager.FocusCallback() {
        @Override
        public void onFocusComplete() {
            focusImageView.showFocusComplete();

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    cameraHelper.restartPreview();
                }
            }, 1000);
        }
    };

    /**
     * The listener re-applies the immersive flags whenever the FULLSCREEN bit is cleared, so the
     * bars hide again.
     */
    private void hideSystemUi() {
        final View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);

        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {

                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    decorView.setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
                }
            }
        });

        getWindow().setNavigationBarColor(Color.TRANSPARENT);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
    }


    /**
     * Focuses with no delay.
     */
    private void focusCameraAt(Point point) {
        focusCameraAtDelayed(point, false);
    }

    @Override
    protected boolean isCustomToolbarEnabled() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_camera;
    }

    /**
     * Reads the display size before opening the camera, so the ready callback can centre focus at
     * (width/2, height/2).
     */
    @Override
    protected void initView() {
        DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
        displayWidth = dm.widthPixels;
        displayHeight = dm.heightPixels;
        cameraHelper = CameraHelper.getInstance();
        cameraHelper.setReadyListener(new CameraHelper.CameraReadyListener() {
            @Override
            public void onCameraReady() {
                Point point = new Point(displayWidth / 2, displayHeight / 2);
                focusCameraAt(point);
            }
        });
        cameraHelper.open();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        //判断权限
        if (!PermissionUtil.hasPermission(this, Manifest.permission.CAMERA)) {
            SystemUtils.showToast(this, "请在权限管理设置中开启摄像头权限");
            finish();
        }
        //全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Read once; every photo is saved directly under this folder, and no folder is created
        // here.
        folderPath = getIntent().getStringExtra("folder_path");

        TextView titleView = findViewById(R.id.tv_title);


        surfaceView = findViewById(R.id.cameraSurfaceView);
        surfaceView.setErrorCallBack(new CusSurfaceView.ErrorCallback() {

            @Override
            public void onError() {
                // runOnUiThread puts the toast and finish on the main thread, whichever thread
                // reported the error.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        SystemUtils.showToast(CameraAddActivity.this, "摄像头调用失败，请稍后重试");
                        finish();
                    }
                });
            }
        });

        focusImageView = findViewById(R.id.focusImageView);
        // The shared layout's tab strip and outline image are hidden, and confirm is shown from
        // the start.
        View tab = findViewById(R.id.tab);
        tab.setVisibility(View.GONE);

        ImageButton ibGou = findViewById(R.id.ib_gou);
        ibGou.setVisibility(View.VISIBLE);


        ImageView typeImageView = findViewById(R.id.iv_type);


        titleView.setText("文件扫描");
        typeImageView.setVisibility(View.GONE);

    }

    /**
     * Posts the focus after 0 or 300 ms and skips it while cameraHelper reports focusing;
     * markFocusing right after starting drops overlapping taps.
     */
    public void focusCameraAtDelayed(final Point point, boolean delay) {
        int delayTime = 0;
        if (delay) {
            delayTime = 300;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!cameraHelper.isFocusing()) {
                    surfaceView.focusOnPoint(CameraAddActivity.this, point, focusCallback);
                    cameraHelper.markFocusing();
                    focusImageView.showAt(point);
                }
            }
        }, delayTime);
    }

    @Override
    protected PickerPresenter createPresenter() {
        return new PickerPresenter(this);
    }

    /**
     * Accepts only a finger lift more than 100dp from the top and less than displayHeight minus
     * 200dp, e.g. 300 < y < 1400 for 2000px at density 3. The event still reaches super.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Set tap to focus
        if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP
                && ev.getY() > SystemUtils.dpToPx(this, 100.0F) &&
                ev.getY() < displayHeight - SystemUtils.dpToPx(this, 200.0F)) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            Point foucsPoint = new Point(x, y);
            focusCameraAt(foucsPoint);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Imports all captured paths with the flag true, then closes.
     */
    @Override
    public void onBackPressed() {
        getPresenter().importFiles(savedPaths, true);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
            // Hands savedPaths back under "data" with RESULT_OK instead of importing them.
            case R.id.ib_gou:
                getPresenter().markFileChanged();
                Intent intent = new Intent();
                intent.putExtra("data", savedPaths);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.bt_camera:
                // Ignores presses while a capture is in flight; the non-cancelable dialog stays
                // until the handler gets 200.
                if (isProcessing) return;

                showLoading("图像正在处理中...");
                showLoading();
                setLoadingCancelable(false);
                isProcessing = true;
                String fileName = getPresenter().generateFileName() + ".jpg";

                String savePath = folderPath + "/" + fileName;
                savedPaths.add(savePath);
                // Always passes done mode true and type 0.
                surfaceView.takePicture(handler, savePath, true,0);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        cameraHelper.release();
        super.onDestroy();
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the capture list after recreation; folderPath is read again from the intent in
        // initData.
        savedPaths = savedInstanceState.getStringArrayList("savePath");
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        bundle.putStringArrayList("savePath", savedPaths);
        super.onSaveInstanceState(bundle);
    }

    @Override
    protected void onStop() {
        cameraHelper.pause();
        super.onStop();
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Re-hides system UI only when focus is gained, on API 21 and above.
        if (hasFocus && Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            //判断手机的版本，当不小于21的时候，则调用下面的方法
            hideSystemUi();
    }
}
