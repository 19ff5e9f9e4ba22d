package com.zalvobex.jolimark_inkjct.activity.homepage.documentprint;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.homepage.documentprint.presenter.DocumentPrintActivity;
import com.zalvobex.jolimark_inkjct.activity.homepage.documentprint.presenter.PdfPreviewFragment;
import com.zalvobex.jolimark_inkjct.activity.homepage.documentprint.presenter.PrintFileFragment;
import com.zalvobex.jolimark_inkjct.activity.homepage.documentprint.presenter.PrintResultFragment;
import com.zalvobex.jolimark_inkjct.activity.init.PrinterTestBase;
import com.zalvobex.jolimark_inkjct.server.file.FTPService;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;

import app.util.SharedPrefs;

import static com.zalvobex.jolimark_inkjct.activity.file.FilesTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Printing a document from DocumentPrintActivity (the home page's app tile 1) on the stand-in printer and cloud. */
@RunWith(RobolectricTestRunner.class)
public class DocumentPrintTest extends PrinterTestBase {
    static {
        // Binding port 0 lets the system pick a free port; the number is read, the socket closed,
        // and the port published as port.files before any test runs.
        try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
            System.setProperty("port.files", String.valueOf(free.getLocalPort())); // the phone's file server
        } catch (Exception e) {
            // A static initializer cannot throw checked exceptions, so the failure is wrapped and
            // loading the class fails.
            throw new RuntimeException(e);
        }
    }

    File pdf;
    org.robolectric.android.controller.ServiceController<FTPService> files;

    @Before
    public void phone() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // the store in this test's storage folder, which the file server serves from
        com.zalvobex.jolimark_inkjct.server.file.FolderManager.getInstance("").reset();
        // Two blank pages, so the page count read back later is "2".
        pdf = new File(app.getCacheDir(), "two.pdf");
        try (PDDocument doc = new PDDocument()) {
            doc.addPage(new PDPage());
            doc.addPage(new PDPage());
            doc.save(pdf);
        }
        // the phone is on Wi-Fi at 127.0.0.1 and its file server runs, as MainActivity starts it
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // startCommand(0, 1) passes no flags and start id 1; the broadcast then reports Wi-Fi
        // enabled, and the idle lets receivers run.
        files = Robolectric.buildService(FTPService.class).create().startCommand(0, 1);
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        ShadowLooper.idleMainLooper();
    }

    @org.junit.After
    public void stopFiles() {
        // The service is destroyed after each test so the next one starts its own server.
        files.destroy();
    }

    /** A printer chosen earlier (ChooseDevicesActivity): mode 1 prints over the LAN, 2 through the cloud. */
    static void chosenPrinter(int mode) {
        SharedPrefs p = SharedPrefs.getInstance();
        p.putString("sn", "SN0001");
        p.putString("name", "P-STANDIN");
        p.putString("ip", "127.0.0.1");
        p.putInt("connect_mode", mode);
    }

    static Fragment shown(FragmentActivity a) {
        // Idling first lets pending fragment transactions and posted work finish, so the fragment
        // returned is the one now shown.
        ShadowLooper.idleMainLooper();
        return a.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** The print-type page's "print a document", then the system picker returns the file. */
    static PrintFileFragment pick(DocumentPrintActivity act, File file) {
        shown(act).requireView().findViewById(R.id.lin_print_file).performClick();
        // The tap must start a document picker for a result; the file comes back as a file Uri
        // with RESULT_OK, and the file page is expected next.
        Intent picker = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        shadowOf(act).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return (PrintFileFragment) shown(act);
    }

    static String text(Fragment f, int id) {
        return ((TextView) f.requireView().findViewById(id)).getText().toString();
    }

    @Test
    public void pdfPrintedOnLanPrinterWithPasswordWhichFetchesItFromThePhone() throws Exception {
        printer.auth = 1; // each command must carry the password's hash
        // The hash of the same "1234" that is later typed into CodeActivity.
        printer.token = app.util.SystemUtils.hashUtf8ToHex("1234");
        // openFromHomeTile comes from the base class; the intent it returns must name
        // DocumentPrintActivity.
        Intent tile = openFromHomeTile(1);
        assertEquals(DocumentPrintActivity.class.getName(), tile.getComponent().getClassName());
        DocumentPrintActivity act = Robolectric.buildActivity(DocumentPrintActivity.class, tile).setup().get();
        PrintFileFragment file = pick(act, pdf);
        file.requireView().findViewById(R.id.re_choose_print).performClick(); // the printer found by discovery
        Intent choose = shadowOf(act).getNextStartedActivityForResult().intent;
        com.zalvobex.jolimark_inkjct.activity.init.ChooseDevicesActivity chooser =
                Robolectric.buildActivity(com.zalvobex.jolimark_inkjct.activity.init.ChooseDevicesActivity.class, choose).setup().get();
        tapPrinter(chooser, "SN0001");
        Intent ask = shadowOf(chooser).getNextStartedActivity(); // its password
        com.zalvobex.jolimark_inkjct.activity.init.CodeActivity code =
                Robolectric.buildActivity(com.zalvobex.jolimark_inkjct.activity.init.CodeActivity.class, ask).setup().get();
        ((EditText) code.findViewById(R.id.et_pwd)).setText("1234");
        code.findViewById(R.id.bt_ok).performClick();
        // waitFor polls until CodeActivity finishes.
        waitFor(code::isFinishing);
        // Robolectric does not pass results between activities, so the code screen's OK goes to
        // the chooser, and the chooser's result intent goes to the document activity, by hand.
        shadowOf(chooser).receiveResult(ask, Activity.RESULT_OK, null);
        shadowOf(act).receiveResult(choose, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        assertEquals("P-STANDIN", text(file, R.id.tv_print_name));
        // The end page defaults to the PDF's page count.
        assertEquals("2", text(file, R.id.et_end)); // the page count
        file.requireView().findViewById(R.id.bt_print).performClick();
        waitFor(() -> shown(act) instanceof PrintResultFragment);
        // The last command is 1201, and the first fetch from the phone's file server is byte for
        // byte the picked PDF.
        assertEquals(1201, printer.commands.get(printer.commands.size() - 1).getInt("cmd"));
        assertArrayEquals(Files.readAllBytes(pdf.toPath()), printer.fetched.get(0));
        assertEquals("发送成功", text(shown(act), R.id.tv_title));
    }

    @Test
    public void pdfPrintedThroughTheCloud() throws Exception {
        chosenPrinter(2);
        DocumentPrintActivity act = Robolectric.buildActivity(DocumentPrintActivity.class).setup().get();
        pick(act, pdf).requireView().findViewById(R.id.bt_print).performClick();
        waitFor(() -> shown(act) instanceof PrintResultFragment);
        assertEquals("SN0001", cloud.printJobs.get(0).params.get("PrinterCode"));
        // PageTo 2 covers the whole two-page file.
        assertEquals("2", cloud.printJobs.get(0).params.get("PageTo"));
    }

    @Test
    public void wordFileIsConvertedByTheCloudAndItsPdfReprinted() throws Exception {
        chosenPrinter(2);
        File doc = new File(RuntimeEnvironment.getApplication().getCacheDir(), "letter.docx");
        // Only the name marks it as a Word file; its bytes are plain text.
        Files.write(doc.toPath(), "not a pdf".getBytes());
        DocumentPrintActivity act = Robolectric.buildActivity(DocumentPrintActivity.class).setup().get();
        PrintFileFragment file = pick(act, doc);
        waitFor(() -> "1".equals(text(file, R.id.et_end))); // uploaded, converted, PDF downloaded back
        // The upload is keyed by the part name "Files/letter.docx".
        assertTrue(cloud.last("/imc/user/uploadFiles").files.containsKey("Files/letter.docx"));
        file.requireView().findViewById(R.id.bt_print).performClick();
        waitFor(() -> !cloud.printJobs.isEmpty());
        assertEquals("/imc/user/DocPrint", cloud.printJobs.get(0).path); // the server's converted copy is printed
        // FilePath ends with the same base name, now with .pdf.
        assertTrue(cloud.printJobs.get(0).params.get("FilePath").endsWith("/letter.pdf"));
    }

    @Test
    public void pdfPagedInPreviewThenPrintedWithTheCopiesShown() throws Exception {
        chosenPrinter(1);
        DocumentPrintActivity act = Robolectric.buildActivity(DocumentPrintActivity.class).setup().get();
        PrintFileFragment file = pick(act, pdf);
        // Two taps raise the copies from 1 to 3, and the preview round trip must keep that count.
        file.requireView().findViewById(R.id.bt_jia).performClick();
        file.requireView().findViewById(R.id.bt_jia).performClick();
        file.requireView().findViewById(R.id.bt_preview).performClick();
        Fragment preview = shown(act);
        assertTrue(preview instanceof PdfPreviewFragment);
        // The page indicator reads current/total; iv_right moves it from 1/2 to 2/2.
        assertEquals("1/2", text(preview, R.id.tv_page));
        preview.requireView().findViewById(R.id.iv_right).performClick();
        assertEquals("2/2", text(preview, R.id.tv_page));
        preview.requireView().findViewById(R.id.ib_back).performClick();
        assertEquals("3", text(shown(act), R.id.tv_copies));
        file.requireView().findViewById(R.id.bt_print).performClick();
        waitFor(() -> shown(act) instanceof PrintResultFragment);
        // The copy count reaches the printer in the last command's data object.
        assertEquals(3, printer.commands.get(printer.commands.size() - 1).getJSONObject("data").getInt("copies"));
    }

    @Test
    public void pageRangeIsChecked() throws Exception {
        chosenPrinter(1);
        DocumentPrintActivity act = Robolectric.buildActivity(DocumentPrintActivity.class).setup().get();
        PrintFileFragment file = pick(act, pdf);
        EditText start = file.requireView().findViewById(R.id.et_start), end = file.requireView().findViewById(R.id.et_end);
        // End page 3 exceeds the two pages; next, start 2 is set above end 1. Each case waits for
        // its own toast.
        end.setText("3");
        file.requireView().findViewById(R.id.bt_print).performClick();
        waitFor(() -> "结束页超过文档总页数".equals(ShadowToast.getTextOfLatestToast()));
        start.setText("2");
        end.setText("1");
        file.requireView().findViewById(R.id.bt_print).performClick();
        waitFor(() -> "开始页大于结束页数".equals(ShadowToast.getTextOfLatestToast()));
        // Neither invalid range led the printer to fetch the file.
        assertTrue(printer.fetched.isEmpty());
    }

    @Test
    public void photoOpenedByAnotherAppIsPlacedOnAPageAndPrinted() throws Exception {
        chosenPrinter(1);
        DocumentPrintActivity act = photoPlacedOnAPage().get();
        Fragment settings = shown(act);
        assertEquals("photo.png", text(settings, R.id.tv_file_name));
        settings.requireView().findViewById(R.id.bt_print).performClick();
        waitFor(() -> shown(act) instanceof PrintResultFragment);
        // For a photo the last command names an /img?fileName= address instead of the PDF.
        assertTrue(printer.commands.get(printer.commands.size() - 1).toString().contains("/img?fileName="));
        assertEquals((byte) 0xFF, printer.fetched.get(0)[0]); // the composed page image (JPEG)
    }

    @Test
    public void photoSettingsRecreatedThenPrintAndPreviewTappedDoNotCrash() throws Exception {
        chosenPrinter(1);
        org.robolectric.android.controller.ActivityController<DocumentPrintActivity> c = photoPlacedOnAPage();
        // shown idles the looper so the settings page is in place before recreation.
        shown(c.get());
        c.recreate(); // e.g. a rotation
        Fragment settings = shown(c.get());
        settings.requireView().findViewById(R.id.bt_print).performClick();
        settings.requireView().findViewById(R.id.bt_preview).performClick();
        ShadowLooper.idleMainLooper();
        // After recreation neither tap may crash, and nothing reaches the printer.
        assertTrue(printer.fetched.isEmpty());
    }

    /** A photo opened by another app, its place on the page confirmed: the print settings show next. */
    private org.robolectric.android.controller.ActivityController<DocumentPrintActivity> photoPlacedOnAPage() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            // A blank 300x200 PNG written into the cache folder.
            android.graphics.Bitmap.createBitmap(300, 200, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // ACTION_VIEW with a file Uri aimed straight at DocumentPrintActivity, as another app
        // opening a photo would send it.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(photo), RuntimeEnvironment.getApplication(), DocumentPrintActivity.class);
        org.robolectric.android.controller.ActivityController<DocumentPrintActivity> c = Robolectric.buildActivity(DocumentPrintActivity.class, view).setup();
        shown(c.get()).requireView().findViewById(R.id.bt_ok).performClick(); // the photo's place on the page
        return c;
    }

    @Test
    public void webPageAddressIsCheckedPrefixedAndPreviewed() throws Exception {
        chosenPrinter(1);
        DocumentPrintActivity act = Robolectric.buildActivity(DocumentPrintActivity.class).setup().get();
        shown(act).requireView().findViewById(R.id.lin_print_web).performClick();
        Fragment web = shown(act);
        EditText url = web.requireView().findViewById(R.id.et_url);
        // Fails the URL check and shows a toast.
        url.setText("not a url");
        web.requireView().findViewById(R.id.bt_preview).performClick();
        assertEquals("请输入正确的URL", ShadowToast.getTextOfLatestToast());
        url.setText("127.0.0.1:1/page.html");
        web.requireView().findViewById(R.id.bt_preview).performClick();
        Fragment preview = shown(act);
        android.webkit.WebView page = preview.requireView().findViewById(R.id.myWeb);
        assertEquals("http://127.0.0.1:1/page.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void localStorageListsFoldersFirstAndOpensAPickedDocument() throws Exception {
        chosenPrinter(1);
        File root = android.os.Environment.getExternalStorageDirectory();
        // Creates zdocs holding one file, and copies the PDF to the storage root as a.pdf,
        // replacing any earlier copy.
        new File(root, "zdocs").mkdirs();
        Files.write(new File(root, "zdocs/b.doc").toPath(), new byte[1]); // a folder is listed when it holds something
        Files.copy(pdf.toPath(), new File(root, "a.pdf").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        DocumentPrintActivity act = Robolectric.buildActivity(DocumentPrintActivity.class).setup().get();
        // ChooseFileFragment is put in place directly with commitNow instead of being reached by
        // tapping.
        act.getSupportFragmentManager().beginTransaction().replace(R.id.content,
                com.zalvobex.jolimark_inkjct.activity.homepage.documentprint.presenter.ChooseFileFragment.newInstance()).commitNow();
        android.widget.ListView list = shown(act).requireView().findViewById(R.id.lv_files);
        // At least the folder and a.pdf must be listed before the first entry is checked to be a
        // folder.
        waitFor(() -> list.getAdapter().getCount() >= 2);
        assertTrue(((File) list.getAdapter().getItem(0)).isDirectory());
        int doc = 0;
        while (!"a.pdf".equals(((File) list.getAdapter().getItem(doc)).getName())) doc++;
        // A null view is enough for performItemClick; the picked file then shows on the next page.
        list.performItemClick(null, doc, doc);
        assertEquals("a.pdf", text(shown(act), R.id.tv_file_name));
    }

    @Test
    public void withoutLoginTheFileAsksForItAndACancelCloses() throws Exception {
        // An empty stored token stands for a logged-out user.
        SharedPrefs.getInstance().putString("AccessToken", "");
        DocumentPrintActivity act = Robolectric.buildActivity(DocumentPrintActivity.class).setup().get();
        pick(act, pdf);
        Intent login = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(com.zalvobex.jolimark_inkjct.activity.login.LoginActivity.class.getName(), login.getComponent().getClassName());
        // Cancelling the login request finishes the activity.
        shadowOf(act).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertTrue(act.isFinishing());
    }
}
