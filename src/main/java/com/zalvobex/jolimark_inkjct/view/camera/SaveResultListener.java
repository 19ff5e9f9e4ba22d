/*
 * Finishes a capture after the file is saved: it notifies the handler given to takePicture and, if
 * requested, restarts the preview.
 */
package com.zalvobex.jolimark_inkjct.view.camera;

class SaveResultListener implements SaveBitmapTask.SaveCallback {

    final PictureTakenHandler pictureTakenHandler;

    SaveResultListener(PictureTakenHandler pictureTakenHandler) {
        this.pictureTakenHandler = pictureTakenHandler;
    }

    @Override
    public void onSaved(String filePath) {

        //延迟50毫秒后发送成功消息
        pictureTakenHandler.handler.sendEmptyMessageDelayed(200, 50);

        // The restart happens at once; only the what-200 message to the handler is delayed by 50
        // ms, and the path is not sent with it.
        if (pictureTakenHandler.restartPreview) {
            pictureTakenHandler.surfaceView.startPreview();
        }
    }
}
