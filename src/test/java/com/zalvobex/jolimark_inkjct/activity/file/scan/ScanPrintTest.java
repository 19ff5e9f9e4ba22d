/*
 * Prints scanned images through printers picked in ChooseDevicesActivity. choosePrinter opens the
 * chooser from a print screen, taps a printer and forwards the chooser's result. For SN0003 it
 * first swaps the base class's printer for a cloud printer, so SN0001 stays on the base printer.
 * The tests cover a single cropped scan printed through the cloud with two copies, two document
 * images printed together, and a scan printed on the base printer. In that last case the printer
 * fetches the file from the phone's file service on a free local port, and the fetched bytes must
 * match the file.
 */
package com.zalvobex.jolimark_inkjct.activity.file.scan;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.file.FilesTestSupport;
import com.zalvobex.jolimark_inkjct.activity.file.MyDocumentActivity;
import com.zalvobex.jolimark_inkjct.activity.init.ChooseDevicesActivity;
import com.zalvobex.jolimark_inkjct.activity.init.PrinterTestBase;
import com.zalvobex.jolimark_inkjct.server.file.FolderType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.zalvobex.jolimark_inkjct.activity.file.FilesTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Printing scanned images on a printer chosen on the print screen (through the cloud). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(shadows = stubs.CameraStandIn.class)
public class ScanPrintTest extends PrinterTestBase {

    /**
     * Defaults to the cloud printer SN0003.
     */
    private void choosePrinter(Activity screen, int id) throws Exception {
        choosePrinter(screen, id, "SN0003");
    }

    /**
     * Clicks the screen's printer row, checks that it leads to ChooseDevicesActivity, taps the
     * given code and forwards the chooser's result to the screen. Waiting for the chooser to
     * finish ensures that its result intent is set before it is read.
     */
    private void choosePrinter(Activity screen, int id, String sn) throws Exception {
        screen.findViewById(id).performClick();
        Intent choose = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChooseDevicesActivity.class.getName(), choose.getComponent().getClassName());
        // Only SN0003 swaps to a cloud printer; any other code is served by the base class's
        // running printer.
        if (sn.equals("SN0003")) {
            printer.stop();
            cloudPrinter(sn, 0, 0);
        }
        ChooseDevicesActivity chooser = Robolectric.buildActivity(ChooseDevicesActivity.class, choose).setup().get();
        tapPrinter(chooser, sn);
        waitFor(chooser::isFinishing);
        shadowOf(screen).receiveResult(choose, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
    }

