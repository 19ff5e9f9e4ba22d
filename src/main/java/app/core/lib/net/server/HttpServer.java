package app.core.lib.net.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import app.util.SystemUtils;
import fi.iki.elonen.NanoHTTPD;

/**
 * The phone's file server for the printer (started by FTPService): GET /pdf, /img or /file with
 * ?fileName=<local path> answers that file, so the printer can fetch what a print command names.
 * Only files inside the app's storage folder, where every printed file is kept, are served.
 */
public class HttpServer extends NanoHTTPD {

    public HttpServer(int port) {
        super(port);
    }

    @Override
    public void start() throws IOException {
        start(NanoHTTPD.SOCKET_READ_TIMEOUT, false);
    }

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        Map<String, List<String>> params = session.getParameters();
        List<String> names = params.get("fileName");
        if (names == null || names.isEmpty()) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, "fileName missing");
        }
        File file = new File(names.get(0));
        if (!file.isFile() || !isInAppStorage(file)) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "no such file");
        }
        String mime;
        if (uri.startsWith("/pdf")) {
            mime = "application/pdf";
        } else if (uri.startsWith("/img")) {
            mime = file.getName().toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg";
        } else if (uri.startsWith("/file")) {
            mime = "application/octet-stream";
        } else {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "no such path");
        }
        try {
            return newFixedLengthResponse(Response.Status.OK, mime, new FileInputStream(file), file.length());
        } catch (IOException e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.getMessage());
        }
    }

    private static boolean isInAppStorage(File file) {
        try {
            return file.getCanonicalPath().startsWith(new File(SystemUtils.getAppStorageDir()).getCanonicalPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
