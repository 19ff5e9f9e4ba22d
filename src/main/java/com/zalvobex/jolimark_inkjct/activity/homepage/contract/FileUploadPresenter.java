/*
 * Turns user print actions into either server requests or TCP commands to the printer, and routes
 * the replies back to the attached FtpView. Print calls branch on getConnectionMode: mode 1 builds
 * a JSON command around a URL made from this device's Wi-Fi IP and the file path, and any other
 * mode posts the file to /imc/user/print or /imc/user/DocPrint as request 1. Uploading a picked
 * Uri is request 3. Its reply fills the shared printFile field and starts a PDF download, whose
 * outcome comes back through the DownloadListener2 callbacks as result codes 100, 101 or 102.
 * attachView sets model to a new FtpRepositoryImpl, so the model-backed methods rely on a view
 * having been attached.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.contract;
import app.net.Hosts;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.zalvobex.jolimark_inkjct.activity.init.setup.DeviceDataModel;
import com.zalvobex.jolimark_inkjct.base.YMApp;
import com.zalvobex.jolimark_inkjct.base.mvp.BasePresenter;
import com.zalvobex.jolimark_inkjct.bean.SBInfo;
import com.zalvobex.jolimark_inkjct.bean.TcpDataInfo;
import com.zalvobex.jolimark_inkjct.bean.UploadFileInfo;
import com.zalvobex.jolimark_inkjct.server.file.FolderType;

import app.net.request.ApiRequest;
import app.net.request.DownloadListener2;
import app.util.FileUtils;
import app.util.JsonCommands;
import app.util.SystemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * The presenter is its own DownloadListener2, so the downloadPdf started for request 3 reports
 * back to onDownloadComplete, onError and onCancel below.
 */
public class FileUploadPresenter extends BasePresenter<FtpView, FtpRepository> implements DownloadListener2 {

    /**
     * While null, printLocalFile uploads the local file itself. After a successful upload (request
     * 3) it holds the first file the server returned, and printLocalFile then prints that server
     * copy via printDocument. Nothing in this class sets it back to null.
     */
    public UploadFileInfo.PrintFile printFile;

    public FileUploadPresenter(Context context) {
        super(context);
    }

    /**
     * 提交打印请求
     */
    private void printFiles(List<File> scans, int from, int print_copies, int print_size, int print_type, int is_print_copies, int double_side, int start_page, int end_page, int rotation) {
        // Without a login token nothing is posted and no loading state is shown.
        if (TextUtils.isEmpty(getToken())) return;
        HashMap<String, Object> params = new HashMap<>(10);
        // All files go into one request; printFileList sends a whole list, while printLocalFile
        // sends a list of one.
        params.put("FilePaths", scans);
        params.put("PrintCategory", from);//来源
        params.put("PrintCopies", print_copies);
        params.put("PrintSize", print_size);
        params.put("PrintQty", print_type);
        params.put("IsByCopies", is_print_copies);
        params.put("IsDoublePrint", double_side);
        params.put("rotation", rotation);
        params.put("PageFrom", start_page);
        params.put("PageTo", end_page);
        params.put("PrinterCode", getPrinterCode());
        // Request code 1, so a successful reply reaches showFtpResult(1, response) in onResponse.
        postRequest("/imc/user/print", params, 1);
        getView().showLoading("正在上传文件...");
    }

    public String getZsCode() {
        return model.getZsCode();
    }


