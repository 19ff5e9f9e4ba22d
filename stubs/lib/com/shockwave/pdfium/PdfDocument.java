// Stand-in for pdfium-android's PdfDocument (com.github.barteksc:pdfium-android loads a native
// Android library the JVM can't): a PDF opened by Apache PDFBox.
package com.shockwave.pdfium;

public class PdfDocument {
    final org.apache.pdfbox.pdmodel.PDDocument doc;

    PdfDocument(org.apache.pdfbox.pdmodel.PDDocument doc) {
        this.doc = doc;
    }
}
