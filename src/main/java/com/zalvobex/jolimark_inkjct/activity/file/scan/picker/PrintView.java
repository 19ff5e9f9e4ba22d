package com.zalvobex.jolimark_inkjct.activity.file.scan.picker;

import com.zalvobex.jolimark_inkjct.base.mvp.BaseView2;

/** The image print screens: the print result, a file made for them, and the start of a job. */
public interface PrintView extends BaseView2 {
    /** 0 when the job was added, else the printer's download error code (or -1). */
    void showError(int code);

    void showFile(String path);

    /** 1 local (LAN), 2 remote (cloud). */
    void onPrintStarted(int type);
}
