package stubs;

/**
 * Starts the host stand-ins for the start command and points the app at them (app.net.Hosts settings):
 * the cloud (CloudStandIn, one logged-in token "standin-token" kept, the printer's code known) and the LAN printer
 * (PrinterStandIn).
 */
public final class StandIns {
    public static CloudStandIn cloud;
    public static PrinterStandIn printer;

    public static synchronized void start() throws Exception {
        if (cloud != null) return;
        cloud = new CloudStandIn().start().pointAppHere();
        cloud.tokens.add("standin-token");
        printer = new PrinterStandIn().start(Integer.parseInt(System.getProperty("port.udp.reply", "6001"))).pointAppHere();
        cloud.knownPrinters.add(printer.sn); // so a scan of its code binds it
        System.out.println("Stand-ins: cloud " + cloud.url() + ", printer udp " + printer.udpPort() + " tcp " + printer.tcpPort());
    }
}
