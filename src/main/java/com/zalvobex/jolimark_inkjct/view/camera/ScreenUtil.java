package com.zalvobex.jolimark_inkjct.view.camera;

import android.content.Context;
import android.hardware.Camera;

/** Screen size for the focus areas, and the camera probe of devices before Android M. */
public class ScreenUtil {
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Whether the camera can be opened now (it is released again at once). */
    public static boolean isCameraAvailable(int cameraId) {
        try {
            Camera camera = Camera.open(cameraId);
            camera.release();
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
