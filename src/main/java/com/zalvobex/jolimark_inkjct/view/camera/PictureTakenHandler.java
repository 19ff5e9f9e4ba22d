/*
 * Carries a capture through to saving. When the image data arrives it stops the preview. When the
 * bitmap is ready it starts a SaveBitmapTask to the file path and records that task on the view so
 * it can be cancelled. SaveResultListener then handles completion.
 */
package com.zalvobex.jolimark_inkjct.view.camera;

import android.graphics.Bitmap;
import android.os.Handler;

class PictureTakenHandler implements CameraManager.TakePictureCallback {

    final CusSurfaceView surfaceView;
    final Handler handler;
    final boolean restartPreview; // 图片保存完成后，是否应该重启预览
    final int rotation;
    final String filePath;

    PictureTakenHandler(CusSurfaceView surfaceView, Handler handler, boolean restartPreview, int rotation, String filePath) {
        this.surfaceView = surfaceView;
        this.handler = handler;
        this.restartPreview = restartPreview;
        this.rotation = rotation;
        this.filePath = filePath;
    }

    @Override
    public void onShutter() {
        // 拍照得到数据后，停止预览
        surfaceView.stopPreview();
    }

    @Override
    public void onPictureReady(Bitmap bitmap, boolean flipWandH) {
        // Each capture replaces surfaceView.saveTask with its new task.
        surfaceView.saveTask = new SaveBitmapTask(bitmap, new SaveResultListener(this), surfaceView.getContext(), rotation);
        surfaceView.saveTask.execute(filePath);
    }

}