    /**
     * Prints a file already stored on the server by sending its id, name, path, type and page
     * count instead of the file itself. The reply is handled as request code 1, the same as
     * printFiles.
     */
    public void printDocument(UploadFileInfo.PrintFile printFile, int from, int copies, int paperSize, int type, int isPrintCopies, int doubleSide, int startPage, int endPage, int rotation) {
        if (TextUtils.isEmpty(getToken())) return;
        HashMap<String, Object> params = new HashMap<>(10);
        params.put("FileId", printFile.FileId);
        params.put("FileName", printFile.FileName);
        params.put("FilePath", printFile.FilePath);
        params.put("FileType", printFile.FileType);
        // The server's PageNum field is filled from the PrintFile's PageSize value.
        params.put("PageNum", printFile.PageSize);
        params.put("PrintCategory", from);//来源
        params.put("PrintCopies", copies);
        params.put("PrintSize", paperSize);
        params.put("PrintQty", type);
        params.put("IsByCopies", isPrintCopies);
        params.put("IsDoublePrint", doubleSide);
        params.put("rotation", rotation);
        params.put("PageFrom", startPage);
        params.put("PageTo", endPage);
        params.put("PrinterCode", getPrinterCode());
        postRequest("/imc/user/DocPrint", params, 1);
        getView().showLoading("正在上传文件...");
    }


    /**
     * Sends the Uri content to the cloud-print PrintFileToImage endpoint as request 10, using an
     * absolute URL. onSuccess then dismisses loading and forwards the JSON to showFtpResult(10,
     * ...), and a failure goes to onFailure.
     */
    public void convertToImage(String deviceIds, Uri uri, int copies, int paperSize, String taskId, int side) {
        HashMap<String, Object> params = new HashMap<>(9);
        params.put("app_id", "YOUR_APP_ID");
        params.put("access_token", "YOUR_ACCESS_TOKEN");
        params.put("device_ids", deviceIds);
        params.put("copies", copies);
        params.put("cus_orderid", taskId);
        params.put("adaption", side);

        // paperSize selects the pair. 0 gives 210 wide by 297 high, 1 gives 148 by 210, and 2 to 4
        // keep width 210 with heights 280, 140 and 93. Any other value, for example 7, gives width
        // 203 and keeps the starting height of 280.
        int paperHeight = 280;
        int paperWidth = 210;
        if (paperSize == 0) {
            paperWidth = 210;
            paperHeight = 297;
        } else if (paperSize == 1) {
            paperWidth = 148;
            paperHeight = 210;
        } else if (paperSize == 2) {
            paperWidth = 210;
            paperHeight = 280;
        } else if (paperSize == 3) {
            paperWidth = 210;
            paperHeight = 140;
        } else if (paperSize == 4) {
            paperWidth = 210;
            paperHeight = 93;
        } else {
            paperWidth = 203;
        }
        params.put("paper_width", paperWidth);
        params.put("paper_height", paperHeight);
        params.put("paper_type", 3);
        params.put("bill_content", uri);
        requestType = 2;
        ApiRequest request = new ApiRequest(10, Hosts.get("host.cloudprint", "https://mcp.cloudprint.example") + "/mcp/v2/sys/PrintFileToImage", params, ApiRequest.HttpMethod.POST);
        // The URL passed above is already complete, and the base URL is cleared for this request
        // only.
        request.setBaseUrl("");
        executeRequest(request, this);
        // Unlike the other print calls, this one checks for a null view before showing loading.
        if (getView() != null) {
            getView().showLoading();
        }
    }

    /**
     * Both branches send PrintCategory 4; which branch runs depends only on whether an earlier
     * upload set printFile.
     */
    public void printLocalFile(File file, int copies, int type, int paper_size, int is_print_copies, int double_side, int start_page, int end_page, int rotation) {
        if (printFile == null) {//上传本地文件
            List<File> filePaths = new ArrayList<>();
            filePaths.add(file);
            printFiles(filePaths,
                    4, copies, type, paper_size, is_print_copies, double_side, start_page, end_page, rotation);
        } else {//上传服务器缓存文件
            printDocument(printFile, 4, copies, type, paper_size, is_print_copies, double_side, start_page, end_page, rotation);
        }
    }

    /**
     * Image-list printing always uses category 1, not by copies, single-sided, and a page range of
     * 1 to 1.
     */
    public void printFileList(List<File> imageItems, int copies, int print_size, int print_type, int rotation) {
        printFiles(imageItems, 1, copies, print_size,
                print_type, 0, 0, 1, 1, rotation);
    }

