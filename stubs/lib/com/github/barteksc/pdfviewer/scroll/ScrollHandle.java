// Stand-in for android-pdf-viewer's (com.github.barteksc, not served) ScrollHandle; the stand-in
// PDFView draws no scroll handle.
package com.github.barteksc.pdfviewer.scroll;

public interface ScrollHandle {
}
