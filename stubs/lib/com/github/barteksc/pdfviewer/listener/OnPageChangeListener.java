// Stand-in for android-pdf-viewer's (com.github.barteksc, not served) OnPageChangeListener.
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
