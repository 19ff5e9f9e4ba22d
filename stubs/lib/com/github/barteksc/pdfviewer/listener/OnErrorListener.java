// Stand-in for android-pdf-viewer's (com.github.barteksc, not served) OnErrorListener.
package com.github.barteksc.pdfviewer.listener;

public interface OnErrorListener {
    void onError(Throwable t);
}
