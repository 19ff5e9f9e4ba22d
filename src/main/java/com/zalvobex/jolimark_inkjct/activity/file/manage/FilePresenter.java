/*
 * A presenter for the file screen that loads, imports, converts, exports, deletes, saves and
 * prints documents. Each file job runs through a FileTask. Its onStart shows a non-cancelable
 * loading dialog, and its onFinish drops the result if the view has detached, otherwise updates
 * fileList and reports to FileView with a type code. The model is created in attachView, so
 * methods that use the model need the view attached first. Print results come back either as an
 * HTTP response or as TCP data, depending on the connection mode chosen in submitPrint.
 */
package com.zalvobex.jolimark_inkjct.activity.file.manage;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import app.util.FileUtils;
import app.util.JsonCommands;
import app.util.SystemUtils;

import com.zalvobex.jolimark_inkjct.base.mvp.BasePresenter;
import com.zalvobex.jolimark_inkjct.bean.TcpDataInfo;
import com.zalvobex.jolimark_inkjct.server.file.FTPService;
import com.zalvobex.jolimark_inkjct.server.file.FileInfo;
import com.zalvobex.jolimark_inkjct.server.file.FileTask;
import com.zalvobex.jolimark_inkjct.server.file.FolderType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FilePresenter extends BasePresenter<FileView, FileModel> {
    /**
     * Returned by getFiles as the same instance, so callers see later loads, imports and
     * deletions.
     */
    private List<FileInfo> fileList = new ArrayList<>();

    public FilePresenter(Context context) {
        super(context);
    }

    /**
     * 获取设备地址
     *
     * @return 本机地址
     */
    public String getWifiIpAddress() {
        return SystemUtils.getWifiIpAddress(getContext());
    }

    /**
     * 发送打印文档请求
     *
     * @param file      文档
     * @param copies    打印份数
     * @param paperSize 纸张大小
     * @param quality   打印品质
     * @param sort      顺序打印
     * @param doublePF  双面打印
     * @param from      开始页数
     * @param to        结束页数
     */
    public void sendPrintJob(File file, int copies, int paperSize, int quality, int sort, int doublePF, int from, int to) {
        List<File> fileList = new ArrayList<>();
        fileList.add(file);
        // The print category is fixed at 4. The request id 1 passed to postRequest is what
        // onResponse checks for.
        HashMap<String, Object> params = new HashMap<>(10);
        params.put("FilePaths", fileList);
        params.put("PrintCategory", 4);
        params.put("PrintCopies", copies);
        params.put("PrintSize", paperSize);
        params.put("PrintQty", quality);
        params.put("IsByCopies", sort);
        params.put("IsDoublePrint", doublePF);
        params.put("PageFrom", from);
        params.put("PageTo", to);
        params.put("PrinterCode", getPrinterCode());
        postRequest("/imc/user/print", params, 1);
    }

    /**
     * 导入文档
     *
     * @param filePaths 文档列表
     * @param desPath   保存路径
     */
    public void importFiles(List<String> filePaths, String desPath) {
        transferFiles(filePaths, desPath, 1);
    }

    public boolean isFileChanged() {
        return model.isFileChanged();
    }

    /**
     * 提交打印任务
     *
     * @param path      文档路径
     * @param printers  打印份数
     * @param ppi       打印品质
     * @param paperSize 纸张大小
     * @param sort      顺序打印
     * @param doublePF  双面打印
     * @param from      开始页数
     * @param to        结束页数
     */
    public void submitPrint(String path, int printers, int ppi, int paperSize, int sort, int doublePF, int printAll, int from, int to, int close) {
        // In mode 1 the device fetches the PDF from this phone: the file is offered through
        // FTPService at the Wi-Fi address and the print command goes over TCP, including printAll
        // and close. Otherwise the file itself goes in an HTTP request, with ppi used as quality
        // and printAll and close dropped.
        if (getConnectionMode() == 1) {
            getView().showLoading("正在提交打印任务");
            sendTcpCommand(JsonCommands.buildPrintDocumentRequest(FTPService.getPdfUrl(getWifiIpAddress(), path), getDeviceToken(), printers, ppi, paperSize, sort, doublePF, printAll, from, to, close));
        } else {
            sendPrintJob(new File(path), printers, paperSize, ppi, sort, doublePF, from, to);
        }
    }

    /**
     * 切换目录
     *
     * @param path 目录路径
     */
    public void changeDirectory(String path) {
        // Clearing first leaves the list empty until the load finishes. If the path is empty, it
        // stays empty.
        fileList.clear();
        loadFiles(path);
    }

    public void markFileChanged() {
        model.setFileChanged(true);
    }

    @Override
    public void onResponse(int cmd, int status, String message) {
        super.onResponse(cmd, status, message);
        if (getView() == null)
            return;
        // Only a successful response to request 1, the print post, is reported, as task type 10.
        if (status == 1 && cmd == 1)
            getView().onTaskFinished(10);
    }

    @Override
    protected void onTcpData(TcpDataInfo info) {
        super.onTcpData(info);
        if (getView() == null)
            return;
        // Command 9201 counts as done only when both the frame status and the data error code are
        // 0.
        if (9201 == info.cmd && info.status == 0 && info.data.error == 0)
            getView().onTaskFinished(10);
    }

    @Override
    public void attachView(FileView view) {
        super.attachView(view);
        // The model is built only here; the model-backed methods depend on attachView having run.
        model = new FileModelImpl();
    }

    /**
     * 转换为PDF
     *
     * @param list 列表
     */
    public void convertFilesToPdf(List<FileInfo> list) {
        List<String> filePaths = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            filePaths.add(list.get(i).path);
        }
        // The converted files go into the PDF folder resolved by the base presenter.
        convertFiles(filePaths, getFolderPath(FolderType.PDF));
    }

    /**
     * 转换
     *
     * @param name     转换文档名
     * @param savePath 保存路径
     */
    public void convertFiles(List<String> name, String savePath) {
        new FileTask(name, savePath, new FileTask.Callback() {
            @Override
            public void onStart() {
                getView().showLoading("正在转换，请稍候...");
                getView().setLoadingCancelable(false);
                getView().showLoading();
            }

            @Override
            public void onFinish(List<FileInfo> result) {
                // The view may have detached while the task ran; without this check the callbacks
                // below would hit a null view.
                if (getView() == null)
                    return;
                getView().dismissLoading();
                getView().onTaskFinished(0);
            }
        }).execute(4);
    }

    /**
     * 保存为PDF
     *
     * @param list 列表
     */
    public void exportPdf(int kind, List<FileInfo> list) {
        List<String> filePaths = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            filePaths.add(list.get(i).path);
        }
        // Each export gets a new file named by the current millisecond count, for example
        // 1700000000123.pdf in the save directory. That path is handed to onFileSaved together
        // with kind.
        String savePath = model.getSaveDirectory() + File.separator + System.currentTimeMillis() + ".pdf";
        new FileTask(filePaths, savePath, new FileTask.Callback() {
            @Override
            public void onStart() {
                getView().showLoading("正在转换成PDF，请稍候...");
                getView().setLoadingCancelable(false);
                getView().showLoading();
            }

            @Override
            public void onFinish(List<FileInfo> result) {
                if (getView() == null)
                    return;
                getView().dismissLoading();
                getView().onFileSaved(kind, savePath);
            }
        }).execute(8);
    }

    /**
     * 传输文档
     *
     * @param filePaths 文档列表
     * @param desPath   传输路径
     * @param type      传输类型 1导入 4保存相册
     */
    public void transferFiles(List<String> filePaths, String desPath, int type) {
        new FileTask(filePaths, desPath, new FileTask.Callback() {
            @Override
            public void onStart() {
                getView().showLoading(type == 1 ? "正在导入，请稍候..." : "正在保存，请稍候...");
                getView().setLoadingCancelable(false);
                getView().showLoading();
            }

            @Override
            public void onFinish(List<FileInfo> result) {
                if (getView() == null)
                    return;
                // An empty result shows the empty hint instead of a success, and the loading
                // dialog is dismissed in both branches.
                if (result.size() > 0) {
                    // Imported files are put at the top of the list. Saves to the gallery leave
                    // the list as it is.
                    if (type == 1)
                        fileList.addAll(0, result);
                    getView().onTaskFinished(type);
                    if (type == 4)
                        for (FileInfo info : result) {
                            // A media scan is requested for each saved file so that gallery apps
                            // index it.
                            getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(info.path))));
                        }
                } else {
                    getView().showEmptyResult(type);
                }
                getView().dismissLoading();
            }
        }).execute(3);
    }

    public void deleteSavedFile(String path) {
        model.deleteSavedFile(path);
    }

    /**
     * 删除文档
     *
     * @param list 文档列表
     */
    public void deleteFiles(List<FileInfo> list) {
        List<String> filePaths = new ArrayList<>();
        for (FileInfo info : list) {
            filePaths.add(info.path);
        }
        new FileTask(filePaths, new FileTask.Callback() {
            @Override
            public void onStart() {
                getView().showLoading("正在删除，请稍候...");
                getView().setLoadingCancelable(false);
                getView().showLoading();
            }

            @Override
            public void onFinish(List<FileInfo> result) {
                if (getView() == null)
                    return;
                // Entries are removed by equality with the requested items, whatever the task
                // returned.
                for (FileInfo info : list) {
                    fileList.remove(info);
                }
                getView().onTaskFinished(2);
                getView().dismissLoading();
            }
        }).execute(2);
    }

    public void deleteFile(String path) {
        FileUtils.deleteFile(path);
    }

    /**
     * 保存至相册
     *
     * @param list 文档列表
     */
    public void saveToGallery(List<FileInfo> list) {
        String path = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Jolimark";
        File file = new File(path);
        // A regular file sitting at the folder path is deleted so that the directory can be
        // created.
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
                file.mkdirs();
            }
        } else {
            file.mkdirs();
        }
        ArrayList<String> filePaths = new ArrayList<>();
        for (FileInfo info : list) {
            filePaths.add(info.path);
        }
        transferFiles(filePaths, path, 4);
    }

    /**
     * 获取文件列表
     *
     * @return 文件列表
     */
    public List<FileInfo> getFiles() {
        return fileList;
    }

    /**
     * 路径为文件时返回其父文件夹的绝对路径，否则原样返回
     *
     * @return 文件夹路径
     */
    public String getParentPath(String path) {
        File file = new File(path);
        // For example "/a/b/c.pdf" gives "/a/b". A directory, or a path that does not exist, comes
        // back unchanged.
        if (file.isFile()) {
            File parent = file.getParentFile();
            return parent.getAbsolutePath();
        }
        return path;
    }

    /**
     * 加载文件
     *
     * @param path 路径
     */
    public void loadFiles(String path) {
        // Null or empty paths return at once, with no loading dialog and no change to the list.
        if (TextUtils.isEmpty(path))
            return;
        String target = getParentPath(path);
        new FileTask(target, new FileTask.Callback() {
            @Override
            public void onStart() {
                getView().showLoading("正在加载，请稍候...");
                getView().setLoadingCancelable(false);
                getView().showLoading();
            }

            @Override
            public void onFinish(List<FileInfo> result) {
                if (getView() == null)
                    return;
                // The list is cleared and refilled rather than replaced, so holders of getFiles
                // keep a live reference.
                fileList.clear();
                fileList.addAll(result);
                getView().onFilesLoaded();
                getView().dismissLoading();
            }
        }).execute(1);
    }
}
