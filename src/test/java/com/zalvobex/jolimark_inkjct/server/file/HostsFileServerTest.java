package com.zalvobex.jolimark_inkjct.server.file;

import static com.zalvobex.jolimark_inkjct.activity.file.FilesTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.zalvobex.jolimark_inkjct.activity.init.MainActivity;
import com.zalvobex.jolimark_inkjct.activity.init.setup.FileImportModel;
import com.zalvobex.jolimark_inkjct.base.mvp.BasePresenter;
import com.zalvobex.jolimark_inkjct.bean.TcpDataInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;

import app.util.JsonCommands;
import app.util.SystemUtils;
import stubs.PrinterStandIn;

/** MainActivity starts the file server (FTPService); with Wi-Fi on it serves a PDF that the printer stand-in fetches for a 1201 print. */
@RunWith(RobolectricTestRunner.class)
public class HostsFileServerTest {

    @Test
    public void printerFetchesFileFromPhone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Port 0 picks a free port, and the socket closes at the end of the block so that
        // FTPService can bind it.
        try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
            System.setProperty("port.files", String.valueOf(free.getLocalPort())); // read when FTPService first runs
        }
        new FileImportModel().resetFirstRun();
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FTPService.class.getName(), started.getComponent().getClassName());

        PrinterStandIn printer = new PrinterStandIn();
        printer.start(PrinterStandIn.freeUdpPort()).pointAppHere();
        // Robolectric only records started services, so the recorded intent is used here to create
        // and start FTPService.
        ServiceController<FTPService> service = Robolectric.buildService(FTPService.class, started).create().startCommand(0, 1);
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        // Runs the main looper so the Wi-Fi broadcast reaches its receivers before any file is
        // requested.
        shadowOf(Looper.getMainLooper()).idle();

        byte[] pdf = "%PDF-1.4 stand-in".getBytes("UTF-8");
        File file = new File(SystemUtils.getAppStorageDir(), "doc.pdf");
        File privateFile = new File(app.getFilesDir(), "doc.pdf");
        for (File f : new File[]{file, privateFile}) {
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(pdf);
            }
        }
        TcpDataInfo[] reply = {null};
        BasePresenter<Object, Object> presenter = new BasePresenter<Object, Object>(app) {
            @Override
            protected void onTcpData(TcpDataInfo data) {
                reply[0] = data;
            }
        };
        presenter.setTcpHost("127.0.0.1");
        presenter.sendTcpCommand(JsonCommands.buildPrintPdfRequest("", FTPService.getPdfUrl("127.0.0.1", file.getPath()), 1, 1, 1, 1, 0));
        waitFor(() -> reply[0] != null);
        assertEquals(0, reply[0].data.error);
        // Cleared so the next wait ends on the second reply, not the first.
        reply[0] = null;
        presenter.sendTcpCommand(JsonCommands.buildPrintPdfRequest("", FTPService.getPdfUrl("127.0.0.1", privateFile.getPath()), 1, 1, 1, 1, 0));
        waitFor(() -> reply[0] != null);
        assertEquals(1, reply[0].data.error); // only the app's storage folder is served
        presenter.closeTcp();
        service.destroy();
        printer.stop();
        assertEquals(9201, reply[0].cmd);
        // A single fetch of exactly the written bytes shows the refused private copy was never
        // delivered.
        assertEquals(1, printer.fetched.size());
        assertArrayEquals(pdf, printer.fetched.get(0));
    }
}
