package app.socket;

import static com.zalvobex.jolimark_inkjct.activity.file.FilesTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import com.zalvobex.jolimark_inkjct.base.mvp.BasePresenter;
import com.zalvobex.jolimark_inkjct.bean.TcpDataInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.util.JsonCommands;
import stubs.PrinterStandIn;

/** The printer helpers of BasePresenter drive TcpConnection: a 1107 status command with the password token gets its 9107 reply. */
@RunWith(RobolectricTestRunner.class)
public class HostsTcpStatusTest {
    private PrinterStandIn printer;
    private BasePresenter<Object, Object> presenter;

    @After
    public void tearDown() {
        presenter.closeTcp();
        printer.stop();
    }

    @Test
    public void statusCommandGetsReply() throws Exception {
        printer = new PrinterStandIn();
        printer.auth = 1;
        // This token must equal the one passed to buildStatusRequest below; status 0 is asserted
        // with both matching.
        printer.token = "0123abcd";
        printer.start(PrinterStandIn.freeUdpPort()).pointAppHere();
        // A one-element array, because the anonymous subclass can only capture effectively final
        // locals but must still store the reply.
        TcpDataInfo[] reply = {null};
        presenter = new BasePresenter<Object, Object>(RuntimeEnvironment.getApplication()) {
            @Override
            protected void onTcpData(TcpDataInfo data) {
                reply[0] = data;
            }
        };
        String login = JsonCommands.buildStatusRequest("0123abcd");
        presenter.setTcpHost("127.0.0.1");
        presenter.setHandshakeData(login);
        presenter.sendTcpCommand(login);
        // Polls for up to 3000 rounds of 10 ms and idles the main looper each round, because
        // replies are posted back to it; on timeout it fails with the log.
        waitFor(() -> reply[0] != null);
        assertEquals(9107, reply[0].cmd);
        assertEquals(0, reply[0].status);
    }
}
