/*
 * Owns one android.hardware.Camera for the app as a lazily created singleton. Construction picks
 * the preview rotation and the back and front camera IDs. openWithCallback opens the current
 * camera, and configureAndStartPreview picks sizes and focus, then starts the preview on a
 * SurfaceHolder. autoFocus, setFlashMode and takePicture then act on that open camera. The camera
 * field is shared state and most methods return quietly while it is null, so the camera must be
 * opened before it is configured, previewed, focused or used for capture. releaseCamera also drops
 * the singleton, so the next getInstance builds a fresh manager with recomputed IDs and
 * orientation.
 */
package com.zalvobex.jolimark_inkjct.view.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CameraManager {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built object.
     */
    private static volatile CameraManager instance;

    /**
     * Holds the parameters read back from the camera after configureAndStartPreview applies its
     * choices.
     */
    private Camera.Parameters parameters;

    private Camera camera;

    /**
     * 当前是前置还是后置
     */
    private int currentFacing = -1;

    /**
     * 后置摄像头ID
     */
    private int backCameraId = -1;

    /**
     * 前置摄像头ID
     */
    private int frontCameraId = -1;

    /**
     * 期望的屏幕比例
     */
    private float screenRatio = -1;

    /**
     * Clockwise degrees applied to captured JPEGs, set in takePicture from displayOrientation and
     * deviceOrientation; it keeps its previous value when displayOrientation is neither 90 nor
     * 270.
     */
    private int pictureRotation;

    /**
     * 当前设备的朝向，即水平还是垂直
     */
    private int deviceOrientation = 0;

    /**
     * 预览所需要旋转的角度
     */
    private int displayOrientation = 90;


    /**
     * currentFacing is set after findCameraIds, so it starts as the back camera ID, or -1 if no
     * back camera was found.
     */
    private CameraManager(Context context) {
        this.displayOrientation = computePreviewOrientation(context);
        findCameraIds();
        currentFacing = backCameraId;
    }

    /**
     * Maps a touch point in screen pixels to the camera focus space of -1000..1000 on each axis
     * and builds a square of 300*scale units centred on it, clamped to stay inside that space.
     * Example on a 1080-wide screen with scale 1: x=540 maps to 0, and minus half of 300 gives
     * left -150, which lies inside [-1000, 700], so the rect spans -150 to 150.
     */
    private static Rect calculateFocusRect(float x, float y, float scale, Context context) {
        int areaSize = Float.valueOf(300 * scale).intValue();
        int left = (int) (x / ScreenUtil.getScreenWidth(context) * 2000 - 1000);
        int top = (int) (y / ScreenUtil.getScreenHeight(context) * 2000 - 1000);
        left = clamp(left - areaSize / 2, -1000, 1000 - areaSize);
        top = clamp(top - areaSize / 2, -1000, 1000 - areaSize);
        RectF rectF = new RectF(left, top, left + areaSize, top + areaSize);
        return new Rect(Math.round(rectF.left), Math.round(rectF.top), Math.round(rectF.right), Math.round(rectF.bottom));
    }

    /**
     * Bounds x to [min, max]; max is tested first, so if min exceeds max the result is max.
     */
    private static int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }

    public static void clearInstance() {
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * Scans every camera; if several face the same way, the highest index wins.
     */
    private void findCameraIds() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        int n = Camera.getNumberOfCameras();
        for (int i = 0; i < n; i++) {
            Camera.getCameraInfo(i, info);
            switch (info.facing) {
                case Camera.CameraInfo.CAMERA_FACING_BACK: // 后置
                    backCameraId = i;
                    break;
                case Camera.CameraInfo.CAMERA_FACING_FRONT: // 前置
                    frontCameraId = i;
                    break;
            }
        }
    }

    /**
     * Returns clockwise degrees for setDisplayOrientation from camera 0's sensor orientation and
     * the display rotation. Back camera: orientation 90 with rotation 0 gives (90-0+360)%360 = 90.
     * Front camera: orientation 270 with rotation 0 gives 270, then (360-270)%360 = 90, which
     * undoes the mirrored preview.
     */
    private int computePreviewOrientation(Context context) {
        int rotation = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(0, info);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Without a window manager the display rotation is unknown, so 0 is returned.
        if (windowManager == null) {
            return 0;
        }
        int degrees = 0;
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            rotation = (info.orientation + degrees) % 360;
            rotation = (360 - rotation) % 360; // compensate the mirror
        } else { // back-facing
            rotation = (info.orientation - degrees + 360) % 360;
        }
        return rotation;
    }

    /**
     * The context is used only on the first creation, to read the display rotation.
     */
    public static CameraManager getInstance(Context context) {
        if (instance == null) {
            synchronized (CameraManager.class) {
                if (instance == null) {
                    instance = new CameraManager(context);
                }
            }
        }
        return instance;
    }


    /**
     * Returns true only if Camera.open returned a camera; an exception from open gives false.
     */
    private synchronized boolean openCamera(int cameraId) {
        try {
            this.camera = Camera.open(cameraId);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        if (camera != null) {
            //关闭快门声音
            try {
                // Disabling the shutter sound may throw on some devices; that is logged and the
                // open still counts as a success.
                camera.enableShutterSound(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    /**
     * Stops callbacks and the preview and detaches the surface before release. camera is nulled
     * and the singleton cleared only if none of these calls throws an IOException.
     */
    void releaseCamera() {
        if (camera != null) {
            try {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.setPreviewDisplay(null);
                camera.release();
                camera = null;
                // Dropping the singleton makes the next getInstance rebuild the camera IDs and
                // display orientation.
                clearInstance();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Synchronized so that concurrent opens cannot both pass the null check. Before Android M, a
     * ScreenUtil availability check gates the open; from M onward it is skipped. A camera that is
     * already open is reported as a failure, not reused.
     */
    synchronized void openWithCallback(CameraOpenCallback callback) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? ScreenUtil.isCameraAvailable(currentFacing) : true) {
            boolean success = camera != null ? false : openCamera(currentFacing);
            if (success) {
                callback.onOpenSucceeded();
            } else {
                callback.onOpenFailed();
            }
        } else {
            callback.onOpenFailed();
        }
    }


    /**
     * Expects an open camera and the view's height/width ratio. CameraParamHelper picks both the
     * preview size and the picture size as the widest size whose width/height lies within 0.2 of
     * screenProp; a 1080x1920 view gives 1.78, which 1920x1080 matches. Continuous-picture focus
     * and JPEG at quality 100 are requested only when the camera supports them.
     */
    public void configureAndStartPreview(SurfaceHolder holder, float screenProp) {
        // Only the first ratio passed is kept in screenRatio, and it is kept even when the holder
        // is null.
        if (screenRatio < 0) {
            screenRatio = screenProp;
        }
        Log.d("xing", "screenProp= " + screenProp);

        if (holder == null) {
            return;
        }
        if (camera != null) {
            try {
                parameters = camera.getParameters();
                Camera.Size previewSize = CameraParamHelper.getInstance().chooseSize(parameters.getSupportedPreviewSizes(), screenProp);
                Log.d("xing", "previewSize= " + previewSize.width + " <> " + previewSize.height);
                Camera.Size pictureSize = CameraParamHelper.getInstance().chooseSize(parameters.getSupportedPictureSizes(), screenProp);
                Log.d("xing", "pictureSize= " + pictureSize.width + " <> " + pictureSize.height);

                parameters.setPreviewSize(previewSize.width, previewSize.height);
                parameters.setPictureSize(pictureSize.width, pictureSize.height);
                if (CameraParamHelper.getInstance().containsString(parameters.getSupportedFocusModes(), Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);//连续对焦
                }
                if (CameraParamHelper.getInstance().containsInt(parameters.getSupportedPictureFormats(), PixelFormat.JPEG)) {
                    parameters.setPictureFormat(PixelFormat.JPEG);
                    parameters.setJpegQuality(100);
                }

                // The surface must be attached before startPreview, or the preview has nowhere to
                // draw.
                camera.setParameters(parameters);
                // Re-read so that the field holds the values the camera reports after applying
                // them.
                parameters = camera.getParameters();
                camera.setDisplayOrientation(displayOrientation);
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }

    }

    /**
     * 停止预览
     */
    public void stopPreview() {
        if (camera != null) {
            try {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.setPreviewDisplay(null);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 自动对焦失败后的重试次数
     */
    int focusRetryCount = 0;

    /**
     * Runs one auto-focus pass on the area around (x, y), then restores the previous focus mode
     * and calls focusCallback. A failed pass reruns this method while focusRetryCount is at most
     * 10, so up to 11 retries follow the first try. The counter is reset on completion or on an
     * exception. Devices with no focus-area support complete at once.
     */
    public void autoFocus(final Context context, final float x, final float y, final FocusCallback focusCallback) {
        if (camera == null) {
            return;
        }
        final Camera.Parameters params = camera.getParameters();
        Rect focusRect = calculateFocusRect(x, y, 1.f, context);
        // Cancels any pass still running before the parameters change.
        camera.cancelAutoFocus();
        if (params.getMaxNumFocusAreas() > 0) {
            List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
            // The weight must lie in the Camera.Area range of 1 to 1000.
            focusAreas.add(new Camera.Area(focusRect, 600));
            params.setFocusAreas(focusAreas);
            final String initFocusMode = params.getFocusMode();

            try {
                // Single-shot autoFocus needs FOCUS_MODE_AUTO; the callback puts back the mode
                // saved in initFocusMode.
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                camera.setParameters(params);
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        if (!success && focusRetryCount <= 10) {
                            focusRetryCount++;
                            autoFocus(context, x, y, focusCallback);
                            return;
                        }
                        Camera.Parameters afParams = camera.getParameters();
                        afParams.setFocusMode(initFocusMode);
                        camera.setParameters(afParams);
                        focusRetryCount = 0;
                        focusCallback.onFocusComplete();
                    }
                });
            } catch (Exception re) {
                re.printStackTrace();
                focusRetryCount = 0;
                focusCallback.onFocusComplete();

            }
        } else {
            focusCallback.onFocusComplete();
        }
    }

    /**
     * 重新开始预览
     */
    public void startPreview(SurfaceHolder holder) {
        // Requires an open camera; reattaches the surface that stopPreview detached, then restarts
        // frames.
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.startPreview();
    }

    /**
     * Accepts a Camera.Parameters flash mode string and does nothing when no camera is open.
     */
    public void setFlashMode(String flashMode) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(flashMode);
        camera.setParameters(parameters);
    }


    /**
     * 拍照
     */
    public void takePicture(final TakePictureCallback callback) {
        if (camera == null) {
            return;
        }

        //计算 正确的角度
        switch (displayOrientation) {
            // With deviceOrientation 0, a display orientation of 90 gives (0+90)%360 = 90, and 270
            // gives |270-0| = 270.
            case 90:
                pictureRotation = Math.abs(deviceOrientation + displayOrientation) % 360;
                break;
            case 270:
                pictureRotation = Math.abs(displayOrientation - deviceOrientation);
                break;
        }

        Log.i("xing", deviceOrientation + " = " + displayOrientation + " = " + pictureRotation);

        // Only the JPEG callback is supplied. onShutter runs first, once data arrives. The JPEG is
        // then decoded and rotated: by pictureRotation for the back camera, or by 360 minus it and
        // mirrored horizontally for the front camera. A camera matching neither ID is passed on
        // unrotated.
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                callback.onShutter();

                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                Matrix m = new Matrix();
                if (currentFacing == backCameraId) {
                    m.setRotate(pictureRotation); // 后置按计算出的角度旋转
                } else if (currentFacing == frontCameraId) {
                    m.setRotate(360 - pictureRotation);
                    m.postScale(-1, 1); // 镜像前置
                }
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                if (callback != null) {
                    // 旋转90或270度时宽高互换
                    callback.onPictureReady(bitmap, pictureRotation == 90 || pictureRotation == 270);
                }
            }
        });
    }


    /**
     * Signals the end of an autoFocus request, whether or not focus succeeded.
     */
    public interface FocusCallback {

        void onFocusComplete();
    }

    /**
     * 表示相机打开可否成功的回调
     */
    public interface CameraOpenCallback {
        void onOpenFailed();

        void onOpenSucceeded();
    }

    /**
     * onShutter is called before decoding; onPictureReady receives the final bitmap and true when
     * it was turned by 90 or 270 degrees.
     */
    public interface TakePictureCallback {
        void onShutter();

        void onPictureReady(Bitmap bitmap, boolean flipWandH);
    }
}