    @Test
    public void croppedScanIsPrintedFromItsPrintScreen() throws Exception {
        File root = FilesTestSupport.freshStore();
        File shot = FilesTestSupport.jpeg(new File(root, "文件2026121701"), "a.jpg", 120, 160, true);
        stubs.CameraStandIn.install(new byte[0]);
        // Cleared before CameraActivity is built, as ScanTest does in its setUp.
        com.zalvobex.jolimark_inkjct.view.camera.CameraManager.clearInstance();
        ActivityController<CameraActivity> camera = Robolectric.buildActivity(CameraActivity.class).setup();
        // newIntent hands the running camera screen the file it should print; "data" 2 is the
        // value CameraResultActivity sends back to the camera in ScanTest, and here it makes the
        // camera open CutPrintImgActivity.
        camera.newIntent(new Intent().putExtra("file_path", shot.getPath()).putExtra("file_type", FolderType.FILE.ordinal()).putExtra("data", 2));
        Intent open = shadowOf(camera.get()).getNextStartedActivity();
        assertEquals(CutPrintImgActivity.class.getName(), open.getComponent().getClassName());

        CutPrintImgActivity print = Robolectric.buildActivity(CutPrintImgActivity.class, open).setup().get();
        print.findViewById(R.id.bt_print).performClick();
        // With no printer chosen yet, print only shows a toast.
        assertEquals("请选择打印机", ShadowToast.getTextOfLatestToast());
        choosePrinter(print, R.id.re_choose_print);
        // The chosen printer is labelled "P-" followed by its code.
        assertEquals("P-SN0003", ((TextView) print.findViewById(R.id.tv_print_name)).getText().toString());
        // One tap raises the copy count, so the request below carries PrintCopies "2".
        print.findViewById(R.id.bt_jia).performClick();
        print.findViewById(R.id.bt_print).performClick();
        waitFor(print::isFinishing);
        assertEquals("2", cloud.last("/imc/user/print").params.get("PrintCopies"));
        assertEquals("远程图片打印任务添加成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chosenDocumentImagesArePrintedTogether() throws Exception {
        File root = FilesTestSupport.freshStore();
        File doc = new File(root, "文件2026121701");
        FilesTestSupport.jpeg(doc, "a.jpg", 120, 160, true);
        FilesTestSupport.jpeg(doc, "b.jpg", 120, 160, false);
        MyDocumentActivity document = Robolectric.buildActivity(MyDocumentActivity.class,
                new Intent().putExtra("file_path", doc.getPath())).setup().get();
        RecyclerView images = document.findViewById(R.id.recyclerView);
        waitFor(() -> images.getAdapter().getItemCount() == 2);
        // Edit mode makes taps select images; the list is laid out first so that its children
        // exist.
        document.findViewById(R.id.tv_edit).performClick();
        images.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        images.layout(0, 0, 1080, 1920);
        images.getChildAt(0).performClick();
        images.getChildAt(1).performClick();
        document.findViewById(R.id.tv_print).performClick();
        Intent open = shadowOf(document).getNextStartedActivity();
        assertEquals(MultiplePrintActivity.class.getName(), open.getComponent().getClassName());

        MultiplePrintActivity print = Robolectric.buildActivity(MultiplePrintActivity.class, open).setup().get();
        choosePrinter(print, R.id.re_choose_print);
        print.findViewById(R.id.bt_print).performClick();
        waitFor(print::isFinishing);
        // Two selected images are sent as one job with PrintCategory "1" and PageTo "2".
        assertEquals("1", cloud.last("/imc/user/print").params.get("PrintCategory"));
        assertEquals("2", cloud.last("/imc/user/print").params.get("PageTo"));
    }

    @Test
    public void scanIsPrintedOnLanPrinterFromThePhonesFileServer() throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        File root = FilesTestSupport.freshStore();
        // The ampersand and spaces must survive being put into that URL, because the fetched bytes
        // are compared with this file.
        File shot = FilesTestSupport.jpeg(new File(root, "文件2026121701"), "A&B scan page 1.jpg", 120, 160, true); // fetched by a URL that names it
        // Binding port 0 yields a free port; the socket closes when the try ends, so the service
        // can bind that port through the port.files property.
        try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
            System.setProperty("port.files", String.valueOf(free.getLocalPort()));
        }
        android.net.wifi.WifiInfo wifi = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(java.net.InetAddress.getByName("127.0.0.1"));
        shadowOf((android.net.wifi.WifiManager) app.getSystemService(android.content.Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        org.robolectric.android.controller.ServiceController<com.zalvobex.jolimark_inkjct.server.file.FTPService> files =
                Robolectric.buildService(com.zalvobex.jolimark_inkjct.server.file.FTPService.class).create().startCommand(0, 1);
        // The Wi-Fi-enabled broadcast is delivered when the main looper is idled on the next line.
        app.sendBroadcast(new Intent(android.net.wifi.WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(android.net.wifi.WifiManager.EXTRA_WIFI_STATE, android.net.wifi.WifiManager.WIFI_STATE_ENABLED));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();

        CutPrintImgActivity print = Robolectric.buildActivity(CutPrintImgActivity.class, new Intent().putExtra("file_path", shot.getPath())).setup().get();
        // SN0001 skips the cloud swap in choosePrinter, so the job goes to the base class's
        // printer.
        choosePrinter(print, R.id.re_choose_print, "SN0001");
        print.findViewById(R.id.bt_print).performClick();
        waitFor(print::isFinishing);
        // The file service is stopped once the print screen has finished, and the printer has
        // fetched the file by then.
        files.destroy();
        // The last command the printer received has cmd 1201.
        assertEquals(1201, printer.commands.get(printer.commands.size() - 1).getInt("cmd"));
        org.junit.Assert.assertArrayEquals(java.nio.file.Files.readAllBytes(shot.toPath()), printer.fetched.get(0));
        assertEquals("打印任务添加成功", ShadowToast.getTextOfLatestToast());
    }
}
