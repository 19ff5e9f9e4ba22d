/*
 * Settings model that stores the show and sort types in preferences under their own keys, with 0
 * as the default. Folder work goes to FolderManager, scoped by the "user_folder" preference with
 * "0000" as its default. The changed flag and the PDF directory come from a fresh FileModelImpl on
 * each call, so this class and FileModel share the same "file_changed" preference.
 */
package com.zalvobex.jolimark_inkjct.activity.file.manage;

import com.zalvobex.jolimark_inkjct.base.mvp.BaseModelImpl;
import com.zalvobex.jolimark_inkjct.server.file.FolderManager;
import com.zalvobex.jolimark_inkjct.server.file.FolderType;

import java.io.File;
import java.util.List;

public class FileSettingsImpl extends BaseModelImpl implements FileSettings {

    @Override
    public void setShowType(int showType) {
        preferences.putInt("file_show_type", showType);
    }

    @Override
    public void setSortType(int sortType) {
        preferences.putInt("file_sort_type", sortType);
    }

    @Override
    public int renameFile(File file, String newPath) {
        return FolderManager.renameFile(file, newPath);
    }

    /**
     * Both delete helpers return FolderManager's result as is and are not part of the FileSettings
     * interface.
     */
    public boolean deletePath(String path, boolean deleteDirectory) {
        return FolderManager.deletePath(path, deleteDirectory);
    }

    public boolean deleteFiles(List<String> filePaths, boolean deleteDirectory) {
        return FolderManager.deleteFiles(filePaths, deleteDirectory);
    }

    /**
     * 获取默认文件夹，直到取得为止
     */
    @Override
    public String getDefaultDirectory() {
        FolderManager folderManager = FolderManager.getInstance(preferences.getStringDefault("user_folder", "0000"));
        String path = null;
        // Tries the next index until createFolder finds a free name.
        int index = 1;
        // The index starts at 1 and rises on each null result. If indices 1 and 2 come back null,
        // the path from index 3 is returned. The loop ends only when createFolder returns a path.
        while (path == null) {
            path = folderManager.createFolder(index++);
        }
        return path;
    }

    @Override
    public int getFileTypeOrdinal(String name) {
        // Returns the enum position of the folder type FolderManager finds for the name.
        return FolderManager.folderTypeOf(name).ordinal();
    }

    @Override
    public int getShowType() {
        return preferences.getInt("file_show_type", 0);
    }

    @Override
    public int getSortType() {
        return preferences.getInt("file_sort_type", 0);
    }

    @Override
    public void deleteRecursively(String desPath) {
        FolderManager.deleteRecursively(desPath);
    }

    @Override
    public int createTaggedFolder(String name) {
        return FolderManager.getInstance(preferences.getStringDefault("user_folder", "0000")).createTaggedFolder(name);
    }

    @Override
    public String getRootPath() {
        return FolderManager.getInstance(preferences.getStringDefault("user_folder", "0000")).getRootPath();
    }

    @Override
    public String getBasePath() {
        // Has the same value as getRootPath.
        return getRootPath();
    }

    /** A new empty folder of the type inside folder, at the first free index. */
    @Override
    public String resolveFolder(FolderType type, String folder) {
        FolderManager folderManager = FolderManager.getInstance(preferences.getStringDefault("user_folder", "0000"));
        String path = null;
        // Works like getDefaultDirectory, but the new folder is of the given type and created
        // inside folder.
        for (int index = 1; path == null; index++) {
            path = folderManager.createFolderIn(type, index, folder);
        }
        return path;
    }

    /** Whether the store changed since the list was last loaded (set by imports and the camera). */
    @Override
    public boolean isFileChanged() {
        // A new FileModelImpl is made per call; the value lives in preferences, not in that
        // object.
        return new FileModelImpl().isFileChanged();
    }

    @Override
    public void setFileChanged(boolean changed) {
        new FileModelImpl().setFileChanged(changed);
    }

    @Override
    public String getPdfDirectory() {
        return new FileModelImpl().getSaveDirectory();
    }
}
