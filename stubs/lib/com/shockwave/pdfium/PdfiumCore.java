// Stand-in for pdfium-android's PdfiumCore (com.github.barteksc:pdfium-android loads a native
// Android library the JVM can't). Page counts and page images come from Apache PDFBox.
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.image.BufferedImage;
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

    /** Every page of the PDF in the stream as a bitmap at the given resolution. */
    public static Bitmap[] renderAll(InputStream in, float dpi) throws IOException {
        System.setProperty("java.awt.headless", "true");
        try (PDDocument doc = PDDocument.load(in)) {
            PDFRenderer renderer = new PDFRenderer(doc);
            Bitmap[] out = new Bitmap[doc.getNumberOfPages()];
            for (int i = 0; i < out.length; i++) {
                BufferedImage img = renderer.renderImageWithDPI(i, dpi);
                int w = img.getWidth(), h = img.getHeight();
                int[] px = img.getRGB(0, 0, w, h, null, 0, w);
                out[i] = Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
            }
            return out;
        }
    }
}
