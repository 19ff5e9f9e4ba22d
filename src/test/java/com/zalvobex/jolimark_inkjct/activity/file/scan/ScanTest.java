package com.zalvobex.jolimark_inkjct.activity.file.scan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.file.FilesTestSupport;
import com.zalvobex.jolimark_inkjct.activity.init.MainActivity;
import com.zalvobex.jolimark_inkjct.server.file.FolderType;
import com.zalvobex.jolimark_inkjct.view.camera.CusSurfaceView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;

import stubs.CameraStandIn;

import static com.zalvobex.jolimark_inkjct.activity.file.FilesTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Scanning: the camera's shot, then cropping and a filter on the crop page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraStandIn.class)
public class ScanTest {
    /**
     * Store directory made fresh before each test.
     */
    private File root;

    @Before
    public void setUp() {
        root = FilesTestSupport.freshStore();
        // Reset before every test so that one test's camera state does not reach the next.
        com.zalvobex.jolimark_inkjct.view.camera.CameraManager.clearInstance();
    }

    @Test
    public void filesTabCameraShotOpensCropScreen() {
        // Written beside the store rather than in it, so only the captured copy becomes a
        // document.
        File page = FilesTestSupport.jpeg(root.getParentFile(), "shot.jpg", 300, 400, true);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        BitmapFactory.decodeFile(page.getPath()).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        CameraStandIn.install(jpeg.toByteArray());

        MainActivity main = FilesTestSupport.openFilesTab();
        main.findViewById(R.id.fab).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), open.getComponent().getClassName());
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, open).setup().get();
        CusSurfaceView surface = camera.findViewById(R.id.cameraSurfaceView);
        // Robolectric creates no real surface, so surfaceCreated is called on each registered
        // callback to start the preview.
        for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(surface.getHolder());
        }
        waitFor(() -> CameraStandIn.previewing);
        camera.findViewById(R.id.bt_camera).performClick();
        Intent[] next = new Intent[1];
        // The shot is saved off the main thread, so the next started intent is polled for.
        waitFor(() -> (next[0] = shadowOf(camera).getNextStartedActivity()) != null);
        assertEquals(CameraResultActivity.class.getName(), next[0].getComponent().getClassName());
        File shot = new File(next[0].getStringExtra("file_path"));
        // The capture goes into a new folder whose name begins with the document prefix.
        assertTrue(shot.getParentFile().getName().startsWith("文件"));
        assertEquals(300, BitmapFactory.decodeFile(shot.getPath()).getWidth());
        assertEquals(1, CameraStandIn.shots);
        // The surface is destroyed the same way it was created, by calling each callback.
        for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceDestroyed(surface.getHolder());
        }
    }

    @Test
    public void cropFindsThePageAndGrayFilterIsSaved() {
        File shot = FilesTestSupport.jpeg(new File(root, "文件2026121701"), "a.jpg", 300, 400, true);
        // file_type is passed as the enum's ordinal.
        Intent open = new Intent().putExtra("file_path", shot.getPath()).putExtra("file_type", FolderType.FILE.ordinal());
        CameraResultActivity result = Robolectric.buildActivity(CameraResultActivity.class, open).setup().get();
        // Page detection runs in the background and shows the polygon only once it is done.
        waitFor(() -> result.findViewById(R.id.polygonView).getVisibility() == View.VISIBLE);
        result.findViewById(R.id.iv_confirm).performClick();
        waitFor(() -> result.findViewById(R.id.pick_recycler) != null
                && ((RecyclerView) result.findViewById(R.id.pick_recycler)).getAdapter().getItemCount() == 6);
        Bitmap cropped = BitmapFactory.decodeFile(shot.getPath());
        // The crop overwrote the 300x400 file at the same path; about 180x240 is expected, with 8
        // pixels of tolerance for the detected corners.
        assertEquals(180, cropped.getWidth(), 8);
        assertEquals(240, cropped.getHeight(), 8);

        RecyclerView filters = result.findViewById(R.id.pick_recycler);
        // Laid out so that the view holder at position 4 exists and can be tapped.
        filters.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        filters.layout(0, 0, 1080, 200);
        filters.findViewHolderForAdapterPosition(4).itemView.performClick();
        result.findViewById(R.id.iv_confirm).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(result).getNextStartedActivity()) != null);
        assertEquals(CameraActivity.class.getName(), next[0].getComponent().getClassName());
        // Confirming the filter returns to the camera with "data" 2.
        assertEquals(2, next[0].getIntExtra("data", 0));
        // (90, 120) is the centre of the 180x240 crop; channels within 2 of each other show the
        // gray filter was saved.
        int c = BitmapFactory.decodeFile(shot.getPath()).getPixel(90, 120);
        assertEquals(Color.red(c), Color.green(c), 2);
        assertEquals(Color.green(c), Color.blue(c), 2);
    }
}
