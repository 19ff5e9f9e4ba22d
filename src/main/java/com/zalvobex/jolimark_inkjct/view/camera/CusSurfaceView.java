/*
 * A SurfaceView that drives CameraManager through its surface lifecycle. When the surface is
 * created, it opens the camera on a worker thread and, on success, configures and starts the
 * preview with the view's height/width ratio. When the surface is destroyed, it waits for that
 * thread, releases the camera and cancels any pending save. Capture, focus, flash and preview
 * calls are forwarded to the shared manager.
 */
package com.zalvobex.jolimark_inkjct.view.camera;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.util.SystemUtils;

public class CusSurfaceView extends SurfaceView implements SurfaceHolder.Callback, CameraManager.CameraOpenCallback {

    private float aspectRatio;

    /**
     * Set by PictureTakenHandler for each capture so that surfaceDestroyed can cancel a save in
     * progress.
     */
    SaveBitmapTask saveTask;

    ErrorCallback errorCallback;

    private Thread openThread;

    public CusSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        registerCallback(context);
    }

    private void registerCallback(Context context) {
        getHolder().addCallback(this);
    }

    @Override
    public void onOpenFailed() {
        if (errorCallback != null) {
            errorCallback.onError();
        }
    }

    /**
     * Runs on the open thread. The ratio is height over width, for example 1920/1080 = 1.78 for a
     * portrait view, so the view must already be laid out; a width of 0 gives an infinite or NaN
     * ratio.
     */
    @Override
    public void onOpenSucceeded() {
        SystemUtils.logDebug(getMeasuredHeight() + " = " + getMeasuredWidth() + "   <>   " + getHeight() + " = " + getWidth());
        aspectRatio = getHeight() * 1.0f / getWidth();
        CameraManager.getInstance(getContext()).configureAndStartPreview(getHolder(), aspectRatio);
    }

    /**
     * autoClearPreFile is passed as the handler's restart-preview flag, and orientation as its
     * rotation.
     */
    public void takePicture(Handler handler, String filepath, boolean autoClearPreFile, int orientation) {
        CameraManager.getInstance(getContext()).takePicture(new PictureTakenHandler(this, handler, autoClearPreFile,orientation, filepath));
    }

    public void stopPreview() {
        CameraManager.getInstance(getContext()).stopPreview();
    }

    public void focusOnPoint(Context context, Point point, CameraManager.FocusCallback focusCallback) {
        CameraManager.getInstance(getContext()).autoFocus(context, point.x, point.y, focusCallback);
    }

    public void startPreview() {
        CameraManager.getInstance(getContext()).startPreview(getHolder());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setErrorCallBack(ErrorCallback errorCallBack) {
        this.errorCallback = errorCallBack;
    }

    public void setFlashMode(String mode) {
        CameraManager.getInstance(getContext()).setFlashMode(mode);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Camera.open can block, so the open runs off the UI thread.
        openThread = new Thread() {
            @Override
            public void run() {
                CameraManager.getInstance(getContext()).openWithCallback(CusSurfaceView.this);
            }
        };
        openThread.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Joining first makes an open still in progress finish before releaseCamera, so the camera
        // it opens is released too.
        if (openThread != null) {
            try {
                openThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            openThread = null;
        }
        CameraManager.getInstance(getContext()).releaseCamera();
        if (saveTask != null && !saveTask.isCancelled()) {
            saveTask.cancel(true);
        }
    }

    public interface ErrorCallback {
        void onError();
    }
}
