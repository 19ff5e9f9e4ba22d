/*
 * Copies content URIs into a target folder on a background AsyncTask, and keeps a first-run flag
 * in preferences. importFiles starts CopyFilesTask with the folder as its only parameter.
 * onPreExecute calls onCopyStarted, doInBackground saves each URI under the folder by its base
 * display name, and onPostExecute passes the saved paths to onCopyFinished. The default folder is
 * the repository's FILE folder.
 */
package com.zalvobex.jolimark_inkjct.activity.init.setup;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.zalvobex.jolimark_inkjct.base.mvp.BaseModelImpl;

import app.util.FileUtils;
import app.util.SystemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileImportModel extends BaseModelImpl implements FileImportView {
    //是否为第一次启动
    private String firstRunKey = "isFirst1";

    public void resetFirstRun() {
        preferences.putBoolean(firstRunKey, false);
    }

    @Override
    public void importFiles(Context context, List<Uri> uris, String folder, FileCopyCallback callback) {
        try {
            new CopyFilesTask(context, uris, callback).execute(folder);
        } catch (Exception e) {
        }
    }

    @Override
    public String getDefaultFolder() {
        return new com.zalvobex.jolimark_inkjct.activity.homepage.contract.FtpRepositoryImpl()
                .getFolderPath(com.zalvobex.jolimark_inkjct.server.file.FolderType.FILE);
    }

    @Override
    public boolean isFirstRun() {
        return preferences.getBoolean(firstRunKey, true);
    }

    /**
     * Backslashes become slashes before the last path segment is taken, so a name like a\b\c.pdf
     * yields c.pdf and no directory part reaches the target path; null passes through unchanged.
     */
    private static String baseNameOf(String name) {
        if (name == null) {
            return null;
        }
        return new File(name.replace('\\', '/')).getName();
    }

    class CopyFilesTask extends AsyncTask<String, Integer, List<String>> {

        FileCopyCallback callback;
        Context context;
        List<Uri> uris;

        public CopyFilesTask(Context context, List<Uri> uris, FileCopyCallback callback) {
            this.callback = callback;
            this.context = context;
            this.uris = uris;
        }

        @Override
        protected List<String> doInBackground(String... strings) {
            String folder = strings[0];
            List<String> res = new ArrayList<>();
            if (uris != null) {
                for (Uri uri : uris) {
                    //获取文件名称
                    String name = baseNameOf(FileUtils.getDisplayName(context, uri));
                    // Names "." and ".." and the empty name are skipped, since they would point at
                    // the folder itself or its parent rather than a new file.
                    if (".".equals(name) || "..".equals(name) || (name != null && name.isEmpty())) {
                        continue;
                    }
                    name = folder + File.separator + name;
                    boolean result = FileUtils.saveUriToFile(context, uri, name);
                    SystemUtils.logDebug("copy: " + name + "   " + result);
                    //记录复制成功的文件路径
                    if (result) {
                        // Only paths whose save returned true are reported, so the list can be
                        // shorter than uris, or empty.
                        res.add(name);
                    }
                }
            }
            return res;
        }

        @Override
        protected void onPostExecute(List<String> list) {
            super.onPostExecute(list);
            callback.onCopyFinished(list);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            callback.onCopyStarted();
        }
    }
}
