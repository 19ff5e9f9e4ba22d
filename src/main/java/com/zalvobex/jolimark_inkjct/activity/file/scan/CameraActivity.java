/*
 * Runs a full-screen camera screen for scanning several kinds of document, with a horizontal tab
 * strip that picks the kind. Choosing a tab sets folderType, and folderType drives the title, the
 * outline image and that image's size. Pressing the shutter resolves a folder through the
 * presenter, records the target path in savedPaths and asks the surface view to take the picture,
 * passing the handler along. When the handler gets message 200, it either puts the confirm button
 * into done mode (tab 3) or opens CameraResultActivity on the new file. The camera is opened in
 * initView, paused in onStop and released in onDestroy.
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
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.file.MyDocumentActivity;
import com.zalvobex.jolimark_inkjct.activity.file.scan.picker.PickerPresenter;
import com.zalvobex.jolimark_inkjct.activity.file.scan.picker.PickerView;
import com.zalvobex.jolimark_inkjct.activity.file.scan.picker.ScanTypeAdapter;
import com.zalvobex.jolimark_inkjct.base.YMApp;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterActivity;
import com.zalvobex.jolimark_inkjct.server.file.FolderType;
import com.zalvobex.jolimark_inkjct.view.camera.CameraHelper;
import com.zalvobex.jolimark_inkjct.view.camera.CameraManager;
import com.zalvobex.jolimark_inkjct.view.camera.CusSurfaceView;
import com.zalvobex.jolimark_inkjct.view.camera.FocusImageView;
import com.zalvobex.jolimark_inkjct.view.recycler.AutoLocateHorizontalView;
import com.zalvobex.jolimark_inkjct.view.recycler.MyLinearLayoutManager;
import com.zalvobex.jolimark_inkjct.view.recycler.OnItemClickListener;

import app.util.PermissionUtil;
import app.util.SystemUtils;

import java.util.ArrayList;

public class CameraActivity extends PresenterActivity<PickerPresenter> implements PickerView {
    private CusSurfaceView surfaceView;
    private FocusImageView focusImageView;
    private ImageButton confirmButton;
    private ImageView typeImageView;
    private AutoLocateHorizontalView tabView;

    private TextView titleView;

    /**
     * True only while tab position 3 is selected; decides whether a finished capture stays on this
     * screen or opens the result screen.
     */
    private boolean isDoneMode = false;
    /**
     * Set when a capture starts and cleared when the handler receives 200; while set, shutter
     * presses are ignored.
     */
    private boolean isProcessing = false;
    /**
     * Resolved on the first shutter press for uiType 0 and 1 and then reused, so later shots land
     * in the same folder; kept across state save and restore.
     */
    private String folderPath;
    private String fileName;
    private int folderType;

    /**
     * Every path handed to takePicture is appended here before the capture finishes; the list goes
     * to importFiles on back.
     */
    private ArrayList<String> savedPaths = new ArrayList<>();
    /**
     * Read from the "ui_type" extra; chooses how folderPath is resolved and which flag importFiles
     * gets.
     */
    private int uiType = 0;
    private MyLinearLayoutManager layoutManager;
    /**
     * Receives the completion of takePicture; msg.what 200 is the only message acted on.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 200) {
                dismissLoading();
                isProcessing = false;
                // A non-null tag is what onClick checks to treat confirm as "finish". Locking
                // scroll keeps the document kind fixed for the rest of the batch.
                if (isDoneMode) {
                    confirmButton.setImageResource(R.drawable.icon_done);
                    confirmButton.setTag("done");
                    layoutManager.setScrollEnabled(false);
                } else {
                    // Passes the path of the shot just taken, e.g. folderPath "/a/b" and fileName
                    // "x.jpg" give "/a/b/x.jpg".
                    getPresenter().markFileChanged();
                    Bundle args = new Bundle();
                    args.putInt("file_type", folderType);
                    args.putInt("ui_type", uiType);
                    args.putString("file_path", folderPath + "/" + fileName);
                    SystemUtils.openActivity(CameraActivity.this, CameraResultActivity.class, args);
                }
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
     * bars hide again after the user reveals them.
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

        // These window colour setters need API 21; this method is only called behind that check in
        // onWindowFocusChanged.
        getWindow().setNavigationBarColor(Color.TRANSPARENT);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
    }
    /**
     * Focuses with no delay; the log line only reports the outline image size.
     */
    private void focusCameraAt(Point point) {

        SystemUtils.logDebug(typeImageView.getWidth() + " - " + typeImageView.getHeight());
        focusCameraAtDelayed(point, false);
    }

    /**
     * Maps folderType back to a tab: booklet 0, passport 1, ID front or back 4, file or any other
     * value 2. Position 3 is never chosen here.
     */
    private void updateTabPosition() {
        if (folderType == FolderType.FILE.ordinal()) {
            tabView.setSelectedPosition(2);
        } else if (folderType == FolderType.IDCARD.ordinal() || folderType == FolderType.IDCARDREVERSE.ordinal()) {
            tabView.setSelectedPosition(4);
        } else if (folderType == FolderType.BOOKLET.ordinal()) {
            tabView.setSelectedPosition(0);
        } else if (folderType == FolderType.PASSPORT.ordinal()) {
            tabView.setSelectedPosition(1);
        } else {
            tabView.setSelectedPosition(2);
        }
    }

    /**
     * Height is three quarters of (screen height minus 120dp), and width is a per-kind percentage
     * of that height. Example: screen height 2000px at density 3 (120dp = 360px) gives
     * (2000-360)*3/4 = 1230; for an ID card, width = 1230*63/100 = 774 with integer division.
     */
    private void updateFolderType(int folderType) {
        ViewGroup.LayoutParams layoutParams = typeImageView.getLayoutParams();
        layoutParams.height = (YMApp.screenHeight - SystemUtils.dpToPx(this, 120.0F)) * 3 / 4;
        // Visible by default; only FILE hides it, though it is still resized.
        typeImageView.setVisibility(View.VISIBLE);
        if (folderType == FolderType.FILE.ordinal()) {
            titleView.setText("文件扫描");
            typeImageView.setVisibility(View.GONE);
            layoutParams.width = layoutParams.height * 70 / 100;
        } else if (folderType == FolderType.BOOKLET.ordinal()) {
            titleView.setText("户口簿");
            layoutParams.width = layoutParams.height * 68 / 100;
            typeImageView.setImageResource(R.drawable.img_booklet);
        } else if (folderType == FolderType.IDCARD.ordinal()) {
            titleView.setText("身份证正面");
            layoutParams.width = layoutParams.height * 63 / 100;
            typeImageView.setImageResource(R.drawable.img_idz);
        } else if (folderType == FolderType.PASSPORT.ordinal()) {
            titleView.setText("护照");
            layoutParams.width = layoutParams.height * 71 / 100;
            typeImageView.setImageResource(R.drawable.img_passport);
        } else if (folderType == FolderType.IDCARDREVERSE.ordinal()) {
            titleView.setText("身份证反面");
            layoutParams.width = layoutParams.height * 63 / 100;
            typeImageView.setImageResource(R.drawable.img_idf);
            // On the reverse side of the ID card, tab scrolling is locked so the user cannot swipe
            // away from it.
            layoutManager.setScrollEnabled(false);
        }
        // A folderType matching no branch keeps the previous title, image and width, and only the
        // new height is applied.
        typeImageView.setLayoutParams(layoutParams);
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
     * Needs typeImageView, titleView and folderType, which initData sets, so this runs after
     * initData.
     */
    @Override
    protected void initView() {
        updateFolderType(folderType);
        cameraHelper = CameraHelper.getInstance();
        // Once the camera reports ready, it focuses on the screen centre.
        cameraHelper.setReadyListener(new CameraHelper.CameraReadyListener() {
            @Override
            public void onCameraReady() {
                Point point = new Point(YMApp.screenWidth / 2, YMApp.screenHeight / 2);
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
        // ui_type defaults to 0 and file_type to the FILE ordinal.
        uiType = getIntent().getIntExtra("ui_type", 0);
        folderType = getIntent().getIntExtra("file_type", FolderType.FILE.ordinal());

        surfaceView = findViewById(R.id.cameraSurfaceView);
        surfaceView.setErrorCallBack(new CusSurfaceView.ErrorCallback() {

            @Override
            public void onError() {
                // runOnUiThread puts the toast and finish on the main thread, whichever thread
                // reported the error.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        SystemUtils.showToast(CameraActivity.this, "摄像头调用失败，请稍后重试");
                        finish();
                    }
                });
            }
        });

        focusImageView = findViewById(R.id.focusImageView);
        confirmButton = findViewById(R.id.ib_gou);
        typeImageView = findViewById(R.id.iv_type);
        typeImageView.setVisibility(View.VISIBLE);
        titleView = findViewById(R.id.tv_title);


        ScanTypeAdapter adapter = new ScanTypeAdapter(this);

        tabView = findViewById(R.id.tab);
        layoutManager = new MyLinearLayoutManager(this);
        layoutManager.setOrientation(MyLinearLayoutManager.HORIZONTAL);
        tabView.setLayoutManager(layoutManager);
        // Maps tab position to folderType: 0 booklet, 1 passport, 2 and 3 file (3 also turns on
        // done mode), any other position ID card. If the type is already IDCARDREVERSE, it stays
        // unchanged.
        tabView.setOnSelectedPositionChangedListener(new AutoLocateHorizontalView.OnSelectedPositionChangedListener() {
            @Override
            public void onSelectedPositionChanged(int position) {

                isDoneMode = position == 3;

                if (position == 0) {
                    folderType = FolderType.BOOKLET.ordinal();
                } else if (position == 1) {
                    folderType = FolderType.PASSPORT.ordinal();
                } else if (position == 2 || (position == 3)) {
                    folderType = FolderType.FILE.ordinal();
                } else {
                    if (folderType != FolderType.IDCARDREVERSE.ordinal()) {
                        folderType = FolderType.IDCARD.ordinal();
                    }
                }

                updateFolderType(folderType);
            }
        });

        // Uses the same mapping as updateTabPosition for the first selection; it is set before the
        // adapter is attached.
        if (folderType == FolderType.BOOKLET.ordinal()) {
            tabView.setInitPos(0);
        } else if (folderType == FolderType.PASSPORT.ordinal()) {
            tabView.setInitPos(1);
        } else if (folderType == FolderType.IDCARD.ordinal() || folderType == FolderType.IDCARDREVERSE.ordinal()) {
            tabView.setInitPos(4);
        } else {
            tabView.setInitPos(2);
        }
        tabView.setAdapter(adapter);
        // Taps only move the selection while scrolling is enabled, so the locked states (done mode
        // after a capture, ID reverse) ignore them.
        adapter.setListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (layoutManager.isScrollEnabled()) {
                    tabView.setSelectedPosition(position);
                }
            }
        });

    }

    /**
     * Only a finger lift inside a band counts: more than 100dp from the top and less than screen
     * height minus 200dp. For example, at 2000px and density 3 that is 300 < y < 1400. The event
     * still reaches super, so buttons keep working.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Set tap to focus
        if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP
                && ev.getY() > SystemUtils.dpToPx(this, 100.0F) &&
                ev.getY() < YMApp.screenHeight - SystemUtils.dpToPx(this, 200.0F)) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            Point foucsPoint = new Point(x, y);
            focusCameraAt(foucsPoint);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Posts the focus after 0 or 300 ms. It is skipped while cameraHelper reports focusing, and
     * markFocusing is set right after starting, so overlapping taps are dropped.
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
                    surfaceView.focusOnPoint(CameraActivity.this, point, focusCallback);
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
     * For the ID reverse side, adds the presenter's stored path first. importFiles gets true for
     * uiType 0, 1 and 3 and false for 2; any other uiType imports nothing. The screen closes in
     * every case.
     */
    @Override
    public void onBackPressed() {
        if (folderType == FolderType.IDCARDREVERSE.ordinal()) {
            if (savedPaths == null) {
                savedPaths = new ArrayList<String>();
            }
            savedPaths.add(getPresenter().getStoredPath());
        }
        if (uiType == 0 || uiType == 1) {
            getPresenter().importFiles(savedPaths, true);
        } else if (uiType == 2) {
            getPresenter().importFiles(savedPaths, false);
        } else if (uiType == 3) {
            getPresenter().importFiles(savedPaths, true);
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
            case R.id.ib_gou:
                // The tag is non-null only after the handler entered done mode. In that case the
                // screen closes, opening MyDocumentActivity on the folder only for uiType 0.
                // Without the tag, confirm behaves like back.
                if (confirmButton.getTag() != null) {

                    getPresenter().markFileChanged();

                    if (uiType == 0) {
                        Bundle bundle = new Bundle();
                        bundle.putString("file_path", folderPath);
                        bundle.putInt("file_type", folderType);
                        SystemUtils.openActivity(this, MyDocumentActivity.class, bundle);
                    }
                    finish();
                    break;
                }
                // 未进入完成状态时按返回处理
                onBackPressed();
                break;
            case R.id.bt_camera:
                // The loading dialog is made non-cancelable, so only the handler's 200 message
                // clears it and re-enables the shutter.
                if (isProcessing) return;

                showLoading("图像正在处理中...");
                showLoading();
                setLoadingCancelable(false);
                isProcessing = true;

                // uiType 0 creates a root folder for the current kind, once. uiType 1 creates a
                // child folder under the intent's folder_path, once. Any other uiType uses
                // folder_path directly on every press.
                if (uiType == 0) {

                    //创建文件夹
                    if (TextUtils.isEmpty(folderPath)) {
                        folderPath = getPresenter().buildRootFolder(FolderType.values()[folderType]);
                    }


                } else if (uiType == 1) {
                    if (TextUtils.isEmpty(folderPath)) {
                        folderPath = getPresenter().buildChildFolder(FolderType.values()[folderType], getIntent().getStringExtra("folder_path"));
                    }
                } else {
                    folderPath = getIntent().getStringExtra("folder_path");
                }

                // The handler later reads the field fileName, so the isProcessing guard keeps it
                // matched to the capture in flight.
                fileName = getPresenter().generateFileName() + ".jpg";

                String savePath = folderPath + "/" + fileName;
                savedPaths.add(savePath);

                // The handler lets the surface view post 200 when the picture is done; done mode
                // and kind are passed with it.
                surfaceView.takePicture(handler, savePath, isDoneMode,folderType);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Drops pending focus and preview-restart runnables so none run against the released
        // camera.
        handler.removeCallbacksAndMessages(null);
        cameraHelper.release();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // "data" 0 re-reads ui_type and file_type (file_type defaults to 0 here) and moves the
        // tab. 1 or 2 redirect the intent to CutPrintImgActivity, and any other non-zero value
        // starts the intent as given. Every non-zero value closes this screen.
        int mode = intent.getIntExtra("data", 0);
        if (mode == 0) {
            uiType = intent.getIntExtra("ui_type", 0);
            folderType = intent.getIntExtra("file_type", 0);
            setIntent(intent);
            updateTabPosition();
        } else {
            if (mode == 1 || mode == 2) {
                intent.setClass(this, CutPrintImgActivity.class);
            }
            startActivity(intent);
            finish();
        }
    }

    /**
     * Restores the paths and folder so captures after recreation keep using the same folder.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        savedPaths = savedInstanceState.getStringArrayList("savePath");
        folderPath = savedInstanceState.getString("folderPath");
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        bundle.putStringArrayList("savePath", savedPaths);
        bundle.putString("folderPath", folderPath);
        super.onSaveInstanceState(bundle);
    }

    @Override
    protected void onStop() {
        cameraHelper.pause();
        super.onStop();
    }

    /**
     * Re-hides system UI on every focus change on API 21 and above, whether focus was gained or
     * lost.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            //判断手机的版本，当不小于21的时候，则调用下面的方法
            hideSystemUi();
    }
}
