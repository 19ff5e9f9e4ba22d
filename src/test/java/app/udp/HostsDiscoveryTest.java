package app.udp;

import static com.zalvobex.jolimark_inkjct.activity.file.FilesTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zalvobex.jolimark_inkjct.bean.UdpDataInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.util.JsonCommands;
import stubs.PrinterStandIn;

/** The printer search (UdpManager, as DeviceDataModel starts it) finds the stand-in printer by UDP discovery. */
@RunWith(RobolectricTestRunner.class)
public class HostsDiscoveryTest {
    private final PrinterStandIn printer = new PrinterStandIn();
    /**
     * Filled by onDeviceInfo; read by the tests only after waitFor has seen it non-empty.
     */
    private final List<UdpDataInfo.DeailInfo> found = new ArrayList<>();
    /**
     * Counts onSearchFinished calls; the stop test expects exactly 1.
     */
    private int finished;

    @Before
    public void searchUntilFound() throws Exception {
        printer.start(PrinterStandIn.freeUdpPort()).pointAppHere();
        UdpManager.getInstance().setListener(new UdpListener() {
            @Override
            public void onDeviceInfo(UdpDataInfo.DeailInfo device) {
                found.add(device);
            }

            @Override
            public void onSearchFinished() {
                finished++;
            }
        });
        // The info request is built with null, so it carries no token.
        UdpManager.getInstance().start(JsonCommands.buildInfoRequest(null));
        // Both tests rely on this: each starts with at least one device in found.
        waitFor(() -> !found.isEmpty());
    }

    @After
    public void tearDown() {
        UdpManager.getInstance().release();
        printer.stop();
    }

    @Test
    public void discoveryFindsStandInPrinter() {
        assertEquals("SN0001", found.get(0).sn);
        assertEquals("127.0.0.1", found.get(0).ip);
    }

    @Test
    public void stoppedSearchReportsFinishedOnce() throws Exception {
        UdpManager.getInstance().stopAll();
        // The stopped sender leaves its loop and posts its finish event; let it end and deliver.
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t instanceof UdpSender) t.join(5000);
        // Runs the queued main-looper work so the callback has fired before the count is read.
        shadowOf(Looper.getMainLooper()).idle();
        // 1 and not more, so stopping produces a single finish event.
        assertEquals(1, finished);
    }
}
