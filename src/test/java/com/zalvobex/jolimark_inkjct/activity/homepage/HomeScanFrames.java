/*
 * Feeds a scanner activity one synthetic preview frame and lets the app handle it. The text is
 * drawn as a QR code into the luma plane of a white NV21 buffer. The buffer goes to the shadowed
 * camera's preview callback, then the main looper is idled so posted results run before returning.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.scancode.zxing.ZXingView;

import java.lang.reflect.Field;

/** Plays the camera for a scanner screen: one preview frame (NV21) showing a QR code of the text. */
public final class HomeScanFrames {
    public static void show(Activity scanner, String text) throws Exception {
        ZXingView view = scanner.findViewById(R.id.zxingview);
        // The view must already have opened its camera, since the private field is read
        // reflectively; a null camera fails at getParameters.
        Field f = ZXingView.class.getDeclaredField("camera");
        f.setAccessible(true);
        Camera camera = (Camera) f.get(view);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code fills three quarters of the shorter side and is centred: a 640x480 preview
        // gives side 360, left 140, top 60, and a 460800-byte frame.
        int side = Math.min(size.width, size.height) * 3 / 4;
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 0xFF);
        int left = (size.width - side) / 2, top = (size.height - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // Only the first width*height bytes, the luma plane, are written; dark modules
                // become 0.
                frame[(top + y) * size.width + left + x] = (byte) (qr.get(x, y) ? 0 : 0xFF);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
