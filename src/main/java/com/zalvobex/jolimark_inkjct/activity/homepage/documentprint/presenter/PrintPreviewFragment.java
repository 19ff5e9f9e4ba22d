/*
 * Shows a web page in a WebView and, when the print button is tapped, turns it into a PDF and
 * hands that file to the presenter for printing. The flow is print, then the layout callback, then
 * writePdf, then the write callback, then openPdf, then startPrint. Each step starts the next only
 * on success, and any failure clears the loading dialog and shows a toast. The fields printing,
 * pdfPath, fileDescriptor, printAdapter and dexDir carry state across these asynchronous
 * callbacks. The presenter reports results back through the FtpView methods, which switch the host
 * activity's fragment.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.documentprint.presenter;

import android.net.http.SslError;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.android.dx.stock.ProxyBuilder;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;
import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.homepage.contract.FileUploadPresenter;
import com.zalvobex.jolimark_inkjct.activity.homepage.contract.FtpView;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterFragment;

import app.util.PrinterMessages;
import app.util.SystemUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class PrintPreviewFragment extends PresenterFragment<FileUploadPresenter> implements FtpView {
    private WebView webView;
    private ProgressBar progressBar;
    String pdfPath;
    /**
     * Starts at 1 and is replaced by the PDF's real page count in openPdf before startPrint passes
     * it to the presenter.
     */
    private int pageCount = 1;
    /**
     * Re-entry guard for print: set at the start and cleared on every path where the layout, write
     * or IO step ends, so repeated taps cannot start overlapping exports.
     */
    boolean printing = false;
    /**
     * Cache directory for the callback classes that ProxyBuilder generates at runtime; both
     * createLayoutCallback and createWriteCallback need it.
     */
    File dexDir;
    PrintDocumentAdapter printAdapter;
    /**
     * Read-write descriptor of the PDF being written, opened in print and consumed by writePdf.
     * closeFileDescriptor closes it and nulls it, so closing it twice is harmless.
     */
    ParcelFileDescriptor fileDescriptor;


    /**
     * 打开生成的PDF文件，读取页数后提交打印
     */
    private void openPdf(String pdfPath) {
        PdfiumCore core = new PdfiumCore(getContext());
        try {
            // Opens the finished PDF a second time, read-only, only so Pdfium can count its pages;
            // the document and descriptor are closed before printing starts.
            ParcelFileDescriptor mFileDescriptor = ParcelFileDescriptor.open(new File(pdfPath), ParcelFileDescriptor.MODE_READ_ONLY);
            PdfDocument doc = core.newDocument(mFileDescriptor);
            pageCount = core.getPageCount(doc);
            core.closeDocument(doc);
            mFileDescriptor.close();
            // Uses the arguments from newInstance, so the fragment must have been created through
            // that factory.
            startPrint(getArguments());
        } catch (IOException e) {
            e.printStackTrace();
            dismissLoading();
            // Clears the guard so the user can tap print again after a failed page count.
            printing = false;
            SystemUtils.showToast(getContext(), "生成PDF文件失败，请重试");
        }
    }

    private class PreviewWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Returning false lets the WebView itself load every link inside the preview instead
            // of handing it to another app.
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // onPageFinished can also fire for a partial load, so the message is logged only when
            // progress has reached 100.
            if (view.getProgress() == 100) {
                SystemUtils.logInfo("网页加载完成");
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // A page with any certificate error is not loaded at all; cancel aborts that request.
            handler.cancel();
        }
    }

    public static PrintDocumentAdapter.LayoutResultCallback createLayoutCallback(
            InvocationHandler handler, File dexDir) throws IOException {
        // Builds a runtime subclass of the callback type whose every method call is routed to
        // handler, with the generated dex code cached in dexDir.
        return (PrintDocumentAdapter.LayoutResultCallback) ProxyBuilder.forClass(PrintDocumentAdapter.LayoutResultCallback.class).dexCache(dexDir)
                .handler(handler).build();
    }

    public static PrintDocumentAdapter.WriteResultCallback createWriteCallback(
            InvocationHandler handler, File dexDir) throws IOException {
        return (PrintDocumentAdapter.WriteResultCallback) ProxyBuilder
                .forClass(PrintDocumentAdapter.WriteResultCallback.class).dexCache(dexDir)
                .handler(handler).build();
    }


    /**
     * The bundle keys here, such as "level" for quality and "side" for single or double sided, are
     * the ones startPrint and print read back, so both must change together.
     */
    public static PrintPreviewFragment newInstance(String webUrl, int copies, int picQuality, int paperSize, int pageMode, int singleMode, int direction) {
        PrintPreviewFragment printPreviewFragment = new PrintPreviewFragment();
        Bundle args = new Bundle();
        args.putString("weburl", webUrl);
        args.putInt("copies", copies);
        args.putInt("level", picQuality);
        args.putInt("size", paperSize);
        args.putInt("mode", pageMode);
        args.putInt("side", singleMode);
        args.putInt("direction", direction);
        printPreviewFragment.setArguments(args);
        return printPreviewFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_print_web_preview1;
    }

    @Override
    protected void initData() {
        Bundle args = getArguments();
        String url = args.getString("weburl");
        // Requires initView to have run first, because webView is only assigned there.
        webView.loadUrl(url);
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        rootView.findViewById(R.id.bt_print).setOnClickListener(this);
        rootView.findViewById(R.id.ib_back).setOnClickListener(this);
        progressBar = rootView.findViewById(R.id.progressBar1);
        progressBar.setMax(100);
        webView = rootView.findViewById(R.id.myWeb);
        webView.setWebViewClient(new PreviewWebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is hidden at 100 and shown again when a new load reports lower progress,
                // so it reappears when the user follows a link.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);//加载完网页进度条消失
                } else {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);//设置进度值
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // removed from WebSettings in API 33: there it throws
        if (android.os.Build.VERSION.SDK_INT < 33) settings.setAppCacheEnabled(true);
    }

    /**
     * Lets the host activity route the back key here: it goes back in the page history first and
     * returns false only when there is no history, so the activity can handle the key itself.
     */
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        if (webView != null && keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    protected FileUploadPresenter createPresenter() {
        return new FileUploadPresenter(getContext());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_print:
                showLoading("正在生成打印文件...");
                setLoadingCancelable(false);
                showLoading();
                print(webView);
                break;
            case R.id.ib_back:
                // Assumes the host is a DocumentPrintActivity; any other host makes this cast
                // throw.
                DocumentPrintActivity activity = (DocumentPrintActivity) getActivity();
                activity.goBack();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    protected void startPrint(Bundle args) {
        int picQuality = args.getInt("level");
        int paperSize = args.getInt("size");
        int pageMode = args.getInt("mode");
        int direction = args.getInt("direction");
        int singleMode = args.getInt("side");
        int copies = args.getInt("copies");
        // pdfPath and pageCount come from the just-finished export, so this must only run after
        // openPdf has set them.
        getPresenter().printPath(pdfPath, copies, picQuality, paperSize, pageMode, singleMode, 1, 1, pageCount, direction);
    }

    public void print(WebView webView) {
        // A tap while an export is still running is ignored.
        if (printing) return;
        printing = true;
        dexDir = getContext().getDir("dex", 0);
        if (!dexDir.exists()) {
            dexDir.mkdir();
        }
        try {
            // An existing file at the presenter's path is deleted and recreated, so the export
            // always writes into an empty file.
            pdfPath = getPresenter().createPdfPath();
            File file = new File(pdfPath);
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            fileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE);
            int size = getArguments().getInt("size");
            PrintAttributes.MediaSize mediaSize;
            // Size 0, the value the settings screen sends for its A4 button, gives ISO A4; any
            // other value gives A5.
            if (size == 0) {
                mediaSize = PrintAttributes.MediaSize.ISO_A4;
            } else {
                mediaSize = PrintAttributes.MediaSize.ISO_A5;
            }
            // Fixed attributes of 720 by 720 dpi, colour and no margins; the same object is passed
            // as both the old and the new attributes to onLayout.
            PrintAttributes build = new PrintAttributes.Builder().setMediaSize(mediaSize)
                    .setResolution(new PrintAttributes.Resolution("id", "print", 720, 720))
                    .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
                    .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();
            PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter();
            this.printAdapter = printAdapter;
            //这个类会接收到onLayoutCancelled and onLayoutFailed事件
            PrintDocumentAdapter.LayoutResultCallback callback = createLayoutCallback(
                    new InvocationHandler() {
                        // Only the three end-of-layout methods are acted on. Any other call
                        // through the proxy returns null and leaves the flag and descriptor
                        // untouched.
                        public Object invoke(Object proxy, Method method,
                                             Object[] args) {
                            SystemUtils.logInfo("method:" + method.getName());
                            if (method.getName().equals("onLayoutFinished")) {
                                try {
                                    // On success the descriptor must stay open for onWrite, which
                                    // is why this branch returns before the cleanup below.
                                    writePdf();
                                    // 成功时由写出回调重置 printing
                                    return null;
                                } catch (Exception e) {
                                    SystemUtils.logError("异常：" + e.getMessage());
                                    dismissLoading();
                                    SystemUtils.showToast(getContext(), "生成PDF文件失败，请重试");
                                }
                            } else if (method.getName().equals("onLayoutFailed")) {
                                dismissLoading();
                                SystemUtils.showToast(getContext(), "生成PDF文件失败，请重试");
                            } else if (method.getName().equals("onLayoutCancelled")) {
                                dismissLoading();
                                SystemUtils.showToast(getContext(), "已取消");
                            } else {
                                return null;
                            }

                            // Shared cleanup for layout failure, cancellation and a writePdf
                            // exception.
                            closeFileDescriptor();
                            printing = false;
                            return null;
                        }

                    }, dexDir);
            // Layout is requested before onStart on the same adapter; the write step only begins
            // from the onLayoutFinished callback.
            printAdapter.onLayout(build, build, new CancellationSignal(), callback, new Bundle());
            printAdapter.onStart();
        } catch (IOException e) {
            e.printStackTrace();
            // Also covers an IOException after the descriptor was opened, for example while
            // generating the proxy class.
            closeFileDescriptor();
            dismissLoading();
            printing = false;
            SystemUtils.showToast(getContext(), "操作异常:" + e.getMessage());
        }
    }

    private void writePdf() throws IOException {
        PrintDocumentAdapter.WriteResultCallback callback = createWriteCallback(
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        // The descriptor is closed on any write callback, before the PDF is
                        // reopened for reading in openPdf.
                        closeFileDescriptor();
                        if (method.getName().equals("onWriteFinished")) {
                            SystemUtils.logInfo("导出成功");
                            printing = false;
                            // The guard is cleared before openPdf, so a tap during page counting
                            // or the presenter upload can start a new export.
                            openPdf(pdfPath);
                        } else {
                            printing = false;
                            SystemUtils.logInfo("导出失败");
                            dismissLoading();
                            SystemUtils.showToast(getContext(), "生成PDF文件失败，请重试");
                        }
                        return null;
                    }
                }, dexDir);
        PageRange[] ranges = new PageRange[]{PageRange.ALL_PAGES};
        // Writes every page of the laid-out web page into the descriptor that print opened.
        printAdapter.onWrite(ranges, fileDescriptor, new CancellationSignal(), callback);
    }

    private void closeFileDescriptor() {
        if (fileDescriptor != null) {
            try {
                fileDescriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            fileDescriptor = null;
        }
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            webView.destroy();
        }
        // Releases a descriptor left open if the view is torn down while an export is in progress.
        closeFileDescriptor();
        super.onDestroyView();
    }

    @Override
    public void showProgress(int errorCode) {
        // Error code 0 switches the activity to fragment 0. Any other code shows the presenter's
        // download error message and switches to fragment 1.
        if (errorCode == 0) {
            ((DocumentPrintActivity) getActivity()).showFragmentById(0);
        } else {
            SystemUtils.showToast(getContext(), PrinterMessages.getDownloadErrorMessage(errorCode));
            ((DocumentPrintActivity) getActivity()).showFragmentById(1);
        }
    }

    @Override
    public void showErrorCode(int errorCode) {
        ((DocumentPrintActivity) getActivity()).showFragmentById(1);
    }

    @Override
    public void showFtpResult(int errorCode, String ftpname) {
        ((DocumentPrintActivity) getActivity()).showFragmentById(0);
    }

}
