/*
 * Exercises the label editor with native graphics and a fixed screen size, so views get real pixel
 * sizes. Tests open the editor from the label list or blank and add elements with insert(edit, n):
 * index 0 gives a text, 1 an element resized by its corner, 2 a QR code, 3 the image picker, 4 a
 * shape and 7 the icon picker. Canvas children are checked through createViewInfo, which yields
 * the fields stored for each element. The tests cover zoom, drag, resize, delete and undo, saving,
 * the preview's save and print, icons and camera photos, and the attribute and settings tabs.
 * Touches go straight to a view's onTouchEvent, and the main looper is idled wherever the editor
 * posts its work.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.elable;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.bean.LableInfo;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.create.EditLableActivity;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.create.PreviewElableActivity;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.create.attr.SignChooseActivity;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.create.attr.ImageChooseActivity;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.list.LableListFragment;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.view.BarcodeUtils;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.view.EBaseView;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.view.EMoveScaleLayout;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.view.PictureView;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.view.TextElementView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.zalvobex.jolimark_inkjct.activity.file.FilesTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp")
public class ElableEditorTest extends ElableTestBase {

    /**
     * Label data in its stored shape needs two parses: an outer JSON object whose "data" field is
     * a string holding a JSON array of elements. The TEXT element carries box, text and font
     * fields; the IMG element carries a 16x16 red bitmap as base64.
     */
    static String labelData() throws Exception {
        Bitmap red = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        red.eraseColor(0xffff0000);
        JSONArray views = new JSONArray()
                .put(new JSONObject().put("type", "TEXT").put("x", 16).put("y", 16).put("w", 160).put("h", 48).put("v", "Hello").put("font_size", 24)
                        .put("font_name", "宋体").put("font_weight", "normal").put("font_underline", "off").put("isModel", 1))
                .put(new JSONObject().put("type", "IMG").put("x", 200).put("y", 16).put("w", 64).put("h", 64).put("v", BarcodeUtils.encodeBitmapToBase64(red)).put("isModel", 1));
        return new JSONObject().put("data", views.toString()).toString();
    }

    /** The editor as the list opens it: a tap on the label's item. */
    EditLableActivity openFromList(String data) throws Exception {
        cloud.addLabel("Box", 40, 30, 1, data);
        ELableMainActivity main = launch(ELableMainActivity.class, null);
        // A one-element array lets the lambda store the found view, since a lambda can only
        // capture effectively final locals.
        View[] page = new View[1];
        waitFor(() -> {
            for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments())
                if (f instanceof LableListFragment) page[0] = f.getView();
            return page[0] != null && ((RecyclerView) page[0].findViewById(R.id.recyclerView)).getAdapter().getItemCount() > 1;
        });
        RecyclerView rv = page[0].findViewById(R.id.recyclerView);
        // EXACTLY specs and a layout give the list real children; before that getChildAt(0)
        // returns null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 2000);
        rv.getChildAt(0).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        EditLableActivity edit = next(main, EditLableActivity.class);
        waitFor(() -> canvas(edit).getScale() != 1 && (data == null || canvas(edit).getChildCount() > 0));
        return edit;
    }

    @Test
    public void openingALabelPlacesItsElementsAndKeepsItsPicture() throws Exception {
        signIn();
        EditLableActivity edit = openFromList(labelData());
        EMoveScaleLayout canvas = canvas(edit);
        assertEquals(2, canvas.getChildCount());
        assertEquals("Hello", ((TextElementView) canvas.getChildAt(0)).createViewInfo(EBaseView.ViewType.TEXT).v);
        // The IMG element's base64 is written out to a .png file, and its info holds that file's
        // path.
        String path = ((PictureView) canvas.getChildAt(1)).createViewInfo(EBaseView.ViewType.IMG).v;
        assertTrue(path.endsWith(".png") && new File(path).exists());
    }

    @Test
    public void placedElementsCanBeZoomedDeletedAndAreRequiredForTheButtons() throws Exception {
        signIn();
        EditLableActivity edit = openBlank();
        // With nothing selected, delete only shows a toast asking for a selection.
        edit.findViewById(R.id.ib_del).performClick();
        assertEquals("请选择要删除的内容！", ShadowToast.getTextOfLatestToast());
        // A newly inserted element comes out selected and becomes the editor's selected view.
        insert(edit, 0);
        EMoveScaleLayout canvas = canvas(edit);
        assertEquals(1, canvas.getChildCount());
        EBaseView text = (EBaseView) canvas.getChildAt(0);
        assertTrue(text.isSelect());
        assertEquals(text, edit.getSelectedView());
        int size = text.createViewInfo(EBaseView.ViewType.TEXT).font_size;
        // ib_fd enlarges the selected text's font, and ib_cancel must undo it back to the starting
        // size.
        edit.findViewById(R.id.ib_fd).performClick();
        assertTrue(text.createViewInfo(EBaseView.ViewType.TEXT).font_size > size);
        edit.findViewById(R.id.ib_cancel).performClick();
        assertEquals(size, text.createViewInfo(EBaseView.ViewType.TEXT).font_size);
        // Idling lets the pending layout finish so getLeft reads the placed position.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        int left = text.getLeft();
        // Dragging from inside the text by 40 px must move its left margin by exactly 40.
        drag(text, 5, 5, 40);
        assertEquals(left + 40, ((android.widget.FrameLayout.LayoutParams) text.getLayoutParams()).leftMargin);
        edit.findViewById(R.id.ib_del).performClick();
        assertEquals(0, canvas.getChildCount());
        insert(edit, 1);
        EBaseView code = (EBaseView) canvas.getChildAt(0);
        int width = code.getWidth();
        // Starting 2 px inside the bottom-right corner resizes rather than moves: the width grows
        // by the 30 px dragged.
        drag(code, width - 2, code.getHeight() - 2, 30);
        assertEquals(width + 30, code.getLayoutParams().width);
    }

    @Test
    public void savingUploadsTheElementsTemplateAndPreviewAndTheListReturnsThem() throws Exception {
        signIn();
        EditLableActivity edit = openBlank();
        insert(edit, 0);
        // Elements are saved in insertion order, so the text is at index 0 and the QR code at
        // index 1.
        insert(edit, 2);
        edit.findViewById(R.id.bt_save).performClick();
        waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        int id = cloud.labels.keySet().iterator().next();
        org.json.JSONObject saved = cloud.labels.get(id);
        // The stored record's "data" holds the label data, whose own "data" string is the element
        // array.
        JSONArray views = new JSONArray(new JSONObject(saved.getString("data")).getString("data"));
        assertEquals("TEXT", views.getJSONObject(0).getString("type"));
        assertEquals("QR_CODE", views.getJSONObject(1).getString("type"));
        // The save request must carry a template image part, and the label's previewPath must
        // point at the uploaded preview.
        assertTrue(cloud.last("POST", "/api/labels/" + id + "/save").files.containsKey("template/template.png"));
        assertTrue(saved.getString("previewPath").endsWith("preview-preview.png"));
        // After saving, the last inserted element is no longer selected, and no 123.png may be
        // left in external storage.
        assertFalse(((EBaseView) canvas(edit).getChildAt(1)).isSelect());
        assertFalse(new java.io.File(android.os.Environment.getExternalStorageDirectory(), "123.png").exists());
        // Reopening with the saved data must place both elements again.
        EditLableActivity reopened = openFromList(saved.getString("data"));
        assertEquals(2, canvas(reopened).getChildCount());
    }

    @Test
    public void previewSavesToMyLabelsTwiceAndPrintsOnTheBoundPrinter() throws Exception {
        signIn();
        // A second cloud server is started for the printer side; host.api points the app at it,
        // token t1 is accepted there, and printer P180 is listed.
        stubs.CloudStandIn main = new stubs.CloudStandIn().start();
        try {
            System.setProperty("host.api", main.url());
            main.tokens.add("t1");
            main.printers.put(new JSONObject().put("PrinterCode", "P180"));
            // The app reads the access token from the default shared preferences, so t1 is stored
            // there before joinCloud links the two servers.
            android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("AccessToken", "t1").commit();
            cloud.joinCloud(main);
            EditLableActivity edit = openBlank();
            insert(edit, 0);
            edit.findViewById(R.id.ib_review).performClick();
            waitFor(() -> shadowOf(edit).peekNextStartedActivity() != null);
            PreviewElableActivity preview = next(edit, PreviewElableActivity.class);
            android.widget.TextView printer = preview.findViewById(R.id.tv_choose_printer);
            // The preview shows the bound printer once it has been fetched, so the test waits for
            // P180 to appear.
            waitFor(() -> "P180".equals(printer.getText().toString()));
            // Each save from the preview adds one more label to My labels: from 1 to 2, then to 3,
            // named as the edited label and in category 1.
            preview.findViewById(R.id.bt_save).performClick();
            waitFor(() -> cloud.labels.size() == 2);
            preview.findViewById(R.id.bt_save).performClick();
            waitFor(() -> cloud.labels.size() == 3);
            assertEquals("Shelf", cloud.labels.get(3).getString("name"));
            assertEquals(1, cloud.labels.get(3).getInt("category"));
            ((android.widget.EditText) preview.findViewById(R.id.et_number)).setText("2");
            // Printing posts to label 1's print path with the bound printer as deviceId and the
            // copies typed in et_number, then opens a result page with the submitted text.
            preview.findViewById(R.id.bt_print).performClick();
            waitFor(() -> shadowOf(preview).peekNextStartedActivity() != null);
            JSONObject job = new JSONObject(cloud.last("POST", "/api/labels/1/print").params.get(""));
            assertEquals("P180", job.getString("deviceId"));
            assertEquals(2, job.getInt("copies"));
            com.zalvobex.jolimark_inkjct.activity.homepage.elable.create.PrintResultActivity result =
                    next(preview, com.zalvobex.jolimark_inkjct.activity.homepage.elable.create.PrintResultActivity.class);
            assertEquals("已提交打印", ((android.widget.TextView) result.findViewById(R.id.tv_result)).getText().toString());
        } finally {
            // Stopping in finally frees the second server even when an assertion fails.
            main.stop();
        }
    }

    @Test
    public void anIconFromTheCloudLibraryIsPlacedAndSavedByItsPath() throws Exception {
        signIn();
        EditLableActivity edit = openBlank();
        // The icon picker is started for a result with request code 2 and lists the one icon the
        // cloud holds.
        insert(edit, 7);
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(2, asked.requestCode);
        SignChooseActivity picker = launch(SignChooseActivity.class, asked.intent);
        RecyclerView icons = picker.findViewById(R.id.rv_icon);
        waitFor(() -> icons.getAdapter().getItemCount() == 1);
        // The grid needs an exact size and a layout before its first cell exists to be clicked.
        icons.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        icons.layout(0, 0, 600, 600);
        icons.getChildAt(0).performClick();
        waitFor(picker::isFinishing);
        Intent picked = shadowOf(picker).getResultIntent();
        // The pick returns the icon's full URL on the cloud server in "e_name".
        String path = cloud.url() + "/files/icon-star.png";
        assertEquals(path, picked.getStringExtra("e_name"));
        shadowOf(edit).receiveResult(asked.intent, android.app.Activity.RESULT_OK, picked);
        // The editor loads and places the icon through posted work, so the looper is idled before
        // the canvas is read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(path, ((EBaseView) canvas(edit).getChildAt(0)).createViewInfo(EBaseView.ViewType.SIGN).v);
        edit.findViewById(R.id.bt_save).performClick();
        waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // A SIGN element is saved by its URL, so the stored data names the icon file.
        assertTrue(cloud.labels.get(1).getString("data").contains("icon-star.png"));
    }

    @Test
    public void aPhotoFromTheCameraCellIsPlacedAndSavedAsImageData() throws Exception {
        signIn();
        EditLableActivity edit = openBlank();
        // The image picker uses request code 1, and its first grid cell starts the camera with
        // IMAGE_CAPTURE.
        insert(edit, 3);
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(1, asked.requestCode);
        ImageChooseActivity picker = launch(ImageChooseActivity.class, asked.intent);
        RecyclerView grid = picker.findViewById(R.id.rv_image);
        grid.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 600, 600);
        grid.getChildAt(0).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult camera = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
        // The picker reads the photo from tempCamera.jpg in the presenter's image directory, so
        // the test writes a JPEG there before answering the camera with an empty RESULT_OK intent.
        File photo = new File(new com.zalvobex.jolimark_inkjct.base.mvp.CommonPresenter(picker).getImageDirPath(), "tempCamera.jpg");
        Bitmap shot = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        shot.eraseColor(0xff00aa00);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(picker).receiveResult(camera.intent, android.app.Activity.RESULT_OK, new Intent());
        // Once the camera answers, the picker finishes at once and returns the photo's path in
        // "e_data".
        assertTrue(picker.isFinishing());
        Intent picked = shadowOf(picker).getResultIntent();
        assertEquals(photo.getAbsolutePath(), picked.getStringExtra("e_data"));
        shadowOf(edit).receiveResult(asked.intent, android.app.Activity.RESULT_OK, picked);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        PictureView picture = (PictureView) canvas(edit).getChildAt(0);
        assertTrue(new File(picture.createViewInfo(EBaseView.ViewType.IMG).v).exists());
        edit.findViewById(R.id.bt_save).performClick();
        waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // Unlike an icon, a picture is saved as image data: its "v" must decode back to a bitmap.
        JSONObject img = new JSONArray(new JSONObject(cloud.labels.get(1).getString("data")).getString("data")).getJSONObject(0);
        assertEquals("IMG", img.getString("type"));
        assertTrue(BarcodeUtils.decodeBitmap(img.getString("v")) != null);
    }

    @Test
    public void theAttributeTabEditsTheSelectedTextAndAlignsIt() throws Exception {
        signIn();
        EditLableActivity edit = openBlank();
        insert(edit, 0);
        // Tab 1 edits the selected element; typing in et_content changes the text element at once.
        showTab(edit, 1);
        android.widget.EditText content = edit.findViewById(R.id.et_content);
        content.setText("Price 12");
        EBaseView text = (EBaseView) canvas(edit).getChildAt(0);
        assertEquals("Price 12", text.createViewInfo(EBaseView.ViewType.TEXT).v);
        edit.findViewById(R.id.ib_align_right).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        // Right alignment puts the element's right edge on the canvas's right edge, and undo
        // brings its left edge back to 0.
        assertEquals(canvas(edit).getWidth(), text.getRight());
        edit.findViewById(R.id.ib_cancel).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(0, text.getLeft());
    }

    @Test
    public void undoAfterAShapesCornerChangeBringsBackTheOldCorner() throws Exception {
        signIn();
        EditLableActivity edit = openBlank();
        insert(edit, 4);
        showTab(edit, 1);
        com.zalvobex.jolimark_inkjct.activity.homepage.elable.view.ShapeView shape =
                (com.zalvobex.jolimark_inkjct.activity.homepage.elable.view.ShapeView) canvas(edit).getChildAt(0);
        ((android.widget.EditText) edit.findViewById(R.id.et_fillet)).setText("12");
        assertEquals(12, shape.getRound());
        edit.findViewById(R.id.ib_cancel).performClick();
        assertEquals(0, shape.getRound());
    }

    @Test
    public void theSettingsTabResizesTheLabelAndUpdatesIt() throws Exception {
        signIn();
        EditLableActivity edit = openBlank();
        showTab(edit, 2);
        android.widget.EditText width = edit.findViewById(R.id.et_width);
        // The settings tab opens with the label's current width, 40 for a blank label.
        assertEquals("40", width.getText().toString());
        width.setText("20");
        ((android.widget.EditText) edit.findViewById(R.id.et_height)).setText("15");
        // OK sends the new size with a PUT to the label, updates the label object in the editor,
        // and rescales the canvas to a 20 by 15 aspect within 0.05.
        edit.findViewById(R.id.bt_ok).performClick();
        waitFor(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject sent = new JSONObject(cloud.last("PUT", "/api/labels/1").params.get(""));
        assertEquals(20, sent.getInt("width"));
        assertEquals(15, cloud.labels.get(1).getInt("height"));
        assertEquals(20, edit.getLable().getWidth());
        assertEquals(20f / 15, (float) canvas(edit).getNowWidth() / canvas(edit).getNowHeight(), 0.05f);
    }

    @Test
    public void previewAfterASettingsChangeOpensThePreview() throws Exception {
        signIn();
        EditLableActivity edit = openBlank();
        showTab(edit, 2);
        ((android.widget.EditText) edit.findViewById(R.id.et_width)).setText("30");
        // After a settings change the preview button saves the new width first and then opens the
        // preview; the wait ends on whichever of the two happens first.
        edit.findViewById(R.id.ib_review).performClick();
        waitFor(() -> shadowOf(edit).peekNextStartedActivity() != null || "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        Intent started = shadowOf(edit).getNextStartedActivity();
        assertEquals(PreviewElableActivity.class.getName(), started == null ? null : started.getComponent().getClassName());
        assertEquals(30, cloud.labels.get(1).getInt("width"));
    }

    /** A tap on the editor's tab (0 insert, 1 attributes, 2 settings), and the page it shows. */
    private static void showTab(EditLableActivity edit, int tab) {
        ((com.flyco.tablayout.SlidingTabLayout) edit.findViewById(R.id.tab_layout)).getChildAt(tab).performClick();
        // The page switch and the tab's fragment setup run as posted work, so the looper is idled
        // for 100 ms.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /**
     * Sends down, move and up straight to the view's onTouchEvent, 20 ms apart, moving only along
     * x by dx; x and y are relative to the view, so a start near its corner reaches the resize
     * handling.
     */
    private static void drag(View view, float x, float y, float dx) {
        long t = android.os.SystemClock.uptimeMillis();
        view.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        view.onTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_MOVE, x + dx, y, 0));
        view.onTouchEvent(android.view.MotionEvent.obtain(t, t + 40, android.view.MotionEvent.ACTION_UP, x + dx, y, 0));
    }
}
