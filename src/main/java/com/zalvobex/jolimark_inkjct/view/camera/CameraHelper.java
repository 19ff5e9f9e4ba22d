package com.zalvobex.jolimark_inkjct.view.camera;

import android.os.Handler;
import android.os.Looper;

/**
 * The camera screens' focus lock: it tells the screen once the camera is ready (so it focuses on
 * the centre), lets one focus run at a time, and holds the lock until the preview restarts.
 */
public class CameraHelper {
    private static CameraHelper instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CameraReadyListener readyListener;
    private boolean focusing;
    private boolean open;

    public static synchronized CameraHelper getInstance() {
        if (instance == null) {
            instance = new CameraHelper();
        }
        return instance;
    }

    public void setReadyListener(CameraReadyListener listener) {
        this.readyListener = listener;
    }

    /** Starts a session: the ready listener hears it once the screen's layout has run. */
    public void open() {
        open = true;
        focusing = false;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (open && readyListener != null) readyListener.onCameraReady();
            }
        }, 500);
    }

    /** The screen left: no focus is pending any more. */
    public void pause() {
        focusing = false;
    }

    public void release() {
        open = false;
        focusing = false;
        readyListener = null;
        handler.removeCallbacksAndMessages(null);
    }

    public boolean isFocusing() {
        return focusing;
    }

    public void markFocusing() {
        focusing = true;
    }

    /** The preview runs again after a focus: the next focus may start. */
    public void restartPreview() {
        focusing = false;
    }

    public interface CameraReadyListener {
        void onCameraReady();
    }
}
