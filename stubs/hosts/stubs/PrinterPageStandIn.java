package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the printer's own configuration page, served on its hotspot (http://192.168.201.1, the
 * phone's address with the last number 1): a plain HTTP server on 127.0.0.1 answering every path with a
 * small page titled {@link #title}. {@link #pointAppHere()} sets host.hotspot to it.
 */
public class PrinterPageStandIn {
    public String title = "打印机网络配置";
    public final List<String> seen = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;
    private String previous;

    public PrinterPageStandIn start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            seen.add(ex.getRequestURI().getPath());
            byte[] body = ("<html><head><title>" + title + "</title></head><body><form>SSID <input name=ssid>"
                    + " 密码 <input name=pwd type=password></form></body></html>").getBytes(StandardCharsets.UTF_8);
            CloudStandIn.reply(ex, 200, "text/html; charset=utf-8", body);
        });
        server.start();
        return this;
    }

    public String url() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

    public PrinterPageStandIn pointAppHere() {
        previous = System.setProperty("host.hotspot", url());
        return this;
    }

    public void stop() {
        if (previous == null) System.clearProperty("host.hotspot"); else System.setProperty("host.hotspot", previous);
        if (server != null) server.stop(0);
    }
}
