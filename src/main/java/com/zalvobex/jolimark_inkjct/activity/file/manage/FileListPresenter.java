/*
 * Holds the file manager's current entry list and drives loading, sorting, importing, moving,
 * converting, merging and deleting entries for an attached FileOperationView. Loading and bulk
 * work is handed to FileTask instances whose onFinish callbacks rewrite fileList and then notify
 * the view. attachView must run before any method that reads model, because it is where model is
 * created. Sort order is kept in the model as one sort type: 0 and 1 mean date order, and values
 * from 2 mean name order.
 */
package com.zalvobex.jolimark_inkjct.activity.file.manage;

import android.content.Context;

import app.util.SystemUtils;

import com.zalvobex.jolimark_inkjct.base.mvp.BasePresenter;
import com.zalvobex.jolimark_inkjct.server.file.FileInfo;
import com.zalvobex.jolimark_inkjct.server.file.FileTask;
import com.zalvobex.jolimark_inkjct.server.file.FolderType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class FileListPresenter extends BasePresenter<FileOperationView, FileSettings> {

    /**
     * Every load replaces the contents in place (clear, then addAll) instead of assigning a new
     * list, so a reference taken from getFileList stays current.
     */
    private ArrayList<FileInfo> fileList = new ArrayList<>();

    /**
     * Returns the live list itself, so changes made through it change the presenter's state.
     */
    public ArrayList<FileInfo> getFileList() {
        return fileList;
    }

    /**
     * Counts only kind 0 and 1 entries, skipping spacers and other kinds; an empty list gives 0.
     */
    public int countVisibleFiles() {
        int n = 0;
        for (FileInfo fileInfo : fileList) {
            if (fileInfo.kind < 2) n++;
        }
        return n;
    }

    public FileListPresenter(Context context) {
        super(context);
    }

    public int getFileTypeOrdinal(String fileName) {
        return model.getFileTypeOrdinal(fileName);
    }

    /**
     * Returns the model's show type, the value written by setShowType.
     */
    public int getShowType() {
        return model.getShowType();
    }

    /**
     * 0 or 1 picks date order with that value as the order argument; 2 or more picks name order
     * with the value minus 2.
     */
    public int getSortType() {
        return model.getSortType();
    }

    /**
     * Imports into the folder given by getFolderPath for FolderType.FILE; importFilesTo resolves a
     * named folder under that type instead.
     */
    public void importFiles(List<String> paths) {
        importPaths(paths, getFolderPath(FolderType.FILE));
    }

    public void importFilesTo(List<String> paths, String folder_name) {
        importPaths(paths, model.resolveFolder(FolderType.FILE, folder_name));
    }

    public boolean isFileChanged() {
        return model.isFileChanged();
    }

    /**
     * Reloads the base path and drops the entry at path. The result replaces the current
     * list, and only the first entry with a matching path is removed.
     */
    public void removeFileAndRefresh(String path) {
        String basePath = model.getBasePath();
        SystemUtils.logDebug("basePath: " + basePath);
        // do not load files if base path is a single file.
        if (new File(basePath).isFile()) return;
        // Unlike refreshList, this shows a non-cancelable loading indicator while the base path is
        // reloaded.
        new FileTask(basePath, new FileTask.Callback() {
            @Override
            public void onStart() {
                getView().showLoading("正在加载，请稍候...");
                getView().setLoadingCancelable(false);
                getView().showLoading();
            }

            @Override
            public void onFinish(List<FileInfo> result) {
                fileList.clear();
                fileList.addAll(result);
                // Only the first entry whose path equals path is dropped; with no match, the list
                // is just the fresh load.
                for(int i = 0 ; i< fileList.size(); i++){
                    if(fileList.get(i).path.equals(path)){
                        fileList.remove(i);
                        break;
                    }
                }
                // sort files by current sort type
                if (getSortType() > 1)
                    sortByName(getSortType() - 2);
                else sortByDate(getSortType());
                // notify view to update
                getView().dismissLoading();
                getView().refreshFiles();
            }
        }).execute(5);
    }

    /**
     * Reloads the model's base path with no loading indicator, then re-sorts and refreshes the
     * view; if the base path is a file, the list is left as it was.
     */
    public void refreshList() {
        String basePath = model.getBasePath();
        SystemUtils.logDebug("basePath: " + basePath);
        // do not load files if base path is a single file.
        if (new File(basePath).isFile()) return;
        new FileTask(basePath, new FileTask.Callback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish(List<FileInfo> result) {
                fileList.clear();
                fileList.addAll(result);
                // sort files by current sort type
                if (getSortType() > 1)
                    sortByName(getSortType() - 2);
                else sortByDate(getSortType());
                // notify view to update
                getView().refreshFiles();
            }
        }).execute(0);
    }

    /**
     * Works like refreshList but for the given folder, which this method does not record in the
     * model.
     */
    public void loadFolder(String folder) {
        if (new File(folder).isFile())
            return;
        new FileTask(folder, new FileTask.Callback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish(List<FileInfo> result) {
                fileList.clear();
                fileList.addAll(result);
                // sort files by current sort type
                if (getSortType() > 1)
                    sortByName(getSortType() - 2);
                else sortByDate(getSortType());
                // notify view to update
                getView().refreshFiles();
            }
        }).execute(9);
    }

    /**
     * fileList is not changed here; the view gets showProgress(0) when the task returns any entry
     * and showProgress(1) otherwise.
     */
    public void moveFiles(List<String> srcPaths, final String desPath) {
        new FileTask(srcPaths, desPath, new FileTask.Callback() {
            @Override
            public void onStart() {
                getView().showLoading("正在移动，请稍候...");
                getView().setLoadingCancelable(false);
                getView().showLoading();
            }

            @Override
            public void onFinish(List<FileInfo> result) {
                getView().showProgress(result.size() > 0 ? 0 : 1);
                getView().dismissLoading();
            }
        }).execute(6);
    }

    /**
     * model.renameFile returning 0 is the only case where the in-memory entry is renamed. Any
     * other value is handed back unchanged. For example, parentPath "/a" with "b.pdf" gives
     * "/a/b.pdf".
     */
    public int renameFile(int position, String nmValue) {
        FileInfo fileInfo = fileList.get(position);
        File file = new File(fileInfo.path);
        String newPath = fileInfo.parentPath + File.separator + nmValue;
        int exist = model.renameFile(file, newPath);
        if (exist == 0) {
            fileInfo.name = nmValue;
            // Built the same way as newPath, so the entry matches the path handed to the model.
            fileInfo.path = fileInfo.parentPath + File.separator + nmValue;
        }
        return exist;
    }

    /**
     * Removes kind 2 spacers only up to the first kind 0 or 1 entry; kind 3 entries are passed
     * over, and everything after that first entry is left alone.
     */
    public void removeSpacers() {
        for (Iterator<FileInfo> iterator = fileList.iterator(); iterator.hasNext(); ) {
            FileInfo fileInfo = iterator.next();
            if (fileInfo.kind < 2) break;
            if (fileInfo.kind == 2) {
                iterator.remove();
            }
        }
    }

    public void setFileChanged(boolean changed) {
        model.setFileChanged(changed);
    }

    public void setShowType(int type) {
        model.setShowType(type);
    }

    public void setSortType(int type) {
        model.setSortType(type);
    }

    /**
     * Stores orderPosition + 2, so getSortType maps back to the same call: sort type 3 gives
     * sortByName(1), which stores 3 again.
     */
    public void sortByName(int orderPosition) {
        Collections.sort(fileList, new FileInfo.NameSortComparator(orderPosition));
        setSortType(orderPosition + 2);
    }

    /**
     * Stores orderPosition unchanged, so date order keeps sort types 0 and 1.
     */
    public void sortByDate(int orderPosition) {
        Collections.sort(fileList, new FileInfo.DateSortComparator(orderPosition));
        setSortType(orderPosition);
    }

    /**
     * Pads the leading run of kind 3 entries to a multiple of three with kind 2 spacers, so the
     * first other entry starts a new row of three. Example: four kind 3 entries give index 4 and
     * count 1, so two spacers go in at 4 and 5 and the next entry moves to 6.
     */
    public void fillPagePadding() {
        removeSpacers();
        int index = -1;
        // 找第一个 kind 不为 3 的项
        for (int i = 0; i < fileList.size(); i++) {
            FileInfo fileInfo = fileList.get(i);
            if (fileInfo.kind != 3) {
                index = i;
                break;
            }
        }
        // index 0 means there are no leading kind 3 entries, and -1 means every entry is kind 3;
        // neither case is padded.
        if (index > 0) {
            int count = index % 3;
            if (count != 0) {
                for (int i = 0; i < 3 - count; i++) {
                    FileInfo t1 = new FileInfo(2);
                    // Spacers copy the first entry's name and date, so code that reads these
                    // fields from every entry, such as the adapters' bind, gets values.
                    t1.name = fileList.get(0).name;
                    t1.lastModified = fileList.get(0).lastModified;
                    fileList.add(index + i, t1);
                }
            }
        }
    }

    @Override
    public void attachView(FileOperationView view) {
        super.attachView(view);
        model = new FileSettingsImpl();
    }

    public void convertToPdf(List<FileInfo> fileInfos) {
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < fileInfos.size(); i++) {
            paths.add(fileInfos.get(i).path);
        }
        convertPathsToPdf(paths, getFolderPath(FolderType.PDF));
    }

    public void convertPathsToPdf(List<String> paths, String desPath) {
        new FileTask(paths, desPath, new FileTask.Callback() {
            @Override
            public void onStart() {
                getView().showLoading("正在转换，请稍候...");
                getView().setLoadingCancelable(false);
                getView().showLoading();
            }

            @Override
            public void onFinish(List<FileInfo> result) {
                // Only the first returned entry is added, at the top of the list; an empty result
                // adds nothing and reports showProgress(1).
                if (result.size() > 0) {
                    fileList.add(0, result.get(0));
                }
                getView().showProgress(result.size() > 0 ? 0 : 1);
                getView().dismissLoading();
            }
        }).execute(4);
    }

    /**
     * intent is not passed to the task; it goes back to onFileSaved together with desPath, the
     * output file named by System.currentTimeMillis() under the model's PDF directory.
     */
    public void mergeToPdf(final int intent, List<FileInfo> fileInfos) {
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < fileInfos.size(); i++) {
            paths.add(fileInfos.get(i).path);
        }
        final String desPath = model.getPdfDirectory() + File.separator + System.currentTimeMillis() + ".pdf";
        new FileTask(paths, desPath, new FileTask.Callback() {
            @Override
            public void onStart() {
                getView().showLoading("正在转换成PDF，请稍候...");
                getView().setLoadingCancelable(false);
                getView().showLoading();
            }

            @Override
            public void onFinish(List<FileInfo> result) {
                // The view may have been detached by the time the task ends; the result list is
                // not checked before onFileSaved.
                if (getView() == null)
                    return;
                getView().dismissLoading();
                getView().onFileSaved(intent, desPath);
            }
        }).execute(8);
    }

    /**
     * A folder counts when its childCount is nonzero, and any other entry counts when
     * FileTask.isImageFile accepts its path; the first match ends the scan, and an empty list
     * gives false.
     */
    public boolean hasConvertibleFile(List<FileInfo> fileInfos) {
        boolean convertible = false;
        for (FileInfo f : fileInfos) {
            if (f.kind == 0 ? f.childCount != 0 : FileTask.isImageFile(f.path)) {
                convertible = true;
                break;
            }
        }
        return convertible;
    }

    public void importPaths(List<String> queue, final String desPath) {
        new FileTask(queue, desPath, new FileTask.Callback() {
            @Override
            public void onStart() {
                getView().showLoading("正在导入，请稍候...");
                getView().setLoadingCancelable(false);
                getView().showLoading();
            }

            @Override
            public void onFinish(List<FileInfo> result) {
                // On success, one entry built from the destination folder itself is appended at
                // the end of the list, not one entry per imported file.
                if (result.size() > 0) {
                    fileList.add(new FileInfo(new File(desPath)));
                    getView().showProgress(0);
                } else {
                    getView().showProgress(1);
                }
                getView().dismissLoading();
            }
        }).execute(3);
    }

    /**
     * Always returns true; the default directory is inserted at the top without checking whether
     * it is already listed.
     */
    public boolean addDefaultDirectory() {
        String folderPath = model.getDefaultDirectory();
        FileInfo fileInfo = new FileInfo(new File(folderPath));
        fileList.add(0, fileInfo);
        return true;
    }

    public int createFolder(String name) {
        // Only a result of 0 adds the entry, at the top, with its path built from
        // getCurrentPath(); the caller receives every result unchanged.
        int result = model.createTaggedFolder(name);
        if (result == 0) {
            String newPath = getCurrentPath() + File.separator + name;
            FileInfo fileInfo = new FileInfo(new File(newPath));
            fileList.add(0, fileInfo);
        }
        return result;
    }

    // 删除文件或文件夹
    public void deleteFile(final int position) {
        FileInfo fileInfo = fileList.get(position);
        // Entries with more than five children are deleted through a background task. Smaller ones
        // are deleted right away on the calling thread and removed by index before the view is
        // given the position.
        if (fileInfo.childCount > 5) {
            List<String> paths = new ArrayList<>();
            paths.add(fileInfo.path);
            deletePaths(paths, position);
        } else {
            model.deleteRecursively(fileInfo.path);// 删除
            fileList.remove(position);
            getView().showOptions(position);
        }
    }

    public void deleteFiles(List<Integer> items) {
        List<String> paths = new ArrayList<>();
        // Positions and paths are read before anything is removed, so the indices still match the
        // list; deletePaths later removes entries by path, not by index.
        int[] positions = new int[items.size()];
        for (int i = 0; i < items.size(); i++) {
            positions[i] = items.get(i);
            paths.add(fileList.get(positions[i]).path);
        }
        deletePaths(paths, positions);
    }

    // 删除的实际方法
    public void deletePaths(final List<String> paths, final int... positions) {
        new FileTask(paths, new FileTask.Callback() {
            @Override
            public void onStart() {
                getView().showLoading("正在删除，请稍候...");
                getView().setLoadingCancelable(false);
                getView().showLoading();
            }

            @Override
            public void onFinish(List<FileInfo> result) {
                // Each path removes at most its first matching entry, and paths not in the list
                // are skipped; the task's result list is not consulted.
                for (String path : paths) {
                    for (int i = 0; i < fileList.size(); i++) {
                        FileInfo item = fileList.get(i);
                        if (path.equals(item.path)) {
                            fileList.remove(item);
                            break;
                        }
                    }
                }
                getView().dismissLoading();
                // positions are passed on as given: one index from deleteFile, or several from
                // deleteFiles.
                getView().showOptions(positions);
            }
        }).execute(2);
    }
}
