/*
 * Contract for the FTP-related model. It covers: copying or composing images into target paths on
 * background tasks; building uppercase hex signatures from request parameters; storing and reading
 * a saved code and FTP account; resolving the folder for each FolderType; and downloading PDFs
 * into the local PDF folder. Results of the image tasks arrive through ImageTaskListener, and the
 * PDF download reports through DownloadListener2.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.contract;

import android.content.Context;
import android.net.Uri;

import com.zalvobex.jolimark_inkjct.base.mvp.BaseModel;
import com.zalvobex.jolimark_inkjct.server.file.FolderType;

import app.net.request.DownloadListener2;

interface FtpRepository extends BaseModel {

    /**
     * Returns whether the copy task was started; the copied file's path, or null on failure,
     * arrives through listener.onFinish.
     */
    boolean copyUriAsync(Context context, Uri uri, String path, ImageTaskListener listener);

    /**
     * Composes the image at uri, placed as info describes, into path; the outcome arrives through
     * listener.onFinish.
     */
    boolean exportImageAsync(Context context, ImageInfo info, Uri uri, String path, ImageTaskListener listener);

    /**
     * 取消正在进行的FTP任务和下载
     */
    void cancelTasks();

    /**
     * 生成带TerminalCode的签名hash
     */
    String createTerminalSign(String timeStamp, String noncestr, String terminalCode);

    /**
     * 生成带FileType的签名hash
     */
    String createFileTypeSign(int fileType, String timeStamp, String noncestr);

    /**
     * Returns the value last stored by saveZsCode.
     */
    String getZsCode();

    /**
     * Builds the image address for an ip and remote path.
     */
    String getImageUrl(String ip, String path);

    /**
     * 保存zscode
     */
    void saveZsCode(String zscode);

    /**
     * 保存ftp账号密码
     */
    void saveFtpAccount(String ftpCode);


    /**
     * Returns the user name stored by saveFtpAccount.
     */
    String getFtpUser();

    /**
     * Removes the user name and password stored by saveFtpAccount.
     */
    void clearFtpAccount();

    /**
     * 根据类型获取对应路径
     */
    String getFolderPath(FolderType type);

    /**
     * 下载pdf文件至本地PDF目录
     */
    void downloadPdf(String pdfPath, String pdfName, DownloadListener2 listener);

    /**
     * Builds the PDF address for an ip and remote path.
     */
    String getPdfUrl(String ip, String path);

}
