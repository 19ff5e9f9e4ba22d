package app.net;

/**
 * The fixed addresses the code names, each read from one Java system property that defaults to the
 * code's own value. Tests and the start set them to the stand-ins on 127.0.0.1 (see README):
 * host.api (http://api.example), host.app (http://app.example), host.elabel (http://api.example),
 * host.cloudprint (https://mcp.cloudprint.example), host.ftp (http://203.0.113.1/ftp),
 * host.broadcast (255.255.255.255), port.udp (6000), port.udp.reply (6001), port.tcp (9000),
 * port.files (13500); host.help: the host of the help and agreement pages (help.example, docs.example,
 * help.vendor.example, service.vendor.example), which keep their paths.
 */
public final class Hosts {

    public static String get(String key, String codeValue) {
        return System.getProperty(key, codeValue);
    }

    public static int getInt(String key, int codeValue) {
        return Integer.parseInt(System.getProperty(key, String.valueOf(codeValue)));
    }

    /** A help page the code names: with host.help set, the same path on that host. */
    public static String page(String url) {
        String host = System.getProperty("host.help");
        if (host == null) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("//") + 2);
        return host + (path < 0 ? "" : url.substring(path));
    }
}
