/*
 * Checks three rules the file screens rely on, and drives a real screen only for the folder
 * dialog. FileInfo comparators are applied to one mixed list. The new-folder dialog of
 * MyFileFragment is given three bad names in turn. PickerPresenter builds scan folders on an empty
 * store, so the name counters start from 01, and FolderManager.folderTypeOf is checked to map a
 * built name back to its type.
 */
package com.zalvobex.jolimark_inkjct.activity.file;

import android.app.Dialog;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.file.scan.picker.PickerPresenter;
import com.zalvobex.jolimark_inkjct.activity.init.MainActivity;
import com.zalvobex.jolimark_inkjct.server.file.FileInfo;
import com.zalvobex.jolimark_inkjct.server.file.FolderManager;
import com.zalvobex.jolimark_inkjct.server.file.FolderType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The rules under the files jobs: sort orders, the folder-name check, and how new folders are named. */
@RunWith(RobolectricTestRunner.class)
public class FilesRulesTest {

    /**
     * A FileInfo of the given kind with only name and modification time set, which is all the
     * comparators read.
     */
    private static FileInfo info(int kind, String name, long time) {
        FileInfo f = new FileInfo(kind);
        f.name = name;
        f.lastModified = time;
        return f;
    }

    /**
     * The names in order, so a sort result can be compared as one list.
     */
    private static List<String> names(List<FileInfo> list) {
        List<String> out = new ArrayList<>();
        for (FileInfo f : list) out.add(f.name);
        return out;
    }

    @Test
    public void userFoldersThenPdfsThenDocumentsEachByNameOrTime() {
        // Kind 3 (folder), kind 1 (a.pdf) and two kind 0 entries: b at time 3 and c at time 1.
        List<FileInfo> list = new ArrayList<>(Arrays.asList(info(0, "b", 3), info(3, "folder", 1), info(1, "a.pdf", 2), info(0, "c", 1)));
        Collections.sort(list, new FileInfo.NameSortComparator(1));
        // In all four orders the kind 3 and kind 1 entries stay first and second, and only b and c
        // swap; with 1, names sort b before c.
        assertEquals(Arrays.asList("folder", "a.pdf", "b", "c"), names(list));
        Collections.sort(list, new FileInfo.NameSortComparator(0));
        // With 0 the name order reverses, putting c before b.
        assertEquals(Arrays.asList("folder", "a.pdf", "c", "b"), names(list));
        Collections.sort(list, new FileInfo.DateSortComparator(0));
        // Date order with 0 puts c (time 1) before b (time 3), and with 1 it puts b first: the
        // opposite sense to the name flag.
        assertEquals(Arrays.asList("folder", "a.pdf", "c", "b"), names(list));
        Collections.sort(list, new FileInfo.DateSortComparator(1));
        assertEquals(Arrays.asList("folder", "a.pdf", "b", "c"), names(list));
    }

    @Test
    public void newFolderNameIsCheckedAndMustBeFree() {
        // An empty store with the guide done and permissions granted.
        File root = FilesTestSupport.freshStore();
        // An existing folder for the duplicate-name case.
        new File(root, "合同").mkdirs();
        MainActivity main = FilesTestSupport.openFilesTab();
        MyFileFragment page = null;
        // The files page is found among MainActivity's fragments, because the dialog is one of its
        // child fragments.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof MyFileFragment) page = (MyFileFragment) f;
        main.findViewById(R.id.ib_create_folder).performClick();
        // Runs the posted fragment transaction so the dialog fragment is added and shown.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // The create-folder dialog is registered under the tag rename.
        Dialog d = ((DialogFragment) page.getChildFragmentManager().findFragmentByTag("rename")).getDialog();
        EditText name = d.findViewById(R.id.et_name);
        name.setText("");
        d.findViewById(R.id.bt_confirm).performClick();
        // An empty name is rejected with a toast.
        assertEquals("文件名不能为空", ShadowToast.getTextOfLatestToast());
        name.setText("a/b");
        d.findViewById(R.id.bt_confirm).performClick();
        // A slash is rejected as an illegal name.
        assertEquals("文件名不合法", ShadowToast.getTextOfLatestToast());
        name.setText("合同");
        d.findViewById(R.id.bt_confirm).performClick();
        // The existing folder's name is rejected with a third toast.
        assertEquals("文件夹已存在", ShadowToast.getTextOfLatestToast());
        // After each failure the dialog stays open for another try.
        assertTrue(d.isShowing());
        // Nothing was written into the existing folder.
        assertFalse(new File(root, "合同/.tt").exists());
    }

    @Test
    public void newScanFoldersTakeTypeDateAndFirstFreeIndex() {
        // An empty store, so both counters below begin at 01.
        FilesTestSupport.freshStore();
        PickerPresenter picker = new PickerPresenter(RuntimeEnvironment.getApplication());
        // Names embed the date from FolderManager, which is read here for the expected names.
        String date = FolderManager.currentDate();
        String first = picker.buildRootFolder(FolderType.IDCARD);
        // The second call yields 02, so the folder from the first call counts as taken.
        String second = picker.buildRootFolder(FolderType.IDCARD);
        assertEquals("身份证" + date + "01", new File(first).getName());
        assertEquals("身份证" + date + "02", new File(second).getName());
        String inside = picker.buildChildFolder(FolderType.PASSPORT, first);
        // A child folder is named inside the first one, with its own type and a counter starting
        // at 01.
        assertEquals(new File(first, "护照" + date + "01").getPath(), inside);
        // folderTypeOf maps a name made of a type prefix, a date and an index back to its
        // FolderType.
        assertNotNull(FolderManager.folderTypeOf("户口簿" + date + "01"));
        assertEquals(FolderType.BOOKLET, FolderManager.folderTypeOf("户口簿" + date + "01"));
    }
}
