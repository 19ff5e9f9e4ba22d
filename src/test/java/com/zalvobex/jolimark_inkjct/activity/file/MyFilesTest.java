/*
 * Tests the files tab of MainActivity against a fresh store. The tests cover listing a scanned
 * folder, creating, renaming and deleting a user folder, deleting a document in edit mode, sharing
 * a document as images, and a user folder's own screen with its camera and import buttons. Item
 * menus open as a popup window from each item's drop-down button, and name entry happens in a
 * dialog fragment tagged "rename". The helpers lay out the list, open a menu item, and fill in and
 * confirm that dialog.
 */
package com.zalvobex.jolimark_inkjct.activity.file;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.init.MainActivity;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static com.zalvobex.jolimark_inkjct.activity.file.FilesTestSupport.*;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The files tab of the main screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyFilesTest {
    /**
     * Store directory made fresh by freshStore before each test.
     */
    private File root;

    @Before
    public void setUp() {
        root = freshStore();
    }

    @Test
    public void filesTabListsScannedFolder() {
        jpeg(new File(root, "文件2026121701"), "a.jpg", 60, 80, true);
        MainActivity main = openFilesTab();
        RecyclerView list = main.findViewById(R.id.rv_file);
        // The list fills asynchronously; one item is expected for the one document folder.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        TextView title = main.findViewById(R.id.tv_title);
        // The title shows the number of listed entries in parentheses.
        assertEquals("全部文件(1)", title.getText().toString());
        // The list has no children until it is measured and laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals("文件2026121701", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
    }

    /**
     * Lays out at a fixed screen size so that getChildAt returns the bound item views.
     */
    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    /**
     * Assumes the dialog is already showing: otherwise the tag lookup returns null and the cast
     * and getDialog fail. Both the create-folder and rename dialogs are found under the tag
     * "rename".
     */
    private static void typeInDialog(MyFileFragment page, String name) {
        Fragment f = page.getChildFragmentManager().findFragmentByTag("rename");
        Dialog d = ((DialogFragment) f).getDialog();
        ((EditText) d.findViewById(R.id.et_name)).setText(name);
        d.findViewById(R.id.bt_confirm).performClick();
    }

    /**
     * Opens the item's drop-down, clicks the given entry of the latest popup window recorded by
     * the application shadow, then idles the main looper so that work posted by the click, such as
     * showing a dialog, runs before the caller continues.
     */
    private static void menu(RecyclerView list, int position, int item) {
        layout(list);
        list.getChildAt(position).findViewById(R.id.ib_grid_down).performClick();
        PopupWindow menu = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(item).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void createRenameAndDeleteFolders() {
        File doc = jpeg(new File(root, "文件2026121701"), "a.jpg", 60, 80, true).getParentFile();
        MainActivity main = openFilesTab();
        RecyclerView list = main.findViewById(R.id.rv_file);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        MyFileFragment page = null;
        // Picks the MyFileFragment among MainActivity's fragments; page stays null if none is
        // attached, and typeInDialog would then fail.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof MyFileFragment) page = (MyFileFragment) f;

        main.findViewById(R.id.ib_create_folder).performClick();
        // Idling runs the dialog fragment's pending commit so that findFragmentByTag can see it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        typeInDialog(page, "合同");
        // A created folder is marked by a hidden ".tt" file, and it is listed next to the
        // document, giving two entries.
        assertTrue(new File(root, "合同/.tt").exists());
        assertEquals(2, list.getAdapter().getItemCount());

        // Clicked before menu() in both tests that open item menus.
        main.findViewById(R.id.ib_show).performClick();
        // Position 0 is the newly created folder, since the rename below turns that folder's name
        // into the new one.
        menu(list, 0, R.id.bt_menu_rename);
        typeInDialog(page, "报告");
        assertTrue(new File(root, "报告").isDirectory());
        assertFalse(new File(root, "合同").exists());
        // Deletion asks for confirmation; the folder is removed only after the dialog's confirm
        // button.
        menu(list, 0, R.id.bt_menu_del);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_confirm).performClick();
        assertFalse(new File(root, "报告").exists());

        // Edit mode hides the tab bar, and tapping an item selects it for deletion.
        main.findViewById(R.id.ib_edit).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.rg_tab).getVisibility());
        layout(list);
        list.getChildAt(0).performClick();
        main.findViewById(R.id.tv_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_confirm).performClick();
        // The document folder is deleted asynchronously, so the test waits on the file system.
        waitFor(() -> !doc.exists());
        // Back leaves edit mode: the tab bar returns and the title count drops to 0.
        main.onBackPressed();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rg_tab).getVisibility());
        assertEquals("全部文件(0)", ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void documentSharedAsImagesSendsItsPictures() {
        File doc = new File(root, "文件2026121701");
        jpeg(doc, "a.jpg", 60, 80, true);
        jpeg(doc, "b.jpg", 60, 80, true);
        MainActivity main = openFilesTab();
        RecyclerView list = main.findViewById(R.id.rv_file);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        main.findViewById(R.id.ib_show).performClick();
        menu(list, 0, R.id.bt_menu_share);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_share_img).performClick();
        // The chooser wraps a share intent whose EXTRA_STREAM holds one URI per image in the
        // document.
        android.content.Intent sent = shadowOf(main).getNextStartedActivity().getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        java.util.List<android.net.Uri> images = sent.getParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM);
        assertEquals(2, images.size());
        // Only the two written file names may appear, so the document's two images are sent, and
        // only those.
        for (android.net.Uri image : images) assertTrue(image.getLastPathSegment().matches("[ab]\\.jpg"));
    }

    @Test
    public void userFolderListsItsDocumentsAndTakesPhotos() {
        File folder = new File(root, "合同");
        jpeg(new File(folder, "文件2026121701"), "a.jpg", 60, 80, true);
        // The folder already exists because jpeg wrote the document inside it; the ".tt" marker
        // makes it a user folder rather than a document.
        new File(folder, ".tt").getParentFile().mkdirs();
        try {
            new File(folder, ".tt").createNewFile();
        } catch (java.io.IOException e) {
            // The test method declares no checked exceptions, so the IOException is rethrown
            // unchecked.
            throw new RuntimeException(e);
        }
        MainActivity main = openFilesTab();
        RecyclerView files = main.findViewById(R.id.rv_file);
        // Only the user folder is listed at the top level; its document sits inside it.
        waitFor(() -> files.getAdapter() != null && files.getAdapter().getItemCount() == 1);
        layout(files);
        files.getChildAt(0).performClick();
        android.content.Intent open = shadowOf(main).getNextStartedActivity();
        MyFolderActivity screen = org.robolectric.Robolectric.buildActivity(MyFolderActivity.class, open).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 1);

        // The camera is started for this folder: folder_path names it and ui_type is 1.
        screen.findViewById(R.id.fab).performClick();
        android.content.Intent camera = shadowOf(screen).getNextStartedActivity();
        assertEquals(folder.getPath(), camera.getStringExtra("folder_path"));
        assertEquals(1, camera.getIntExtra("ui_type", 0));

        screen.findViewById(R.id.ib_import_photo).performClick();
        android.content.Intent pick = shadowOf(screen).getNextStartedActivity();
        java.util.ArrayList<String> photos = new java.util.ArrayList<>();
        // The picked photo is written beside the store, not inside it, so it is not listed until
        // it is imported.
        photos.add(jpeg(root.getParentFile(), "p.jpg", 60, 80, false).getPath());
        // The picker's result is fed back by hand with a "fileList" of paths, since Robolectric
        // does not return results from activities that were not run.
        shadowOf(screen).receiveResult(pick, android.app.Activity.RESULT_OK, new android.content.Intent().putStringArrayListExtra("fileList", photos));
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // The import adds a new document folder, so two names in the folder now start with the
        // document prefix.
        assertEquals(2, folder.list((d, n) -> n.startsWith("文件")).length);
    }
}
