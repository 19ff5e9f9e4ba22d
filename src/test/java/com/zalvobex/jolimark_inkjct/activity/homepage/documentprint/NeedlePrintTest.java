/*
 * Drives the needle-print flow under Robolectric, from picking a file to following the print
 * status. The first test writes a one-page PDF to the cache directory and opens the activity from
 * home tile 2. It answers the file picker with that PDF's Uri, gets a printer from a real
 * ChooseNeedlePrintActivity whose result intent is handed back, and changes copies and paper size.
 * After printing it checks the request sent to the cloud and follows the result page's status text
 * by advancing the main looper. The second test opens a two-page PDF through a VIEW intent and
 * pages through the preview, and tap() lays out a list so a row can be touched.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.documentprint;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.homepage.documentprint.other.ChooseNeedlePrintActivity;
import com.zalvobex.jolimark_inkjct.activity.homepage.documentprint.other.NeedlePrintActivity;
import com.zalvobex.jolimark_inkjct.activity.homepage.documentprint.other.NeedlePrintFileFragment;
import com.zalvobex.jolimark_inkjct.activity.homepage.documentprint.other.PrintResultFragment;
import com.zalvobex.jolimark_inkjct.activity.init.MainActivity;
import com.zalvobex.jolimark_inkjct.activity.init.PrinterTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import app.util.SharedPrefs;

import static com.zalvobex.jolimark_inkjct.activity.file.FilesTestSupport.waitFor;
import static com.zalvobex.jolimark_inkjct.activity.homepage.documentprint.DocumentPrintTest.shown;
import static com.zalvobex.jolimark_inkjct.activity.homepage.documentprint.DocumentPrintTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Needle printing through the cloud print service (NeedlePrintActivity, the home page's app tile 2). */
@RunWith(RobolectricTestRunner.class)
public class NeedlePrintTest extends PrinterTestBase {

