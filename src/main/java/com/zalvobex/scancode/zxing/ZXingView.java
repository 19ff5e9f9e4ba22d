/*
 * Owns an android.hardware.Camera whose preview is shown on a child SurfaceView. startCamera opens
 * the camera and starts the preview, attaching the surface if it already exists; surfaceCreated
 * attaches it when it appears later. startScanning sets the preview callback, so onPreviewFrame
 * decodes frames until text is found, then clears scanning and posts the text to the delegate on
 * the main thread. stopScanning, stopCamera and release undo these steps in turn.
 */
package com.zalvobex.scancode.zxing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

import scan.core.view.ScanDelegate;

/**
 * Camera QR/bar-code scanner view: a camera preview with a scan frame drawn over it; while scanning,
 * each preview frame (NV21, its first width*height bytes are the luminance) is decoded with ZXing,
 * as it is and turned by 90 degrees (the back camera of a phone held upright gives turned frames).
 * The first text found goes to the {@link ScanDelegate}; a camera that can't be opened is reported
 * as {@link ScanDelegate#onCameraOpenError()}.
 */
public class ZXingView extends FrameLayout implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private final SurfaceView surfaceView;
    private final Paint framePaint = new Paint();
    private final MultiFormatReader reader = new MultiFormatReader();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ScanDelegate delegate;
    private Camera camera;
    private boolean surfaceReady;
    private boolean scanning;
    /**
     * Set around each decode, so a frame that arrives during a decode is dropped.
     */
    private volatile boolean decoding;

    public ZXingView(Context context) {
        this(context, null);
    }

    public ZXingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        framePaint.setColor(Color.GREEN);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4);
        // Clears the ViewGroup default that marks this view as not drawing itself.
        setWillNotDraw(false);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        // TRY_HARDER makes ZXing search more thoroughly at some cost in speed; decoded bytes are
        // read as UTF-8.
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        reader.setHints(hints);
    }

    public void setDelegate(ScanDelegate delegate) {
        this.delegate = delegate;
    }

    /** Opens the camera if needed, shows the scan frame and starts decoding the frames. */
    public void startScanning() {
        // On failure startCamera has already reported the error, so scanning stays off.
        if (!startCamera()) {
            return;
        }
        scanning = true;
        // Frames reach onPreviewFrame only while this callback is set.
        camera.setPreviewCallback(this);
        invalidate();
    }

    /** Stops decoding; the preview goes on. */
    public void stopScanning() {
        scanning = false;
        if (camera != null) {
            camera.setPreviewCallback(null);
        }
        invalidate();
    }

    /** Stops decoding and the preview, and closes the camera. */
    public void stopCamera() {
        stopScanning();
        if (camera != null) {
            // The preview is stopped before release, and camera is set to null so the next
            // startCamera opens a fresh one.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void release() {
        stopCamera();
        delegate = null;
    }

    public boolean isScanning() {
        return scanning;
    }

    private boolean startCamera() {
        // An open camera is reused, so repeated startScanning calls don't open it twice.
        if (camera != null) {
            return true;
        }
        try {
            camera = Camera.open();
            if (camera == null) {
                // Camera.open returns null on a device with no back-facing camera, and that case
                // is treated as an open failure.
                throw new RuntimeException("no camera");
            }
            // Turns only the shown preview 90 degrees for portrait; the frame data stays unturned,
            // which is why decode also tries a turned plane.
            camera.setDisplayOrientation(90);
            // Until the surface exists, the preview display is attached later, in surfaceCreated.
            if (surfaceReady) {
                camera.setPreviewDisplay(surfaceView.getHolder());
            }
            camera.startPreview();
            return true;
        } catch (Exception e) {
            // A camera that opened but failed to start is released, so it is not left held.
            if (camera != null) {
                camera.release();
            }
            camera = null;
            if (delegate != null) {
                delegate.onCameraOpenError();
            }
            return false;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // Frames that arrive after a success, during a decode or after stopCamera are ignored.
        if (!scanning || decoding || data == null || camera == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        decoding = true;
        final String text;
        try {
            text = decode(data, size.width, size.height);
        } finally {
            decoding = false;
        }
        // Clearing scanning here means only the first result is delivered; the camera keeps
        // previewing.
        if (text != null && scanning) {
            scanning = false;
            // Posted so the delegate runs on the main thread, whatever thread delivered the frame.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (delegate != null) {
                        delegate.onScanSuccess(text);
                    }
                }
            });
        }
    }

    /** The text of the code in the luminance plane of a width*height frame, or null. */
    public String decode(byte[] data, int width, int height) {
        String text = decodePlane(data, width, height);
        // Runs only when the plain frame fails and the buffer holds a full luminance plane.
        if (text == null && data.length >= width * height) {
            byte[] turned = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Turns the plane clockwise: pixel (x, y) of a width*height plane goes to row
                    // x, column height-1-y of a height*width plane. In a 4x2 frame, (0,0) lands at
                    // index 1 and (3,1) at index 6.
                    turned[x * height + height - y - 1] = data[y * width + x];
                }
            }
            // Width and height are swapped for the turned plane.
            text = decodePlane(turned, height, width);
        }
        return text;
    }

    private String decodePlane(byte[] data, int width, int height) {
        try {
            // The whole frame is the crop area, and false means no horizontal flip.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (Exception e) {
            // decodeWithState throws when it finds no code; that and any other exception become
            // null.
            return null;
        } finally {
            // The reader is reset after each attempt, so no state carries over to the next frame.
            reader.reset();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (scanning) {
            // The frame is a centred square two thirds of the shorter side; on a 1080x1920 view it
            // is 720 px wide and starts at (180, 600).
            int side = Math.min(getWidth(), getHeight()) * 2 / 3;
            int left = (getWidth() - side) / 2, top = (getHeight() - side) / 2;
            canvas.drawRect(new Rect(left, top, left + side, top + side), framePaint);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (camera != null) {
            try {
                // A camera opened before the surface existed gets the surface here; a failure is
                // reported like an open error.
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (Exception e) {
                if (delegate != null) {
                    delegate.onCameraOpenError();
                }
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The next startCamera attaches no surface until surfaceCreated runs again.
        surfaceReady = false;
    }
}