    /**
     * NonceStr is the seconds timestamp with a fixed suffix, and the model computes Sign from file
     * type 2, that timestamp and that nonce. The signed values must therefore be the same ones
     * sent, which is why each is built once and reused.
     */
    public void uploadFileToServer(Uri uri) {
        getView().showLoading("正在上传文件,请稍等");
        long second = System.currentTimeMillis() / 1000;
        String timeStamp = "" + second;
        HashMap<String, Object> params = new HashMap<>(5);
        params.put("Files", uri);
        params.put("FileType", 2);
        params.put("NonceStr", timeStamp + "134ABCD");
        params.put("TimeStamp", timeStamp);
        String sign = model.createFileTypeSign(2, timeStamp, timeStamp + "134ABCD");
        params.put("Sign", sign);
        // Request 3: on success the first returned PrintFile is kept and passed on to downloadPdf.
        postRequest("/imc/user/uploadFiles", params, 3);
    }

    /**
     * The result is exactly what FileUtils.isImageUri returns.
     */
    public boolean isImageUri(Context context, Uri uri) {
        boolean imageUri = FileUtils.isImageUri(context, uri);
        if (imageUri) {
            return true;
        }
        return false;
    }

    public boolean isPdfUri(Context context, Uri uri) {
        return FileUtils.isPdfUri(context, uri);
    }

    /**
     * Only the path part of the Uri is passed on; its scheme and authority are not used.
     */
    public void printUri(Uri uri, int copies, int printType, int printSize, int printQuality, int duplex, int borderless,
                         int pageFrom, int pageTo, int rotation) {
        String path = uri.getPath();
        printPath(path, copies, printType, printSize, printQuality, duplex, borderless, pageFrom, pageTo, rotation);
    }


    public void printPath(String path, int copies, int printType, int printSize, int printQuality, int duplex, int borderless,
                          int pageFrom, int pageTo, int rotation) {
        // Mode 1 sends a TCP command carrying a URL built from this device's Wi-Fi IP and the
        // path. Any other mode goes through printLocalFile to the server.
        if (getConnectionMode() == 1) {
            getView().showLoading("正在提交打印任务");
            String value = getPdfUrl(path);
            String request = JsonCommands.buildPrintDocumentRequest(value, getDeviceToken(), copies, printType, printSize, printQuality,
                    duplex, borderless, pageFrom, pageTo, rotation);
            // Loading is not dismissed here; TCP replies arrive later through onTcpData.
            sendTcpCommand(request);
        } else {
            File file = new File(path);
            printLocalFile(file, copies, printSize, printType, printQuality, duplex, pageFrom, pageTo, rotation);
        }
    }

    /**
     * Unlike printPath, the TCP branch here shows no loading state.
     */
    public void printFileDirect(String path, int copies, int printType, int printSize, int printQuality, int rotation) {
        if (getConnectionMode() == 1) {
            // This uses getImageUrl, while printPath uses getPdfUrl, so the two TCP commands carry
            // different path forms.
            String value = getImageUrl(path);
            String request = JsonCommands.buildPrintPdfRequest(getDeviceToken(), value, copies, printType, printSize, printQuality, rotation);
            sendTcpCommand(request);
        } else {
            List<File> files = new ArrayList<>();
            files.add(new File(path));
            printFileList(files, copies, printSize, printType, rotation);
        }
    }

    public void exportImageAsync(Context context, ImageInfo info, Uri source, String destPath, ImageTaskListener listener) {
        model.exportImageAsync(context, info, source, destPath, listener);
    }

    @Override
    protected void onTcpData(TcpDataInfo dataInfo) {
        // Command 9017 with status 0 is dropped before the base class sees it.
        if (dataInfo.cmd == 9017 && dataInfo.status == 0) return;
        super.onTcpData(dataInfo);
        if (getView() == null) return;
        // For command 9201 with status 0, showProgress receives the error value only when progress
        // is 0; other progress values are ignored.
        if (9201 == dataInfo.cmd && dataInfo.status == 0) {
            TcpDataInfo.TcpDeailInfo info = dataInfo.data;
            int error = info.error;
            int progress = info.progress;
            if (progress == 0) {
                getView().showProgress(error);
            }
        }
    }

