/*
 * Sends image and PDF print jobs down one of two paths chosen by getPrinterType. On the LAN it
 * turns each path into a URL of the phone's file server and sends a TCP request; the printer's
 * 9201 reply ends the loading in onTcpData. Otherwise it posts the files to the cloud endpoint,
 * and onResponse tells the view the job started. PDF export runs in a FileTask, which hands the
 * finished path or an error to the view. Both PDF targets sit in the store named by the
 * "user_folder" pref.
 */
package com.zalvobex.jolimark_inkjct.activity.file.scan.picker;

import android.content.Context;

import com.zalvobex.jolimark_inkjct.base.mvp.BasePresenter;
import com.zalvobex.jolimark_inkjct.bean.SBInfo;
import com.zalvobex.jolimark_inkjct.bean.TcpDataInfo;
import com.zalvobex.jolimark_inkjct.server.file.FTPService;
import com.zalvobex.jolimark_inkjct.server.file.FileInfo;
import com.zalvobex.jolimark_inkjct.server.file.FileTask;
import com.zalvobex.jolimark_inkjct.server.file.FolderManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.util.JsonCommands;
import app.util.SharedPrefs;
import app.util.SystemUtils;

/**
 * Prints images as the other print screens do: on the LAN the printer fetches them from the
 * phone's file server (TCP command 1201), otherwise they go to the cloud print service.
 */
public class PrintPresenter extends BasePresenter<PrintView, Object> {
    static final int REQUEST_PRINT = 1;

    public PrintPresenter(Context context) {
        super(context);
    }

    /** 0 no printer chosen, 1 a printer on the LAN, 2 a printer through the cloud. */
    public int getPrinterType() {
        // No chosen device gives 0 before the mode is read. Connection mode 1 is the LAN, and any
        // other mode counts as cloud: one device in mode 0 gives 2.
        if (getDeviceCount() == 0) return 0;
        return getConnectionMode() == 1 ? 1 : 2;
    }

    public SBInfo getPrinterInfo() {
        return getCurrentDevice();
    }

    public String getPrinterId() {
        return getCurrentDevice().getSn();
    }

    public void printSingleFile(String path, int copies, int mode, int size, int side, int direction) {
        ArrayList<String> paths = new ArrayList<>();
        paths.add(path);
        // A single image always prints as a one-page cloud range. printFileList clamps end to the
        // list size, so side's value in the end slot yields min(side, 1) or 1, which is 1 in both
        // cases.
        printFileList(paths, copies, mode, size, 1, side, direction);
    }

    /** Prints the images (one per page); start and end are the page range of the cloud job. */
    public void printFileList(ArrayList<String> paths, int copies, int mode, int size, int start, int end, int direction) {
        if (getPrinterType() == 1) {
            ArrayList<String> urls = new ArrayList<>();
            // The Wi-Fi address is read once, so every URL in the job names the same server.
            String ip = SystemUtils.getWifiIpAddress(getContext());
            for (String path : paths) {
                urls.add(FTPService.getImageUrl(ip, path));
            }
            if (getView() != null) getView().showLoading("正在提交打印任务");
            // The LAN request carries no page range; start and end only shape the cloud job.
            sendTcpCommand(JsonCommands.buildPrintImagesRequest(getDeviceToken(), urls, copies, mode, size, 1, 0, direction));
        } else {
            List<File> files = new ArrayList<>();
            for (String path : paths) files.add(new File(path));
            // Images go as category 1. The end page is clamped to the image count: with 5 images,
            // end 8 or 0 gives 5 and end 3 gives 3.
            postPrint(files, 1, copies, mode, size, start, end > 0 ? Math.min(end, paths.size()) : paths.size());
        }
    }

    /** Makes one PDF of the images for a long job; the view gets its path through showFile. */
    public void generatePrintFile(ArrayList<String> paths) {
        // Named by the current millisecond in the store's PDF folder, so repeated exports don't
        // overwrite each other.
        exportPdf(paths, FolderManager.getInstance(store()).getFtpFolder(com.zalvobex.jolimark_inkjct.server.file.FolderType.PDF)
                + File.separator + System.currentTimeMillis() + ".pdf");
    }

    /** Makes a PDF of the images to share; the view gets its path through showFile. */
    public void convertToPdf(List<String> paths) {
        exportPdf(paths, FolderManager.getInstance(store()).getTempShareFolder() + File.separator + System.currentTimeMillis() + ".pdf");
    }

    /** Prints a PDF (pages start to end of pageCount). */
    public void printJob(String path, int copies, int mode, int size, int start, int end, int sort, int side, int pageCount, int direction) {
        if (getPrinterType() == 1) {
            if (getView() != null) getView().showLoading("正在提交打印任务");
            sendTcpCommand(JsonCommands.buildPrintPdfRequest(getDeviceToken(),
                    FTPService.getPdfUrl(SystemUtils.getWifiIpAddress(getContext()), path), copies, mode, size, 1, direction));
        } else {
            List<File> files = new ArrayList<>();
            files.add(new File(path));
            // A PDF goes as category 4. An end of 0 or less prints through pageCount, while the
            // LAN path ignores start, end, sort, side and pageCount.
            postPrint(files, 4, copies, mode, size, start, end > 0 ? end : pageCount);
        }
    }

    /**
     * Builds the cloud form. The mode lands under "PrintQty", and the by-copies and double-print
     * flags are always sent as 0, whatever was chosen.
     */
    private void postPrint(List<File> files, int category, int copies, int mode, int size, int from, int to) {
        HashMap<String, Object> params = new HashMap<>(10);
        params.put("FilePaths", files);
        params.put("PrintCategory", category);
        params.put("PrintCopies", copies);
        params.put("PrintSize", size);
        params.put("PrintQty", mode);
        params.put("IsByCopies", 0);
        params.put("IsDoublePrint", 0);
        params.put("PageFrom", from);
        params.put("PageTo", to);
        params.put("PrinterCode", getPrinterCode());
        postRequest("/imc/user/print", params, REQUEST_PRINT);
    }

    /**
     * out is final so the callback can pass the same path to showFile.
     */
    private void exportPdf(List<String> paths, final String out) {
        new FileTask(paths, out, new FileTask.Callback() {
            @Override
            public void onStart() {
                if (getView() != null) {
                    getView().showLoading("正在转换成PDF，请稍候...");
                    getView().setLoadingCancelable(false);
                    getView().showLoading();
                }
            }

            @Override
            public void onFinish(List<FileInfo> fileInfos) {
                if (getView() == null) return;
                getView().dismissLoading();
                // A null or empty result list counts as failure and reaches the view as -1, the
                // code PrintView reserves for that.
                if (fileInfos != null && !fileInfos.isEmpty()) {
                    getView().showFile(out);
                } else {
                    getView().showError(-1);
                }
            }
        }).execute(8);
    }

    private static String store() {
        return SharedPrefs.getInstance().getStringDefault("user_folder", "0000");
    }

    @Override
    public void onResponse(int code, int status, String data) {
        super.onResponse(code, status, data);
        // Only the print request's reply with status 1 starts a job, and it is reported as type 2,
        // the cloud.
        if (getView() != null && code == REQUEST_PRINT && status == 1) {
            getView().onPrintStarted(2);
        }
    }

    @Override
    protected void onTcpData(TcpDataInfo info) {
        super.onTcpData(info);
        // Base handling in super runs first; without a view nothing here is shown.
        if (getView() == null) return;
        // The printer's reply to 1201: error 0 means the job was added.
        if (info.cmd == 9201 && info.status == 0 && info.data != null) {
            getView().dismissLoading();
            getView().showError(info.data.error);
        }
    }
}
