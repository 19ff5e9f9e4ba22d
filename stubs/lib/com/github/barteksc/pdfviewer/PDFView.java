// Stand-in for android-pdf-viewer's PDFView (com.github.barteksc:android-pdf-viewer, not served;
// its pdfium core loads a native Android library). It hands the PDF to Apache PDFBox (pure Java)
// for the page count and page images, and shows the pages one under the other in a scroll view.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.scroll.ScrollHandle;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PDFView extends RelativeLayout {
    private final LinearLayout pages;
    private int pageCount;
    private int currentPage;
    private boolean recycled = true;
    private OnPageChangeListener pageChangeListener;

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
        ScrollView scroll = new ScrollView(context);
        pages = new LinearLayout(context);
        pages.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(pages);
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public Configurator fromFile(File file) {
        return new Configurator(() -> new FileInputStream(file));
    }

    public Configurator fromUri(Uri uri) {
        return new Configurator(() -> "file".equals(uri.getScheme()) ? new FileInputStream(uri.getPath())
                : getContext().getContentResolver().openInputStream(uri));
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void jumpTo(int page) {
        if (page < 0 || page >= pageCount) return;
        currentPage = page;
        View child = pages.getChildAt(page);
        if (child != null) ((ScrollView) pages.getParent()).scrollTo(0, child.getTop());
        // In this stub the listener hears only jumpTo calls and not the user's scrolling, unlike
        // the library, which reports pages as they scroll past.
        if (pageChangeListener != null) pageChangeListener.onPageChanged(page, pageCount);
    }

    public boolean isRecycled() {
        return recycled;
    }

    public void recycle() {
        pages.removeAllViews();
        recycled = true;
    }

    /** Every page of the PDF in the stream as a bitmap at the given resolution. */
    private static Bitmap[] renderAll(InputStream in, float dpi) throws IOException {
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

    interface Source {
        InputStream open() throws Exception;
    }

    public class Configurator {
        private final Source source;
        private int defaultPage;
        private int spacing;
        private OnLoadCompleteListener onLoad;
        private OnErrorListener onError;
        private OnPageChangeListener onPageChange;

        Configurator(Source source) {
            this.source = source;
        }

        public Configurator defaultPage(int page) { defaultPage = page; return this; }
        /**
         * This setter and the other bodiless ones through swipeHorizontal ignore their argument
         * and only return the builder, where the library applies each setting; the password never
         * reaches PDFBox.
         */
        public Configurator enableAnnotationRendering(boolean b) { return this; }
        public Configurator enableAntialiasing(boolean b) { return this; }
        public Configurator enableDoubletap(boolean b) { return this; }
        public Configurator enableSwipe(boolean b) { return this; }
        public Configurator onError(OnErrorListener l) { onError = l; return this; }
        public Configurator onLoad(OnLoadCompleteListener l) { onLoad = l; return this; }
        public Configurator onPageChange(OnPageChangeListener l) { onPageChange = l; return this; }
        public Configurator password(String password) { return this; }
        public Configurator scrollHandle(ScrollHandle handle) { return this; }
        /**
         * This stub uses the value as raw pixels for each page's bottom margin, whereas the
         * library converts it from dp to pixels.
         */
        public Configurator spacing(int dp) { spacing = dp; return this; }
        public Configurator swipeHorizontal(boolean b) { return this; }

        /** Reads the document and shows its pages; the listeners hear the page count or the error. */
        public void load() {
            // This stub renders every page at a fixed 72 dpi on the calling thread before load
            // returns, whereas the library decodes in the background.
            recycle();
            pageChangeListener = onPageChange;
            Bitmap[] images;
            try (InputStream in = source.open()) {
                images = renderAll(in, 72);
            } catch (Throwable t) {
                pageCount = 0;
                if (onError != null) onError.onError(t);
                return;
            }
            recycled = false;
            pageCount = images.length;
            for (Bitmap b : images) {
                ImageView iv = new ImageView(getContext());
                iv.setAdjustViewBounds(true);
                iv.setImageBitmap(b);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                lp.bottomMargin = spacing;
                pages.addView(iv, lp);
            }
            if (onLoad != null) onLoad.loadComplete(pageCount);
            jumpTo(defaultPage);
        }
    }
}
