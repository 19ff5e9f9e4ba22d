/*
 * Sends ApiRequest objects over two shared OkHttp clients and hands each outcome to an ApiCallback
 * on the main thread. executeRequest() picks a client by method, records the call under the
 * request's tag and enqueues it. The OkHttp callback then drops the call from the tag map and
 * posts an ApiResultRunnable that turns status and body into onSuccess or onFailure. Both clients
 * share one persistent cookie jar and the header interceptor, and the static tag map lets callers
 * cancel one tag's calls, only its latest call, or all of them.
 */
package app.net.request;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalvobex.jolimark_inkjct.base.YMApp;
import com.zalvobex.jolimark_inkjct.server.net.cookies.PersistentCookieStore;

import app.util.SharedPrefs;
import app.util.SystemUtils;

import java.io.IOException;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class ApiClient {

    private ApiCallback callback;
    private ApiRequest request;
    private static OkHttpClient client;
    /**
     * Pending calls grouped by their request's tag; every access is under the ApiClient class
     * lock, through the static synchronized methods or the block in executeRequest, because OkHttp
     * callbacks reach it from worker threads.
     */
    static HashMap<Object, List<Call>> callsByTag = new HashMap<>();

    /**
     * Shared by both clients, so cookies saved from any response are returned for later requests;
     * the store is built from the application context once, when the class loads.
     */
    static CookieJar cookieJar = new CookieJar() {
        private final PersistentCookieStore cookieStore = new PersistentCookieStore(YMApp.getContext());

        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            if (cookies != null && cookies.size() > 0) {
                for (Cookie item : cookies) {
                    cookieStore.add(url, item);
                }
            }
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> cookies = cookieStore.get(url);
            return cookies;
        }
    };

    static {
        // 30 * 10_00 is 30,000 ms, so GET calls get a 30 s connect timeout and a 60 s read
        // timeout, retry on connection failure, and bypass any proxy.
        client = new OkHttpClient.Builder().cookieJar(cookieJar).addInterceptor(new HeaderInterceptor()).connectTimeout(30 * 10_00, TimeUnit.MILLISECONDS).
                readTimeout(60 * 10_00, TimeUnit.MILLISECONDS).retryOnConnectionFailure(true).
                proxy(Proxy.NO_PROXY).
                build();

        // Used for POST, PUT and DELETE: the same 30 s connect timeout, a 120 s read timeout, and
        // no automatic retry on connection failure.
        uploadClient = new OkHttpClient.Builder().cookieJar(cookieJar).addInterceptor(new HeaderInterceptor()).connectTimeout(30 * 10_00, TimeUnit.MILLISECONDS).
                retryOnConnectionFailure(false).proxy(Proxy.NO_PROXY).
                readTimeout(120 * 10_00, TimeUnit.MILLISECONDS).build();

    }

    /**
     * Bound to the main looper; a message with what 100 carrying a Long[] {current, total} is
     * forwarded to onProgress for the stored request.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                if (callback != null) {
                    Long[] arr = (Long[]) msg.obj;
                    callback.onProgress(request.getRequestId(), arr[0], arr[1], request);
                }
            }
        }
    };

    /**
     * Builds the semicolon-separated string the header interceptor adds to each request, e.g.
     * AppSign=Prt;AppVersion=<version name>;DeviceType=1;DeviceId=<device id>;ClientToken=<token>,
     * without a trailing semicolon. The token is reread from preferences on every call.
     */
    protected static String buildAuthHeader() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("AppSign").append("=").append("Prt").append(";");
        stringBuilder.append("AppVersion").append("=").append(SystemUtils.getVersionName(YMApp.getContext())).append(";");
        stringBuilder.append("DeviceType").append("=").append("1").append(";");
        stringBuilder.append("DeviceId").append("=").append(YMApp.getAndroidId()).append(";");
        String str_at = SharedPrefs.getInstance().getString("AccessToken");
        stringBuilder.append("ClientToken").append("=").append(str_at);
        return stringBuilder.toString();
    }

    /**
     * With a tag, cancels that tag's unfinished calls and drops the tag; with null, does this for
     * every tag and empties the map. Cancelled calls reach onFailure as code 101, which is never
     * passed to the callback.
     */
    public synchronized static void cancelByTag(Object pageTag) {
        try {

            if (pageTag == null) {
                Set<Object> tags = callsByTag.keySet();
                for (Object tag : tags) {
                    List<Call> list = callsByTag.get(tag);
                    if (list != null) {
                        for (Call c : list) {
                            if (c != null && !c.isCanceled()) {
                                c.cancel();
                            }
                        }
                    }
                }
                callsByTag.clear();
            } else {
                List<Call> list = callsByTag.get(pageTag);
                if (list != null) {
                    for (Call c : list) {
                        if (c != null && !c.isCanceled()) {
                            c.cancel();
                        }
                    }
                }

                callsByTag.remove(pageTag);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels only the most recently added call of the tag and removes it from the list, leaving
     * earlier calls running; a null tag cancels everything instead.
     */
    public synchronized static void cancelLatest(Object pageTag) {
        if (pageTag == null) {
            cancelByTag(pageTag);
            return;
        }
        if (callsByTag != null && callsByTag.size() > 0) {
            List<Call> list = callsByTag.get(pageTag);
            if (list != null && list.size() > 0) {
                Call latest = list.get(list.size() - 1);
                if (latest != null && !latest.isCanceled()) {
                    latest.cancel();
                    list.remove(latest);
                    callsByTag.put(pageTag, list);
                }
            }
        }
    }

    public ApiClient(ApiCallback apiCallback) {
        callback = apiCallback;
    }

    /**
     * The stored request is read again by the OkHttp callback and the result runnable when they
     * run, so results are reported against the request most recently passed to send().
     */
    public void send(ApiRequest req) {
        this.request = req;
        executeRequest();
    }

    private static OkHttpClient uploadClient;

    /**
     * GET sends getFullUrl() with the query string on the shorter-timeout client; POST, PUT and
     * DELETE send buildRequestBody() on the upload client.
     */
    private void executeRequest() {
        Call call=null;
        switch (request.getMethod()) {


            case POST:
                Request postRequest = new Request.Builder().url(request.getUrl()).post(request.buildRequestBody()).build();
                call = uploadClient.newCall(postRequest);
                break;

            case PUT:
                Request putRequest = new Request.Builder().url(request.getUrl()).put(request.buildRequestBody()).build();
                call = uploadClient.newCall(putRequest);
                break;

            case GET:
                SystemUtils.logWarn("GET提交>>>"+request.getFullUrl());
                Request getRequest = new Request.Builder().url(request.getFullUrl()).get().build();
                call = client.newCall(getRequest);
                break;
            case DELETE:
                Request deleteRequest = new Request.Builder().url(request.getUrl()).delete(request.buildRequestBody()).build();
                call = uploadClient.newCall(deleteRequest);
                break;

        }

        // Untagged requests are not tracked, so the tag methods cannot cancel them. Registering
        // before enqueue lets a cancel issued right after send() find the call.
        if (request.getTag() != null) {
            synchronized (ApiClient.class) {
                List<Call> calllist = callsByTag.get(request.getTag());
                if (calllist == null) {
                    calllist = new ArrayList<>();
                }
                calllist.add(call);
                callsByTag.put(request.getTag(), calllist);
            }
        }
        // call is reassigned in the switch, so the anonymous callback needs this effectively final
        // copy.
        Call finalCall = call;
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                e.printStackTrace();
                removeCall(request.getTag(), call);
                if (callback != null) {
                    // A cancelled call is posted with code 101 and discarded; any other I/O
                    // failure goes out as body "x", code 0, and becomes onFailure with the
                    // network-failure message.
                    if (finalCall.isCanceled()) {
                        handler.post(new ApiResultRunnable("x", 101));
                    } else {
                        handler.post(new ApiResultRunnable("x", 0));
                    }
                }
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read to a string here on the OkHttp thread, and every status, not
                // only 200, is posted for ApiResultRunnable to sort out.
                removeCall(request.getTag(), call);
                if (callback != null) {
                    handler.post(new ApiResultRunnable(response.body().string(), response.code()));
                }
            }
        });
    }

    /**
     * Runs when a call ends; drops the tag once its list is empty. A call already taken out by
     * cancelLatest or cancelByTag is simply not found.
     */
    public synchronized static void removeCall(Object pageTag, Call call) {
        if (callsByTag != null && callsByTag.size() > 0) {
            if (pageTag != null) {

                List<Call> list = callsByTag.get(pageTag);
                if (list != null && list.size() > 0) {
                    if (list.contains(call)) {
                        list.remove(call);
                        if (list.size() == 0) {
                            callsByTag.remove(pageTag);
                        } else {
                            callsByTag.put(pageTag, list);
                        }
                    }
                }
            }
        }
    }

    /**
     * 返回结果
     */
    class ApiResultRunnable implements Runnable {

        private String body;
        private int code;

        public ApiResultRunnable(String body, int code) {
            SystemUtils.logDebug(body);
            this.body = body;
            this.code = code;
        }

        /**
         * Checked in order: code 101 reports nothing; body "x" gives the network-failure message;
         * any other non-200 status, e.g. 404, gives the server-maintenance message; a 200 body
         * must parse as a JSON object for onSuccess, otherwise, e.g. for a JSON array, onFailure
         * gets code 200 and the data-format message.
         */
        @Override
        public void run() {
            if (code == 101) return;
            if ("x".equals(body)) {
                callback.onFailure(request.getRequestId(), code, "请求网络失败", request);
            } else if (code != 200) {
                callback.onFailure(request.getRequestId(), code, "服务器维护中", request);
            } else
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    callback.onSuccess(request.getRequestId(), jsonObject, request);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailure(request.getRequestId(), code, "数据格式错误", request);
                }
        }
    }
}
