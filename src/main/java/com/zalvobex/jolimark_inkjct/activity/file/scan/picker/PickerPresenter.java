package com.zalvobex.jolimark_inkjct.activity.file.scan.picker;

import android.content.Context;

import com.zalvobex.jolimark_inkjct.base.mvp.BasePresenter2;
import com.zalvobex.jolimark_inkjct.server.file.FolderManager;
import com.zalvobex.jolimark_inkjct.server.file.FolderType;

import java.io.File;
import java.util.ArrayList;

import app.util.SharedPrefs;

/**
 * The camera's store work: the folders shots go into, their names, and taking the shots into the
 * file store (dropping failed shots, and a new folder left empty) so the file lists reload.
 */
public class PickerPresenter extends BasePresenter2 {
    /** Pref shared with CropPresenter: the ID card front waiting for its back side. */
    static final String KEY_ID_FRONT = "id_front_path";

    public PickerPresenter(Context context) {
        super(context);
    }

    private FolderManager store() {
        return FolderManager.getInstance(SharedPrefs.getInstance().getStringDefault("user_folder", "0000"));
    }

    /** Marks the store changed, so the file lists reload. */
    public void markFileChanged() {
        SharedPrefs.getInstance().putBoolean("file_changed", true);
    }

    public String getStoredPath() {
        return SharedPrefs.getInstance().getString(KEY_ID_FRONT);
    }

    /** A new typed folder in the store root, e.g. 文件2026121701. */
    public String buildRootFolder(FolderType type) {
        return getFolderPath(type);
    }

    /** A new typed folder inside the user folder parentPath. */
    public String buildChildFolder(FolderType type, String parentPath) {
        String path = null;
        for (int index = 1; path == null; index++) {
            path = store().createFolderIn(type, index, parentPath);
        }
        return path;
    }

    public void importFiles(ArrayList<String> paths, boolean newEntry) {
        if (paths != null) {
            for (String path : paths) {
                importFile(path, newEntry);
            }
        }
        markFileChanged();
    }

    /**
     * Keeps a shot in the store: a missing or empty shot is removed, and a new entry's folder that
     * is left without images is removed too.
     */
    public void importFile(String path, boolean newEntry) {
        if (path == null) return;
        File file = new File(path);
        if (file.isFile() && file.length() == 0) {
            file.delete();
        }
        File folder = file.getParentFile();
        if (newEntry && folder != null && folder.isDirectory()) {
            String[] left = folder.list();
            if (left != null && left.length == 0) {
                folder.delete();
            }
        }
        markFileChanged();
    }
}
