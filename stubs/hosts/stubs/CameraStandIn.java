// Stand-in for the phone's camera (a device): a Robolectric shadow of android.hardware.Camera that
// gives the picture the run provides, as JPEG bytes, to the picture callback, like a camera does
// after a shot. Use with @Config(shadows = CameraStandIn.class) and CameraStandIn.install(jpeg).
package stubs;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class CameraStandIn extends ShadowCamera {
    /** The JPEG the next shots give. */
    public static volatile byte[] picture = new byte[0];
    /** Shots taken since install. */
    public static volatile int shots;
    /** Whether a preview has started since install (the camera is open and showing frames). */
    public static volatile boolean previewing;

    @RealObject
    private Camera camera;

    /** One back camera (id 0) whose shots give the JPEG. */
    public static void install(byte[] jpeg) {
        picture = jpeg;
        shots = 0;
        previewing = false;
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 0;
        ShadowCamera.clearCameraInfo();
        ShadowCamera.addCameraInfo(0, info);
    }

    @Implementation
    @Override
    protected void startPreview() {
        super.startPreview();
        previewing = true;
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        shots++;
        if (shutter != null) shutter.onShutter();
        if (raw != null) raw.onPictureTaken(null, camera);
        if (jpeg != null) jpeg.onPictureTaken(picture, camera);
    }
}
