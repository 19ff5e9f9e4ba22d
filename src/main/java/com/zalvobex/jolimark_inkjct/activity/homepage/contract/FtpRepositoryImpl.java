/*
 * Implements FtpRepository on top of the BaseModelImpl preferences, background AsyncTasks and
 * FileDownloader. Image copies and exports run on worker threads and report to an
 * ImageTaskListener on the main thread: onTaskStart first, then onFinish with the target path or
 * null. The signature methods join the parameters in a fixed key order with a fixed suffix, hash
 * the result and uppercase it. Account data, the saved code and the user folder all come from
 * preferences, and the user folder decides where downloaded PDFs are saved.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.contract;
import app.net.Hosts;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.zalvobex.jolimark_inkjct.base.mvp.BaseModelImpl;
import com.zalvobex.jolimark_inkjct.server.file.FTPService;
import com.zalvobex.jolimark_inkjct.server.file.FolderManager;
import com.zalvobex.jolimark_inkjct.server.file.FolderType;
import com.zalvobex.jolimark_inkjct.server.file.StoppableThread;

import java.io.File;

import app.net.request.DownloadListener2;
import app.net.request.FileDownloader;
import app.util.BitmapUtils;
import app.util.CipherUtil;
import app.util.FileUtils;
import app.util.SystemUtils;

public class FtpRepositoryImpl extends BaseModelImpl implements FtpRepository {


    /**
     * Checked for null in cancelTasks so that cancelling with nothing running does nothing.
     */
    private StoppableThread ftpService;
    /**
     * Holds only the latest download started by downloadPdf; cancelTasks cancels that one.
     */
    FileDownloader downloader;

    @Override
    public boolean copyUriAsync(Context context, Uri source, String targetPath, ImageTaskListener listener) {
        boolean flag = false;
        try {
            // flag becomes true only when execute returns without throwing; any exception while
            // starting is swallowed and reported as false.
            new FileCopyTask(listener, context, source).execute(targetPath);
            flag = true;
        } catch (Exception e) {

        }

        return flag;
    }


    @Override
    public boolean exportImageAsync(Context context, ImageInfo info, Uri uri, String targetPath, ImageTaskListener listener) {
        // Always reports true; failures surface only as a null path in onFinish.
        new ImageExportTask(context, uri, listener, info).execute(targetPath);
        return true;
    }

    @Override
    public void cancelTasks() {

        if (ftpService != null) {
            ftpService.abort();
        }

        if (downloader != null) {
            downloader.cancelDownload();
        }
    }

    @Override
    public String createTerminalSign(String timeStamp, String noncestr, String terminalCode) {
        // Keys appear in alphabetical order, NonceStr, TerminalCode, TimeStamp, each as key=value
        // joined by "&", with the suffix appended directly. For example, noncestr "ab",
        // terminalCode "T1" and timeStamp "100" give "NonceStr=ab&TerminalCode=T1&TimeStamp=100"
        // plus the suffix. Any change to order or spelling changes the hash.
        String ss = "NonceStr=" + noncestr + "&TerminalCode=" + terminalCode + "&TimeStamp=" + timeStamp + "YOUR_SIGN_SALT";
        return SystemUtils.hashUtf8ToHex(ss).toUpperCase();
    }

    @Override
    public String createFileTypeSign(int fileType, String timeStamp, String noncestr) {
        // FileType leads, written as a decimal int, followed by NonceStr and TimeStamp in the same
        // key=value&... form.
        String ss = "FileType=" + fileType + "&NonceStr=" + noncestr + "&TimeStamp=" + timeStamp + "YOUR_SIGN_SALT";
        return SystemUtils.hashUtf8ToHex(ss).toUpperCase();
    }

    @Override
    public String getImageUrl(String ip, String path) {
        return FTPService.getImageUrl(ip, path);
    }


    class FileCopyTask extends AsyncTask<String, Integer, String> {

        ImageTaskListener listener;
        Context context;
        Uri uri;

        public FileCopyTask(ImageTaskListener listener, Context context, Uri uri) {
            this.listener = listener;
            this.context = context;
            this.uri = uri;
        }


        @Override
        protected String doInBackground(String... tgp) {

            // Only the first argument is used, so execute must be given the target path.
            String targetPath = tgp[0];
            boolean result = FileUtils.saveUriToFile(context, uri, targetPath);
            SystemUtils.logDebug("copy: " + targetPath + "  " + result);
            // Maps the copy result to the path on success and null on failure; onPostExecute
            // forwards that value unchanged.
            return result? targetPath : null;

        }

        @Override
        protected void onPostExecute(String targetPath) {
            super.onPostExecute(targetPath);
            listener.onFinish(targetPath);
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onTaskStart always precedes onFinish, and both run on the main thread.
            listener.onTaskStart();
        }
    }

    class ImageExportTask extends AsyncTask<String, Integer, String> {

        ImageTaskListener listener;
        ImageInfo info;
        Context context;
        Uri uri;

        public ImageExportTask(Context context, Uri uri, ImageTaskListener listener, ImageInfo info) {
            this.listener = listener;
            this.info = info;
            this.context = context;
            this.uri = uri;
        }


        @Override
        protected String doInBackground(String... tgp) {
            String targetPath = tgp[0];
            Bitmap bitmap = BitmapUtils.loadBitmap(context, uri);
            if(bitmap != null) {
                try {
                    // An OutOfMemoryError while composing becomes a null result instead of ending
                    // the worker; a bitmap that fails to load also gives null.
                    BitmapUtils.composeItemImage(bitmap, targetPath, info);
                    return targetPath;
                } catch (OutOfMemoryError e) {
                    return null;
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String targetPath) {
            super.onPostExecute(targetPath);
            listener.onFinish(targetPath);
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Fires before doInBackground starts, so the listener can show progress before
            // onFinish arrives.
            listener.onTaskStart();
        }
    }

    @Override
    public void saveZsCode(String zscode) {
        preferences.putString("zs_code", zscode);
    }

    @Override
    public void saveFtpAccount(String ftpCode) {
        try {
            // The decrypted text is expected as "user;password". For example, "u1;p1" stores
            // ftpuser "u1" and ftppwd "p1", and fields after the second are ignored.
            String code = CipherUtil.decrypt(ftpCode);
            String[] ss = code.split(";");
            preferences.putString("ftpuser", ss[0]);
            preferences.putString("ftppwd", ss[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public String getZsCode() {
        return preferences.getString("zs_code");
    }

    @Override
    public String getFtpUser() {
        return preferences.getString("ftpuser");
    }

    @Override
    public void clearFtpAccount() {
        // Writes null to both keys that saveFtpAccount sets.
        preferences.putString("ftpuser", null);
        preferences.putString("ftppwd", null);
    }

    @Override
    public String getFolderPath(FolderType type) {
        // The folder root comes from the "user_folder" preference, with "0000" used when it is
        // unset.
        return FolderManager.getInstance(preferences.getStringDefault("user_folder", "0000")).getFtpFolder(type);
    }

    @Override
    public void downloadPdf(String pdfPath, String pdfName, DownloadListener2 listener) {
        // The fallback name is the current time in milliseconds plus ".pdf", used when pdfName is
        // empty or has no dot.
        String name = System.currentTimeMillis() + ".pdf";
        if(!TextUtils.isEmpty(pdfName) && pdfName.contains(".")){
                // Replaces only the last extension: "report.v2.docx" becomes "report.v2.pdf", and
                // ".docx" becomes ".pdf".
                name = pdfName.substring(0, pdfName .lastIndexOf(".")) + ".pdf";
        }
        String dst = getFolderPath(FolderType.PDF) + File.separator + name;
        downloader = new FileDownloader(new File(dst), listener);
        // pdfPath is appended to the host string with no separator added, so it must supply its
        // own leading slash.
        downloader.download(Hosts.get("host.ftp", "http://203.0.113.1/ftp") + pdfPath);
    }

    @Override
    public String getPdfUrl(String ip, String path) {
        return  FTPService.getPdfUrl(ip, path);
    }
}
