// Stand-in for android-pdf-viewer's (com.github.barteksc, not served) OnLoadCompleteListener.
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
