/*
 * Holds one API call (id, method, path, tag, and a JSON string or a parameter map) and turns it
 * into what ApiClient sends. getUrl() joins base URL and path, getFullUrl() appends the map as a
 * query for GET, and buildRequestBody() makes a JSON, form-encoded or multipart body for the other
 * methods. Files, byte arrays, Uris and lists of files in the map make the body multipart.
 */
package app.net.request;
import app.net.Hosts;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import app.util.FileUtils;
import app.util.SystemUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class ApiRequest{

    public enum HttpMethod {
        POST, GET, PUT,DELETE
    }

    /**
     * Groups calls for cancellation in ApiClient and is cast to Context to read Uri parameters, so
     * a request with Uri values needs a Context tag.
     */
    private Object tag;
    private String jsonBody = null;
    private int requestId;
    private String path;
    private String baseUrl=Hosts.get("host.app", "http://app.example");
    private HttpMethod method = HttpMethod.GET;
    private Map<String, Object> params;

    /**
     * A JSON request is POST unless setMethod changes it; params stays null, so getFullUrl()
     * returns the bare URL.
     */
    public ApiRequest(int requestId, String path, String json) {
        this.requestId = requestId;
        this.path = path;
        method=HttpMethod.POST;
        jsonBody=json;
    }

    public ApiRequest(int requestId, String path, Map<String, Object> params, HttpMethod httpMethod) {
        this.params = params;
        this.requestId = requestId;
        this.path = path;
        this.method = httpMethod;
    }
    
    /**
     * Reports the array length as content length and copies the bytes to the sink at most 2048 per
     * read; exceptions are logged and rethrown so the call fails.
     */
    public <T> RequestBody createBodyFromBytes(final MediaType contentType, final byte[] bytes) {
        return new RequestBody() {

            @Override
            public MediaType contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                return bytes.length;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                try {
                    Source source = Okio.source(new ByteArrayInputStream(bytes));
                    long read = 0;
                    Buffer buffer = new Buffer();
                    while ((read = source.read(buffer, 2048)) != -1) {
                        sink.write(buffer, read);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                }
            }
        };
    }

    public int getRequestId() {
        return requestId;
    }

    public HttpMethod getMethod() {
        return method;
    }

    /**
     * Only values are percent-encoded, and the final & is cut: {id=5, q="a b"} gives
     * <url>?id=5&q=a%20b in map iteration order. An empty map leaves <url>? with nothing after it.
     */
    public String getFullUrl(){
        if (params==null)
            return getUrl();
        StringBuilder stringBuilder = new StringBuilder();
        for (String key : params.keySet()) {
            Object value = params.get(key);
            stringBuilder.append(key).append("=").append(Uri.encode(String.valueOf(value))).append("&");
        }
        String query = stringBuilder.toString();
        if(query.length() !=0) {
            query = query.substring(0, query.length() - 1);
        }
        return getUrl() + "?"+query;
    }

    public RequestBody buildRequestBody() {
        // A non-empty JSON string takes precedence over params and is sent as application/json in
        // UTF-8.
        if (!TextUtils.isEmpty(jsonBody)) {
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonBody);
            SystemUtils.logWarn(getMethod()+" >>> " + getUrl()+"?"+jsonBody);
            return body;
        }
        // Without a JSON body, params must be non-null. Plain values go into both builders, and
        // any file-like value switches the result: {name="a", pic=File} becomes two multipart
        // parts, {name="a"} is form-encoded.
        FormBody.Builder builder_form = new FormBody.Builder();
        MultipartBody.Builder builder = new MultipartBody.Builder();
        boolean isMultipart = false;
        StringBuilder stringBuilder = new StringBuilder();
        builder.setType(MultipartBody.FORM);
        for (String key : params.keySet()) {
            Object value = params.get(key);
            if (value instanceof File) {
                File file = (File) value;
                builder.addFormDataPart(key, file.getName(), RequestBody.create(file, MediaType.parse("application/octet-stream")));
                stringBuilder.append(key).append("=").append(file.getAbsolutePath()).append("&");
                isMultipart = true;
                continue;
            }
            if (value instanceof byte[]) {
                byte[] dat = (byte[]) value;
                // The part file name is the key plus .png, e.g. avatar becomes avatar.png.
                String filename = key + ".png";
                RequestBody body = createBodyFromBytes(MediaType.parse("application/octet-stream"), dat);
                builder.addFormDataPart(key, filename, body);
                isMultipart = true;
                continue;
            }
            if (value instanceof Uri) {
                Uri uri = (Uri) value;
                Context ctx = (Context) getTag();
                byte[] dat = FileUtils.readUriBytes(ctx, uri);
                // An unreadable Uri is skipped, yet the body still becomes multipart.
                if (dat == null) {
                    SystemUtils.logWarn("uri to byte[] error");
                    isMultipart = true;
                    continue;
                }
                String fileName = FileUtils.getDisplayName(ctx, uri);

                RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), dat);
                builder.addFormDataPart(key, fileName, body);
                isMultipart = true;
                continue;
            }
            if (value instanceof List) {
                // Each element is treated as a File and sent as its own part under the same key.
                List<File> flist = (List<File>) value;

                for (File f : flist) {
                    builder.addFormDataPart(key, f.getName(), RequestBody.create(f, MediaType.parse("application/octet-stream")));
                    stringBuilder.append(key).append("=").append(f.getAbsolutePath()).append("&");
                }
                isMultipart = true;
                continue;
            }
            builder.addFormDataPart(key, String.valueOf(value));
            builder_form.add(key, String.valueOf(value));
            stringBuilder.append(key).append("=").append(String.valueOf(value)).append("&");
        }
        // File entries are logged as absolute paths; byte-array and Uri entries are not logged.
        SystemUtils.logWarn(getMethod()+" >>> " + getUrl()+"?"+stringBuilder.toString());
        if (isMultipart)
            return builder.build();
        else
            return builder_form.build();
    }

    public Object getTag() {
        return tag;
    }

    public String getUrl() {
        return baseUrl + path;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Returns this so it can be chained, unlike the other setters.
     */
    public ApiRequest setMethod(HttpMethod httpMethod) {
        this.method = httpMethod;
        return this;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
