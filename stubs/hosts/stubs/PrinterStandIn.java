package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stands in for the inkjet printer on the LAN: UDP discovery (the app broadcasts {"cmd":1101} to port 6000 and
 * listens on 6001), and the TCP JSON session on port 9000 (1101 info, 1107 status/login with the password
 * token, 1201 print: it fetches each URL the command names, from the phone's file server, and replies 9201).
 * Replies carry the command + 8000. Ports are free ones on 127.0.0.1; {@link #pointAppHere()} sets the
 * app.net.Hosts settings (host.broadcast, port.udp, port.udp.reply, port.tcp) so the app talks to it.
 */
public class PrinterStandIn {

    public String name = "P-STANDIN", sn = "SN0001", mac = "00:11:22:33:44:55", ip = "127.0.0.1";
    /** auth != 0: every command's token (the session token, as the 1107 carries it) must equal {@link #token} (the hashed password), else status 2. */
    public int auth = 0;
    /** Printer settings: the firmware version, the last security code set (raw), the network settings (1112/1103). */
    public String firmware = "1.0.0", code = "";
    public JSONObject net = new JSONObject(java.util.Map.of("ipmode", 1, "ip", "127.0.0.1", "gw", "127.0.0.254", "dns", "127.0.0.53", "mask", "255.255.255.0"));
    public String token = "";
    /** Every command received over TCP, and the bytes of every file fetched for a 1201 print. */
    public final List<JSONObject> commands = Collections.synchronizedList(new ArrayList<>());
    public final List<byte[]> fetched = Collections.synchronizedList(new ArrayList<>());

    private DatagramSocket udp;
    private ServerSocket tcp;
    private int replyPort;
    private volatile boolean running;

    /** Starts on free ports; replies to discovery go to replyPort (the app's 6001). */
    public PrinterStandIn start(int replyPort) throws IOException {
        this.replyPort = replyPort;
        udp = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0));
        tcp = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        running = true;
        thread(this::udpLoop);
        thread(this::tcpLoop);
        return this;
    }

    public void stop() {
        running = false;
        udp.close();
        try { tcp.close(); } catch (IOException ignored) { }
    }

    public int udpPort() { return udp.getLocalPort(); }

    public int tcpPort() { return tcp.getLocalPort(); }

    /** Points the app's printer addresses at this stand-in. */
    public PrinterStandIn pointAppHere() {
        System.setProperty("host.broadcast", "127.0.0.1");
        System.setProperty("port.udp", String.valueOf(udpPort()));
        System.setProperty("port.udp.reply", String.valueOf(replyPort));
        System.setProperty("port.tcp", String.valueOf(tcpPort()));
        return this;
    }

    /** A free port for the app's discovery listener (6001). */
    public static int freeUdpPort() throws IOException {
        try (DatagramSocket s = new DatagramSocket(0)) { return s.getLocalPort(); }
    }

    private static void thread(Runnable r) {
        Thread t = new Thread(r, "printer-stand-in");
        t.setDaemon(true);
        t.start();
    }

    private JSONObject info() throws Exception {
        return new JSONObject().put("name", name).put("sn", sn).put("mac", mac).put("ip", ip).put("auth", auth)
                .put("wificonf", 1).put("ipmode", 0).put("type", 0).put("net_status", 1).put("printer_status", 0)
                .put("software_version", firmware); // printer settings: the version it reports
    }

    private void udpLoop() {
        byte[] buf = new byte[4096];
        while (running) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                udp.receive(p);
                JSONObject cmd = new JSONObject(new String(buf, 0, p.getLength(), StandardCharsets.UTF_8));
                if (cmd.optInt("cmd") != 1101) continue;
                byte[] out = new JSONObject().put("cmd", 1101 + 8000).put("token", "").put("data", info()).toString()
                        .getBytes(StandardCharsets.UTF_8);
                udp.send(new DatagramPacket(out, out.length, p.getAddress(), replyPort));
            } catch (Exception e) {
                if (!running) return;
            }
        }
    }

    private void tcpLoop() {
        while (running) {
            try {
                Socket s = tcp.accept();
                thread(() -> session(s));
            } catch (IOException e) {
                if (!running) return;
            }
        }
    }

    /** Reads JSON objects (by brace depth) and answers each. */
    private void session(Socket s) {
        try (Socket socket = s) {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            ByteArrayOutputStream cur = new ByteArrayOutputStream();
            int depth = 0;
            boolean inString = false, escaped = false;
            for (int b; (b = in.read()) != -1; ) {
                if (depth == 0 && b != '{') continue;
                cur.write(b);
                if (inString) {
                    if (escaped) escaped = false;
                    else if (b == '\\') escaped = true;
                    else if (b == '"') inString = false;
                } else if (b == '"') inString = true;
                else if (b == '{') depth++;
                else if (b == '}' && --depth == 0) {
                    JSONObject reply = answer(new JSONObject(cur.toString("UTF-8")));
                    cur.reset();
                    if (reply != null) {
                        out.write(reply.toString().getBytes(StandardCharsets.UTF_8));
                        out.flush();
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    JSONObject answer(JSONObject cmd) throws Exception {
        commands.add(cmd);
        int c = cmd.optInt("cmd");
        JSONObject reply = new JSONObject().put("cmd", c + 8000).put("token", cmd.optString("token")).put("status", 0);
        boolean tokenOk = auth == 0 || token.equals(cmd.optString("token"));
        // printer settings: security code, rename, firmware, IP settings
        JSONObject settings = PrinterSettingsStandIn.answerPrinter(this, c, cmd, reply, tokenOk);
        if (settings != null) return settings;
        switch (c) {
            case 1101:
                return reply.put("data", info());
            case 1107:
                return reply.put("status", tokenOk ? 0 : 2).put("data", info().put("status", 0));
            case 1201: {
                if (!tokenOk) return reply.put("status", 2);
                JSONObject data = cmd.optJSONObject("data");
                JSONArray urls = data == null ? new JSONArray() : data.optJSONArray("url");
                int error = 0;
                for (int i = 0; urls != null && i < urls.length(); i++) {
                    byte[] file = fetch(urls.getString(i));
                    if (file == null) error = 1; else fetched.add(file);
                }
                JSONObject d = new JSONObject().put("id", data == null ? "" : data.optString("id"))
                        .put("progress", 0) /* print: the app reads a 9201 with progress 0 as the final report, its error as the outcome */.put("error", error).put("status", error == 0 ? 0 : 1);
                return reply.put("data", d);
            }
            default:
                // 1103-1112: accepted as done (no state kept beyond the command list)
                return tokenOk ? reply.put("data", info()) : reply.put("status", 2);
        }
    }

    private static byte[] fetch(String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection(java.net.Proxy.NO_PROXY);
            c.setConnectTimeout(3000);
            c.setReadTimeout(5000);
            if (c.getResponseCode() != 200) return null;
            return CloudStandIn.readAll(c.getInputStream());
        } catch (IOException e) {
            return null;
        }
    }
}