    @Test
    public void fileSentToChosenNeedlePrinterAndItsStatusFollowed() throws Exception {
        // The printer code here must be the one tapped in the chooser and the one checked in the
        // print request and in the saved preference.
        cloudPrinter("ZS0001", 1, 1);
        // One empty page is enough; the file's exact bytes are compared with the uploaded part at
        // the end.
        File doc = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bill.pdf");
        try (org.apache.pdfbox.pdmodel.PDDocument pdf = new org.apache.pdfbox.pdmodel.PDDocument()) {
            pdf.addPage(new org.apache.pdfbox.pdmodel.PDPage());
            pdf.save(doc);
        }
        // The activity is built from the very intent the tile starts, so anything the tile puts in
        // it reaches the activity.
        Intent tile = openFromHomeTile(2);
        assertEquals(NeedlePrintActivity.class.getName(), tile.getComponent().getClassName());
        NeedlePrintActivity act = Robolectric.buildActivity(NeedlePrintActivity.class, tile).setup().get();
        // The click starts a picker for a result; receiveResult answers it with the PDF's file Uri
        // as a user's pick would, after which the file fragment is expected on screen.
        shown(act).requireView().findViewById(R.id.lin_print_file).performClick();
        Intent picker = shadowOf(act).getNextStartedActivityForResult().intent;
        shadowOf(act).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));
        NeedlePrintFileFragment file = (NeedlePrintFileFragment) shown(act);

        // With no printer chosen yet, the print button only raises a toast asking for a printer.
        file.requireView().findViewById(R.id.bt_print).performClick();
        assertEquals("请先选择打印机", ShadowToast.getTextOfLatestToast());
        file.requireView().findViewById(R.id.re_choose_print).performClick();
        Intent choose = shadowOf(act).getNextStartedActivityForResult().intent;
        // The chooser is built from the intent the fragment started, and its result intent, set by
        // the tap, is passed back to the print activity with RESULT_OK.
        ChooseNeedlePrintActivity chooser = Robolectric.buildActivity(ChooseNeedlePrintActivity.class, choose).setup().get();
        tapPrinter(chooser, "ZS0001");
        shadowOf(act).receiveResult(choose, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        assertEquals("ZS0001", text(file, R.id.tv_print_name));
        // One press raises the copy count to 2, the value checked after the preview and in the
        // request; row 1 of the size list is A5, whose 148 mm width appears as paper_width.
        file.requireView().findViewById(R.id.bt_jia).performClick();
        tap(((RecyclerView) file.requireView().findViewById(R.id.rv_size)), 1); // A5
        // Going to the preview and back checks that copies and printer survive the round trip.
        file.requireView().findViewById(R.id.bt_preview).performClick();
        shown(act).requireView().findViewById(R.id.ib_back).performClick();
        assertEquals("2", text(shown(act), R.id.tv_copies)); // as before the preview
        assertEquals("ZS0001", text(file, R.id.tv_print_name));

        // The click does not finish the print at once; waitFor keeps checking until the result
        // fragment is shown.
        file.requireView().findViewById(R.id.bt_print).performClick();
        waitFor(() -> shown(act) instanceof PrintResultFragment);
        // cloud.last gives the latest request for that path; the file part is keyed by
        // "bill_content/" plus the file name.
        assertEquals("ZS0001", cloud.last("/mcp/v2/sys/PrintFileToImage").params.get("device_ids"));
        assertEquals("2", cloud.last("/mcp/v2/sys/PrintFileToImage").params.get("copies"));
        assertEquals("148", cloud.last("/mcp/v2/sys/PrintFileToImage").params.get("paper_width"));
        assertArrayEquals(Files.readAllBytes(doc.toPath()), cloud.last("/mcp/v2/sys/PrintFileToImage").files.get("bill_content/bill.pdf"));
        assertEquals("ZS0001", SharedPrefs.getInstance().getString("zs_code")); // remembered for the next print
        TextView hint = shown(act).requireView().findViewById(R.id.tv_hint);
        // Moving the main looper clock forward runs the delayed status check without real waiting;
        // the hint must then read the finished text.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5)); // the status is polled every 5 s
        waitFor(() -> "打印完成".equals(hint.getText().toString()));
        // Leaving the result page starts MainActivity.
        shown(act).requireView().findViewById(R.id.bt_back).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }

    /** A finger's tap (down and up) on the middle of a row of the list. */
    static void tap(RecyclerView list, int position) {
        // measure(0, 0) passes UNSPECIFIED specs, and the fixed layout gives the list room;
        // without a layout findViewHolderForAdapterPosition returns null and the next line fails.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        android.view.View row = list.findViewHolderForAdapterPosition(position).itemView;
        float x = row.getWidth() / 2f, y = row.getHeight() / 2f;
        // Down at time 0 and up at 10 ms at the row's centre reads as a short tap rather than a
        // long press.
        row.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        row.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, x, y, 0));
        // The click is handled through posted work, so the main looper is idled before the caller
        // reads the result.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    @Test
    public void pdfPagedInTheNeedlePreview() throws Exception {
        // Two pages let the preview show "1/2" and then "2/2" after one step right.
        File pdf = new File(RuntimeEnvironment.getApplication().getCacheDir(), "two.pdf");
        try (org.apache.pdfbox.pdmodel.PDDocument doc = new org.apache.pdfbox.pdmodel.PDDocument()) {
            doc.addPage(new org.apache.pdfbox.pdmodel.PDPage());
            doc.addPage(new org.apache.pdfbox.pdmodel.PDPage());
            doc.save(pdf);
        }
        // A VIEW intent carrying the file Uri opens the activity on the file page directly,
        // without the picker.
        NeedlePrintActivity act = Robolectric.buildActivity(NeedlePrintActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(pdf), RuntimeEnvironment.getApplication(), NeedlePrintActivity.class)).setup().get();
        shown(act).requireView().findViewById(R.id.bt_preview).performClick();
        androidx.fragment.app.Fragment preview = shown(act);
        assertTrue(preview instanceof com.zalvobex.jolimark_inkjct.activity.homepage.documentprint.other.PdfPreviewFragment);
        assertEquals("1/2", text(preview, R.id.tv_page));
        // iv_right moves the preview forward by one page.
        preview.requireView().findViewById(R.id.iv_right).performClick();
        assertEquals("2/2", text(preview, R.id.tv_page));
    }
}
