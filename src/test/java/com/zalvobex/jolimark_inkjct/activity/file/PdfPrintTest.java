package com.zalvobex.jolimark_inkjct.activity.file;

import android.app.Activity;
import android.content.Intent;

import com.github.barteksc.pdfviewer.PDFView;
import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.init.ChooseDevicesActivity;
import com.zalvobex.jolimark_inkjct.activity.init.PrinterTestBase;
import com.zalvobex.jolimark_inkjct.server.file.FolderManager;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.zalvobex.jolimark_inkjct.activity.file.FilesTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A PDF of the store opened in the viewer and printed on a printer chosen there (through the cloud). */
@RunWith(RobolectricTestRunner.class)
public class PdfPrintTest extends PrinterTestBase {

    @Test
    public void pdfIsShownThenPrintedOnChosenPrinterAndKept() throws Exception {
        // This class has no setUp, so the store is made inside the test.
        File root = FilesTestSupport.freshStore();
        File pdf = new File(root, "合同.pdf");
        // try-with-resources closes the PDFBox document after saving; each new PDPage adds one
        // blank page.
        try (PDDocument doc = new PDDocument()) {
            doc.addPage(new PDPage());
            doc.addPage(new PDPage());
            doc.addPage(new PDPage());
            doc.save(pdf);
        }
        Intent open = new Intent().putExtra("file_path", pdf.getPath());
        ActivityController<PdfActivity> pc = Robolectric.buildActivity(PdfActivity.class, open).setup();
        PdfActivity viewer = pc.get();
        assertEquals(3, ((PDFView) viewer.findViewById(R.id.pdfView)).getPageCount());

        viewer.findViewById(R.id.bt_print).performClick();
        Intent choose = shadowOf(viewer).getNextStartedActivity();
        assertEquals(ChooseDevicesActivity.class.getName(), choose.getComponent().getClassName());
        // Done before the chooser is set up, so the printer list it shows contains the cloud
        // printer SN0003 that tapPrinter looks for.
        printer.stop();
        cloudPrinter("SN0003", 0, 0);
        ChooseDevicesActivity chooser = Robolectric.buildActivity(ChooseDevicesActivity.class, choose).setup().get();
        tapPrinter(chooser, "SN0003");
        // The chooser's result intent is handed to the viewer by hand, because activities built
        // separately in Robolectric exchange no results.
        shadowOf(viewer).receiveResult(choose, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());

        // The request reaching the cloud and the viewer finishing both happen after the result is
        // handled, so the test waits for both.
        waitFor(() -> cloud.last("/imc/user/print") != null && viewer.isFinishing());
        assertEquals("SN0003", cloud.last("/imc/user/print").params.get("PrinterCode"));
        // PageTo is the last page, which for this three-page file is "3".
        assertEquals("3", cloud.last("/imc/user/print").params.get("PageTo"));
        assertEquals("打印任务添加成功", ShadowToast.getTextOfLatestToast());
        pc.pause().stop().destroy();
        // The viewer deletes only PDFs it generated itself; a PDF taken from the store must still
        // exist.
        assertTrue("a PDF of the store stays after viewing", pdf.exists());
    }
}
