package stubs;

/**
 * Starts the host stand-ins for the start command and points the app at them (app.net.Hosts settings):
 * the cloud (CloudStandIn, one logged-in token "standin-token" kept) and the LAN printer (PrinterStandIn).
 */
public final class StandIns {
    public static CloudStandIn cloud;
    public static PrinterStandIn printer;

    public static synchronized void start() throws Exception {
        if (cloud != null) return;
        cloud = new CloudStandIn().start().pointAppHere();
        cloud.tokens.add("standin-token");
        printer = new PrinterStandIn().start(Integer.parseInt(System.getProperty("port.udp.reply", "6001"))).pointAppHere();
        System.out.println("Stand-ins: cloud " + cloud.url() + ", printer udp " + printer.udpPort() + " tcp " + printer.tcpPort());
    }
}
