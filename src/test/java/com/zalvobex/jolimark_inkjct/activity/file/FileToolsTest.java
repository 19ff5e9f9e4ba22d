/*
 * Drives the file screens end to end in Robolectric, on a fresh store holding one document folder
 * with two 60 x 80 JPEGs. Tests open screens with Robolectric.buildActivity, click views, and pass
 * each started intent, and later each result, by hand as the system would. waitFor pumps the main
 * looper while background loading, moving and saving finish. RecyclerViews are measured and laid
 * out at 1080 x 1920 before their rows are clicked, because rows only exist after layout. Native
 * graphics mode lets the jigsaw page be drawn and decoded as a real image.
 */
package com.zalvobex.jolimark_inkjct.activity.file;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.init.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static com.zalvobex.jolimark_inkjct.activity.file.FilesTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search, moving images to another document, and the jigsaw of a document's images. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileToolsTest {
    /**
     * The store root from freshStore and the document folder inside it, both set before each test.
     */
    private File root, doc;

    @Before
    public void setUp() {
        root = freshStore();
        doc = new File(root, "文件2026121701");
        // a.jpg is a dark frame around a light page; b.jpg is a plain colour fill.
        jpeg(doc, "a.jpg", 60, 80, true);
        jpeg(doc, "b.jpg", 60, 80, false);
    }

    private static void layout(View v) {
        // EXACTLY specs force the full size, so the RecyclerView lays out and binds rows that
        // getChildAt can return; without this there are no children to click.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    /** The document screen with both images chosen, then its More menu item clicked. */
    private MyDocumentActivity chooseBothThen(int menuItem) {
        MyDocumentActivity document = Robolectric.buildActivity(MyDocumentActivity.class,
                new Intent().putExtra("file_path", doc.getPath())).setup().get();
        RecyclerView images = document.findViewById(R.id.recyclerView);
        // Images are listed in the background, so clicking before both rows exist would miss one.
        waitFor(() -> images.getAdapter().getItemCount() == 2);
        // Enters edit mode first, so the row clicks below select images.
        document.findViewById(R.id.tv_edit).performClick();
        // Laid out now so that rows 0 and 1 exist for the clicks.
        layout(images);
        images.getChildAt(0).performClick();
        images.getChildAt(1).performClick();
        document.findViewById(R.id.tv_more).performClick();
        // The More menu is a PopupWindow, and its latest instance holds the chosen item.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(menuItem).performClick();
        return document;
    }

    @Test
    public void searchFindsByNameAndOpensTheDocument() {
        // A second folder, so the files list shows 2 entries and the search has something to
        // exclude.
        new File(root, "发票").mkdirs();
        MainActivity main = openFilesTab();
        RecyclerView list = main.findViewById(R.id.rv_file);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        main.findViewById(R.id.ib_search).performClick();
        SearchFileActivity search = Robolectric.buildActivity(SearchFileActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) search.findViewById(R.id.et_search)).setText("文件");
        RecyclerView results = search.findViewById(R.id.recyclerView);
        // Only the document folder matches the query.
        assertEquals(1, results.getAdapter().getItemCount());
        layout(results);
        // Tapping the result opens MyDocumentActivity.
        results.getChildAt(0).performClick();
        assertEquals(MyDocumentActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        ((EditText) search.findViewById(R.id.et_search)).setText("xyz");
        // When nothing matches, the empty view is shown.
        assertEquals(View.VISIBLE, search.findViewById(R.id.lin_empty).getVisibility());
    }

    @Test
    public void imagesAreMovedToAnotherDocument() {
        // A second document, which becomes the move target.
        File other = new File(root, "文件2026121702");
        jpeg(other, "c.jpg", 60, 80, true);
        MyDocumentActivity document = chooseBothThen(R.id.tv_move);
        Intent open = shadowOf(document).getNextStartedActivity();
        MoveActivity move = Robolectric.buildActivity(MoveActivity.class, open).setup().get();
        RecyclerView folders = move.findViewById(R.id.rv_file);
        // Only one folder is listed although the store holds two documents, so the source is not
        // offered.
        waitFor(() -> folders.getAdapter().getItemCount() == 1);
        layout(folders);
        folders.getChildAt(0).performClick();
        // The move waits for confirmation in a dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_confirm).performClick();
        // The move runs in the background; waitFor pumps the looper until the activity finishes.
        waitFor(move::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(move).getResultCode());
        // c.jpg plus the two moved images, a.jpg and b.jpg.
        assertEquals(3, other.list((d, n) -> n.endsWith(".jpg")).length);
        // Moved, not copied: the source no longer has a.jpg.
        assertFalse(new File(doc, "a.jpg").exists());
    }

    @Test
    public void jigsawComposesChosenImagesOnOnePage() {
        MyDocumentActivity document = chooseBothThen(R.id.tv_pt);
        Intent open = shadowOf(document).getNextStartedActivity();
        JigsawPreviewActivity jigsaw = Robolectric.buildActivity(JigsawPreviewActivity.class, open).setup().get();
        // The page needs a size before the images are placed on it; the idle then runs what layout
        // posted.
        layout(jigsaw.findViewById(R.id.drawing_layout));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        jigsaw.findViewById(R.id.bt_done).performClick();
        // Saving the page happens off the main thread, so waitFor pumps the looper until the
        // activity finishes.
        waitFor(jigsaw::isFinishing);
        String page = shadowOf(jigsaw).getResultIntent().getStringExtra("file_path");
        // The new page is written inside the same document folder.
        assertTrue(page.startsWith(doc.getPath()));
        // Its width is checked against a fixed value, not derived from the 60 px inputs.
        assertEquals(2976, BitmapFactory.decodeFile(page).getWidth());
        // Hands the jigsaw's result back to the document screen as the system would, and the
        // screen adds the page to its list.
        shadowOf(document).receiveResult(open, Activity.RESULT_OK, shadowOf(jigsaw).getResultIntent());
        RecyclerView images = document.findViewById(R.id.recyclerView);
        layout(images);
        // The two source images plus the new page.
        assertEquals(3, images.getChildCount());
    }

    @Test
    public void jigsawPageResizedKeepsOneViewPerImageAndAPinchStepsOncePer10Px() {
        MyDocumentActivity document = chooseBothThen(R.id.tv_pt);
        JigsawPreviewActivity jigsaw = Robolectric.buildActivity(JigsawPreviewActivity.class, shadowOf(document).getNextStartedActivity()).setup().get();
        android.view.ViewGroup page = jigsaw.findViewById(R.id.drawing_layout);
        layout(page);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A second, smaller layout; the page must still hold exactly one view per image
        // afterwards.
        page.layout(0, 0, 900, 1600);
        assertEquals(2, page.getChildCount());
        View image = page.getChildAt(0);
        // The first finger goes down at (10, 10) and starts the gesture.
        image.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The second finger goes down: ACTION_POINTER_DOWN with pointer index 1 shifted into the
        // index bits, 100 px from the first finger.
        image.dispatchTouchEvent(fingersApart(android.view.MotionEvent.ACTION_POINTER_DOWN | (1 << android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100));
        // The spread grows from 100 to 120 and then 125 px, 25 px in all; the scale is then
        // asserted as 1.1 within 0.01.
        image.dispatchTouchEvent(fingersApart(android.view.MotionEvent.ACTION_MOVE, 120));
        image.dispatchTouchEvent(fingersApart(android.view.MotionEvent.ACTION_MOVE, 125));
        assertEquals(1.1f, image.getScaleX(), 0.01f);
    }

    private static android.view.MotionEvent fingersApart(int action, float spread) {
        // Two pointers with ids 0 and 1, both at y = 10, at x = 10 and x = 10 + spread, so their
        // distance equals spread.
        android.view.MotionEvent.PointerProperties[] fingers = {new android.view.MotionEvent.PointerProperties(), new android.view.MotionEvent.PointerProperties()};
        fingers[1].id = 1;
        android.view.MotionEvent.PointerCoords[] at = {new android.view.MotionEvent.PointerCoords(), new android.view.MotionEvent.PointerCoords()};
        at[0].x = at[0].y = at[1].y = 10;
        at[1].x = 10 + spread;
        // Two pointers, no meta state or buttons, precision 1 on both axes, and zero for device,
        // edge flags, source and flags.
        return android.view.MotionEvent.obtain(0, 0, action, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void pickerCameraButtonHandsTheCameraAContentUriAndReturnsTheShot() {
        // as on a device, the public Pictures folder lies in the external storage
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(
                android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        // The picker opens without an intent, straight onto its camera button.
        SelectPictureActivity picker = Robolectric.buildActivity(SelectPictureActivity.class).setup().get();
        picker.findViewById(R.id.bt_camera).performClick();
        // The camera is started for a result, so the picker hears back after the shot.
        org.robolectric.shadows.ShadowActivity.IntentForResult camera = shadowOf(picker).getNextStartedActivityForResult();
        android.net.Uri output = camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // The camera is handed a content URI, not a file path.
        assertEquals("content", output.getScheme());
        // The camera writes to EXTRA_OUTPUT, so the result carries an empty intent.
        shadowOf(picker).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        // The first path in the returned list ends with the URI's last segment, so it names the
        // file the camera was told to write.
        assertTrue(shadowOf(picker).getResultIntent().getStringArrayListExtra("fileList").get(0).endsWith(output.getLastPathSegment()));
    }

    @Test
    public void galleryPhotosAreImportedIntoANewDocument() {
        // images is static and outlives each test, so it is cleared first.
        stubs.MediaStoreStandIn.images.clear();
        stubs.MediaStoreStandIn.images.add(jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM"), "p.jpg", 60, 80, false).getPath());
        // Registered under the authority media, so the picker's gallery queries reach it.
        Robolectric.setupContentProvider(stubs.MediaStoreStandIn.class, "media");
        MainActivity main = openFilesTab();
        RecyclerView list = main.findViewById(R.id.rv_file);
        // Before the import, only the document from setUp is listed.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        main.findViewById(R.id.ib_import_photo).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        SelectPictureActivity picker = Robolectric.buildActivity(SelectPictureActivity.class, pick).setup().get();
        android.widget.GridView grid = picker.findViewById(R.id.gridview);
        assertEquals(1, grid.getAdapter().getCount());
        // A row view is built straight from the adapter and its check is clicked, without laying
        // out the grid.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.check).performClick();
        picker.findViewById(R.id.bt_done).performClick();
        // The picker's result is handed to MainActivity, which creates the document.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // The new document appears as a second list entry.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Any folder other than setUp's document whose name starts with the same prefix.
        File[] made = root.listFiles((d, n) -> !n.equals(doc.getName()) && n.startsWith("文件"));
        assertEquals(1, made.length);
        // It holds the single imported photo.
        assertEquals(1, made[0].list().length);
    }
}
