/*
 * Drives one scanned document through the real screens in Robolectric. The files tab opens
 * MyDocumentActivity, where tapping an image opens ImagePreviewActivity. There, rotate rewrites
 * the image file and share-as-PDF starts a chooser. Back on the document, edit mode selects both
 * images and converts them into a PDF, which PdfActivity shows. Destroying that viewer deletes the
 * generated PDF but leaves the source images. Each step builds the next activity by hand from the
 * intent the previous one recorded, so the order of steps matters.
 */
package com.zalvobex.jolimark_inkjct.activity.file;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.barteksc.pdfviewer.PDFView;
import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.init.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static com.zalvobex.jolimark_inkjct.activity.file.FilesTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A scanned document: its images, the image preview (rotate, share as PDF) and a PDF made of it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyDocumentTest {
    /**
     * Store directory returned by freshStore before each test; every document is created as a
     * subfolder of it.
     */
    private File root;

    @Before
    public void setUp() {
        root = freshStore();
    }

    @org.junit.After
    public void tearDown() {
        // Paired with freshStore in setUp, and run after every test whatever its outcome.
        forgetSharedRoots();
    }

    /**
     * A RecyclerView creates no child views until it is measured and laid out, so without this
     * call getChildAt returns null. The fixed 1080x1920 exact specs give every list the same
     * screen-sized box.
     */
    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    @Test
    public void documentPreviewRotateAndPdf() throws Exception {
        // The document is a folder, and its image files are its pages.
        File doc = new File(root, "文件2026121701");
        // Kept so the last assertion can check that the source image survives the PDF viewer's
        // cleanup.
        File first = jpeg(doc, "a.jpg", 60, 80, true);
        jpeg(doc, "b.jpg", 60, 80, false);
        MainActivity main = openFilesTab();
        RecyclerView files = main.findViewById(R.id.rv_file);
        // Two images but one list entry: the whole folder is listed as a single document.
        waitFor(() -> files.getAdapter() != null && files.getAdapter().getItemCount() == 1);
        layout(files);
        files.getChildAt(0).performClick();
        // Robolectric does not launch the activity on a click; it only records the intent, which
        // the test then uses to build the screen itself.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(MyDocumentActivity.class.getName(), open.getComponent().getClassName());

        ActivityController<MyDocumentActivity> dc = Robolectric.buildActivity(MyDocumentActivity.class, open).setup();
        MyDocumentActivity document = dc.get();
        RecyclerView images = document.findViewById(R.id.recyclerView);
        // The images are loaded off the main thread, so the adapter fills later than setup
        // returns.
        waitFor(() -> images.getAdapter().getItemCount() == 2);
        layout(images);
        images.getChildAt(0).performClick();
        Intent preview = shadowOf(document).getNextStartedActivity();
        ImagePreviewActivity image = Robolectric.buildActivity(ImagePreviewActivity.class, preview).setup().get();
        String shown = preview.getStringExtra("file_path");
        // The image was written 80 pixels high, so a decoded height of 45 shows that the rotated
        // file has replaced it.
        image.findViewById(R.id.tv_rotate).performClick();
        // The file is rewritten in the background: it may not decode while that runs.
        waitFor(() -> { android.graphics.Bitmap b = BitmapFactory.decodeFile(shown); return b != null && b.getHeight() == 45; });
        image.findViewById(R.id.tv_share).performClick();
        // The share options appear in a dialog, and the PDF choice is picked from the latest one
        // shown.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_share_pdf).performClick();
        Intent[] share = new Intent[1];
        // The one-element array lets the lambda store the intent it polls for, because a lambda
        // can only capture effectively final locals.
        waitFor(() -> (share[0] = shadowOf(image).getNextStartedActivity()) != null);
        // The started intent wraps the real share intent in EXTRA_INTENT, as a chooser intent
        // does, so the MIME type is read from the inner one.
        Intent sent = share[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", sent.getType());
        image.onBackPressed();
        // Leaving the preview sets a result whose "data" extra is 0; -1 would mean the extra was
        // missing.
        assertEquals(0, shadowOf(image).getResultIntent().getIntExtra("data", -1));

        document.findViewById(R.id.tv_edit).performClick();
        // Edit mode rebinds the list items, so the list is laid out again before its children are
        // tapped.
        layout(images);
        // In edit mode a tap selects an image instead of opening it; both pages are selected here.
        images.getChildAt(0).performClick();
        images.getChildAt(1).performClick();
        document.findViewById(R.id.tv_change_pdf).performClick();
        Intent[] pdf = new Intent[1];
        waitFor(() -> (pdf[0] = shadowOf(document).getNextStartedActivity()) != null);
        assertEquals(PdfActivity.class.getName(), pdf[0].getComponent().getClassName());
        ActivityController<PdfActivity> pc = Robolectric.buildActivity(PdfActivity.class, pdf[0]).setup();
        // Two pages, one for each selected image.
        assertEquals(2, ((PDFView) pc.get().findViewById(R.id.pdfView)).getPageCount());
        File made = new File(pdf[0].getStringExtra("file_path"));
        assertTrue(made.exists());
        // Each image keeps the page's side margins, the 3:4 portrait one included.
        try (org.apache.pdfbox.pdmodel.PDDocument pages = org.apache.pdfbox.pdmodel.PDDocument.load(made)) {
            for (int i = 0; i < pages.getNumberOfPages(); i++) {
                // At 72 DPI one rendered pixel is one PDF point, so x = 3 samples a spot 3 points
                // in from the left edge, halfway down each page.
                java.awt.image.BufferedImage page = new org.apache.pdfbox.rendering.PDFRenderer(pages).renderImageWithDPI(i, 72);
                assertEquals(android.graphics.Color.WHITE, page.getRGB(3, page.getHeight() / 2));
            }
        }
        // Driving the viewer through pause, stop and destroy triggers its cleanup, which removes
        // the generated PDF while the scanned image stays.
        pc.pause().stop().destroy();
        assertFalse(made.exists());
        assertTrue(first.exists());
    }
}