    /**
     * Request 11 is a GET whose JSON reply onSuccess forwards to showFtpResult(11, ...) without
     * touching the loading state.
     */
    public void queryPrintStatus(String printId) {
        HashMap<String, Object> params = new HashMap<>(3);
        params.put("app_id", "YOUR_APP_ID");
        params.put("access_token", "YOUR_ACCESS_TOKEN");
        params.put("cus_orderid", printId);
        ApiRequest request = new ApiRequest(11, Hosts.get("host.cloudprint", "https://mcp.cloudprint.example") + "/mcp/v2/sys/QueryPrintTaskStatus", params, ApiRequest.HttpMethod.GET);
        request.setBaseUrl("");
        executeRequest(request, this);
    }

    /**
     * This only stores the id as the ZsCode that getZsCode returns; no request is sent here.
     */
    public void saveZsCode(String zscode) {
        model.saveZsCode(zscode);
    }

    @Override
    public void onFailure(int what, String msg) {
        super.onFailure(what, msg);
        if (getView() == null) return;
        // The request code serves as the error code, so the view can tell which call failed.
        getView().showErrorCode(what);
    }


    @Override
    public void onResponse(int what, int status, String response) {
        super.onResponse(what, status, response);
        if (getView() == null) return;
        FtpView view = (FtpView) getView();
        // Status 1 is success. Status 3 is ignored without any feedback, and any other status
        // shows the request code as an error.
        if (status == 1) {//请求成功
            switch (what) {
                case 1:
                    view.showFtpResult(what, response);
                    break;
                case 2://文件服务器账号
                    // The stored account is what lets requestFileToken skip a second request;
                    // prepareSession clears it first.
                    model.saveFtpAccount(response);
                    break;
                // Request 4 is treated the same as request 1.
                case 4:
                    view.showFtpResult(what, response);
                    break;
                case 3:
                    view.showLoading("正在转换文件,请稍等");
                    view.showLoading();
                    try {
                        UploadFileInfo uploadFileInfo = YMApp.gson.fromJson(response, UploadFileInfo.class);
                        if (uploadFileInfo != null && uploadFileInfo.PrintFiles != null) {
                            ArrayList<UploadFileInfo.PrintFile> printFiles = uploadFileInfo.PrintFiles;
                            // Only the first entry is used. An empty list throws here, and the
                            // catch below then shows error 3 and dismisses loading.
                            printFile = printFiles.get(0);
                            String path = printFile.FilePath;
                            String fileName = printFile.FileName;
                            model.downloadPdf(path, fileName, this);
                            // Returning skips the break. The loading state stays up while
                            // downloadPdf reports back through this listener.
                            return;
                        }
                        // Reached when the reply parses to null or has no PrintFiles list.
                        view.showErrorCode(what);
                        view.dismissLoading();
                    } catch (Exception e) {
                        view.showErrorCode(what);
                        view.dismissLoading();
                    }
                    break;
            }
        } else if (status != 3) {
            view.showErrorCode(what);
        }
    }

    @Override
    public void onProgress(int what, long currentSize, long totalSize) {

    }

    @Override
    public void onDownloadComplete(int what, File file) {
        if (getView() != null) {
            getView().dismissLoading();
            // Code 100 carries the downloaded file's absolute path to the view.
            getView().showFtpResult(100, file.getAbsolutePath());
        }
    }

    @Override
    public void onError(int what, int code, String message) {
        if (getView() != null) {
            getView().dismissLoading();
            // Code 101 carries the error message.
            getView().showFtpResult(101, message);
        }
    }

    @Override
    public void onCancel(int what, int code, String reason) {
        if (getView() != null) {
            getView().dismissLoading();
            // Code 102 carries the cancel reason.
            getView().showFtpResult(102, reason);
        }
    }

    @Override
    public void attachView(FtpView view) {
        super.attachView(view);
        // Each attach creates a fresh repository, so any state the model held before the previous
        // detach is not carried over.
        model = new FtpRepositoryImpl();
    }

