// Stand-in for pdfium-android's PdfiumCore (com.github.barteksc:pdfium-android loads a native
// Android library the JVM can't). Page counts come from Apache PDFBox.
package com.shockwave.pdfium;

import android.content.Context;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PdfiumCore {
    public PdfiumCore(Context context) {
    }

    public PdfDocument newDocument(ParcelFileDescriptor fd) throws IOException {
        try (InputStream in = new FileInputStream(fd.getFileDescriptor())) {
            return new PdfDocument(PDDocument.load(in));
        }
    }

    public int getPageCount(PdfDocument document) {
        return document.doc.getNumberOfPages();
    }

    public void closeDocument(PdfDocument document) {
        try {
            document.doc.close();
        } catch (IOException ignored) {
        }
    }
}
