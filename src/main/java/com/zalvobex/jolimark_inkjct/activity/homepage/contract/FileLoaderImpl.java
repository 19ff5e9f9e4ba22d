/*
 * Scans one or more directories on a background thread and hands the combined, directory-first
 * list to a callback on the main thread. loadFiles starts a new FileScanTask for each call. Each
 * directory is listed through a filter that drops hidden entries, keeps only directories that are
 * not empty, and keeps files only when their lowercased extension appears in the given list. The
 * per-directory results are merged and sorted, then delivered in onPostExecute.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.contract;

import android.os.AsyncTask;

import com.zalvobex.jolimark_inkjct.base.mvp.BaseModelImpl;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileLoaderImpl extends BaseModelImpl implements FileLoader {

    @Override
    public void loadFiles(List<String> extensions, FileListCallback callback, String... dir) {
        new FileScanTask(callback, extensions).execute(dir);
    }

    /**
     * Static, so a running scan holds no reference to the enclosing FileLoaderImpl.
     */
    static class FileScanTask extends AsyncTask<String, Integer, List<File>> {
        FileListCallback callback;
        List<String> extensions;

        private FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                File file = new File(dir, name);
                if (file.isHidden()) {
                    return false;
                }
                if (file.isDirectory()) {
                    // A directory is listed only if it has at least one entry, hidden entries
                    // included, because File.list counts everything.
                    return containsFiles(file);
                } else {
                    return hasAllowedExtension(file);
                }
            }
        };

        public FileScanTask(FileListCallback callback, List<String> extensions) {
            this.callback = callback;
            this.extensions = extensions;
        }

        private boolean containsFiles(File dir) {
            boolean result = false;
            try {
                // File.list returns null when the directory cannot be read, and the resulting
                // exception is caught here, so such a directory counts as empty and is left out.
                result = dir.list().length > 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        private boolean hasAllowedExtension(File file) {
            String filePath = file.getAbsolutePath();
            // Searches the whole absolute path, not just the name. For example,
            // "/sdcard/Report.PDF" gives "pdf", so the extensions list must hold lowercase entries
            // without the dot.
            int index = filePath.lastIndexOf(".");
            if (index == -1) {
                return false;
            } else {
                String endName = filePath.substring(index + 1).toLowerCase();
                return extensions.contains(endName);
            }
        }

        private List<File> listFiles(String url) {
            File file = new File(url);
            List<File> fileList = null;
            // Returns null, not an empty list, when the path does not exist or cannot be listed;
            // doInBackground skips such directories.
            if (file.exists()) {
                File[] files = file.listFiles(filter);
                if (files != null) {
                    fileList = Arrays.asList(files);
                }
            }
            return fileList;
        }

        @Override
        protected List<File> doInBackground(String... strings) {

            List<File> files = new ArrayList<>();

            for (String dir : strings) {
                List<File> sources = listFiles(dir);
                if (sources != null) {
                    files.addAll(sources);
                }
            }

            // Collections.sort is stable, so files and directories each keep their listing order
            // and only the two groups are reordered.
            Collections.sort(files, new DirectoryFirstComparator());

            return files;
        }

        @Override
        protected void onPostExecute(List<File> files) {
            super.onPostExecute(files);
            // Runs on the main thread and always passes a non-null list, which is empty when
            // nothing matched.
            callback.onFilesLoaded(files);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Returns a negative value when only f1 is a directory, so directories sort before plain
         * files.
         */
        public class DirectoryFirstComparator implements Comparator<File> {
            @Override
            public int compare(File f1, File f2) {
                int r1 = f1.isDirectory() ? 1 : 0;
                int r2 = f2.isDirectory() ? 1 : 0;
                // Example: directory versus file gives 0 - 1 = -1, so the directory comes first;
                // two directories or two files give 0.
                return r2 - r1;
            }
        }
    }
}