    public boolean isBusy() {
        // Always false here, so callers never see this presenter as busy.
        return false;
    }

    @Override
    public void onSuccess(int what, JSONObject response, ApiRequest request) {
        if (getView() == null) return;
        // Request 10 dismisses loading and, like request 11, passes the JSON text to
        // showFtpResult. Every other code goes to the base class.
        if (what == 10) {//转图片
            getView().dismissLoading();
        } else if (what != 11) {
            super.onSuccess(what, response, request);
            return;
        }
        getView().showFtpResult(what, response.toString());
    }

    /**
     * Clearing the account first makes the empty-token check in requestFileToken pass, so a new
     * file token is always requested.
     */
    public void prepareSession() {
        model.clearFtpAccount();
        requestFileToken();
    }

    public boolean copyUriAsync(Context context, Uri source, String destPath, ImageTaskListener callback) {
        return model.copyUriAsync(context, source, destPath, callback);
    }

    public String getFolderPath(FolderType folderType) {
        return model.getFolderPath(folderType);
    }

    /**
     * Returns early while a file-server user is stored. Otherwise it posts request 2, signed with
     * the timestamp, nonce and the fixed terminal code "1234", which is also sent as TerminalCode.
     */
    public void requestFileToken() {
        String ftpToken = model.getFtpUser();
        if (!TextUtils.isEmpty(ftpToken)) return;
        long second = System.currentTimeMillis() / 1000;
        String timeStamp = "" + second;
        HashMap<String, Object> params = new HashMap<>(4);
        params.put("TimeStamp", timeStamp);
        params.put("NonceStr", timeStamp + "134ABCD");
        params.put("TerminalCode", "1234");
        String sign = model.createTerminalSign(timeStamp, timeStamp + "134ABCD", "1234");
        params.put("Sign", sign);
        postRequest("/imc/sys/getFileToken", params, 2, false);
    }

    @Override
    public void detachView() {
        super.detachView();
        // Cancels the model's pending tasks after the base detach, so their listeners are not left
        // running for a detached view.
        model.cancelTasks();
    }

    public String getImageUrl(String filePath) {
        String ip = getWifiIpAddress();
        return model.getImageUrl(ip, filePath);
    }


    /**
     * The name is the current millisecond time, giving <booklet folder>/<millis>.jpg, so two calls
     * in the same millisecond return the same path.
     */
    public String createBookletPath(Context context) {
        String booketPath = getFolderPath(FolderType.BOOKLET);
        long currentTime = System.currentTimeMillis();
        return booketPath + File.separator + currentTime + ".jpg";
    }

    public String getWifiIpAddress() {
        Context context = getContext();
        // This device's Wi-Fi IP address.
        return SystemUtils.getWifiIpAddress(context);
    }

    public String getPdfUrl(String filePath) {
        String ip = getWifiIpAddress();
        return model.getPdfUrl(ip, filePath);
    }

    public SBInfo getPrinterInfo() {
        // A new DeviceDataModel is created on each call, and the device info is loaded from it
        // every time.
        DeviceDataModel dataModel = new DeviceDataModel();
        SBInfo deviceInfo = dataModel.loadDeviceInfo();
        return deviceInfo;
    }

    /**
     * Same millisecond naming as createBookletPath, but with the PDF folder and a .pdf ending.
     */
    public String createPdfPath() {
        String pdfPath = model.getFolderPath(FolderType.PDF);
        long time = System.currentTimeMillis();
        return pdfPath + File.separator + time + ".pdf";
    }

    /**
     * Only file-scheme Uris can match, and the match is a substring test. Any path that contains
     * the PDF folder path counts, while content Uris always return false.
     */
    public boolean isInPdfFolder(Uri uri) {
        String scheme = uri.getScheme();
        if (scheme != null && "file".equals(scheme)) {
            String path = uri.getPath();
            return path.contains(getFolderPath(FolderType.PDF));
        }
        return false;
    }

    public String getDisplayName(Context context, Uri source) {
        return FileUtils.getDisplayName(context, source);
    }

}
