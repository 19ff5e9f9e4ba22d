/*
 * Sends one ApiRequest over OkHttp and delivers the outcome to an ApiCallback on the main thread.
 * send stores the request, and execute builds the OkHttp call from its method: retryClient for
 * GET, defaultClient otherwise. It registers the call under the request's tag, then enqueues it.
 * Both clients share a static interceptor that adds a Bearer token, read lazily from preferences
 * and cached statically, and a persistent cookie jar. Results are wrapped in ResponseTask and
 * posted to a main-looper Handler, which turns them into onSuccess or onFailure calls.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.elable.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalvobex.jolimark_inkjct.base.YMApp;
import com.zalvobex.jolimark_inkjct.server.net.cookies.PersistentCookieStore;

import app.net.request.ApiCallback;
import app.net.request.ApiRequest;
import app.util.SharedPrefs;
import app.util.SystemUtils;

import java.io.IOException;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class RequestExecutor {

    /**
     * Set by send and read later by the callbacks and ResponseTask. A second send before the first
     * completes makes both report against the newer request.
     */
    private ApiRequest request;
    private ApiCallback presenter;

    public RequestExecutor(ApiCallback presenter) {
        this.presenter = presenter;
    }

    /**
     * Auth token shared by every executor; filled from preferences on first use and reset by
     * clearToken.
     */
    private static String token;

    /**
     * Registered on both clients, so every call made here gets an Authorization header. addHeader
     * appends, so it does not replace any header already present.
     */
    static Interceptor authInterceptor = new Interceptor() {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request originalRequest = chain.request();
            Request.Builder requestBuilder = originalRequest.newBuilder();
            // Add the authorization header to the original request
            Request authorizedBookRequest = requestBuilder
                    .addHeader("Authorization", getAuthHeader()).build();
            return chain.proceed(authorizedBookRequest);
        }
    };
    static CookieJar cookieJar = new CookieJar() {
        // Created once, when the class loads, so YMApp's context must already be available by
        // then.
        private final PersistentCookieStore cookieStore = new PersistentCookieStore(YMApp.getContext());

        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            // 保存本地
            if (null != cookies && cookies.size() > 0) {
                // Null or empty lists are skipped; each cookie is stored against the response URL.
                for (Cookie cookie : cookies) {
                    cookieStore.add(url,cookie);
                }
            }
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
           // Cookies stored for this URL go out with every request on either client.
           return   cookieStore.get(url);
        }
    };
    /**
     * Bound to the main looper so the presenter is called on the UI thread, even though OkHttp
     * calls back on its own threads.
     */
    private Handler handler =new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Progress messages use what 100 and carry a Long[] whose first two values are passed
            // on as the progress pair.
            if (msg.what == 100 && RequestExecutor.this.presenter != null) {

                Long[] obj = (Long[]) msg.obj;
                RequestExecutor.this.presenter.onProgress(RequestExecutor.this.request.getRequestId(),obj[0], obj[1],RequestExecutor.this.request);
            }
        }
    };
    protected static String getAuthHeader() {
        // Preferences are read once and the value is reused until clearToken nulls it; if the
        // stored value is null, the next call reads again.
        if (token == null)
            token = SharedPrefs.getInstance().getString("e_token");
        return "Bearer " + token;

    }

    private static OkHttpClient defaultClient;
    private static OkHttpClient retryClient;

    /**
     * Calls in flight, keyed by request tag (ElablePresenter sets its Context). Both removeCall
     * and execute guard it with the class lock.
     */
    static HashMap<Object, List<Call>> callsByTag =new HashMap<>();

    public static synchronized void removeCall(Object tag,Call call){
        // A tag is dropped once its last call is removed, so the map holds only tags that still
        // have registered calls.
        if(callsByTag!=null&&callsByTag.size()>0&&tag!=null){
            List<Call> calls=callsByTag.get(tag);
            if(calls!=null&&calls.size()>0&&calls.contains(call)){
                calls.remove(call);
                if(calls.size()==0)
                    callsByTag.remove(tag);
                else
                    callsByTag.put(tag,calls);

            }
        }
    }

    static {
        // The builder carries the shared interceptor and cookie jar into retryClient.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(authInterceptor)
                .cookieJar(cookieJar);

        // GET only: retries on connection failure, with 30 s connect and read timeouts and no
        // proxy.
        retryClient =
                builder.connectTimeout(30000L, TimeUnit.MILLISECONDS)
                        .readTimeout(30000L,TimeUnit.MILLISECONDS)
                        .retryOnConnectionFailure(true)
                        .proxy(Proxy.NO_PROXY)
                        .build();


        // Used for POST, PUT and DELETE; it matches retryClient except that connection failures
        // are not retried.
        defaultClient =
                new OkHttpClient.Builder()
                        .addInterceptor(authInterceptor)
                        .cookieJar(cookieJar)
                        .connectTimeout(30000L, TimeUnit.MILLISECONDS)
                        .retryOnConnectionFailure(false)
                        .proxy(Proxy.NO_PROXY)
                        .readTimeout(30000L,TimeUnit.MILLISECONDS)
                        .build();
    }


    private void execute() {
        Request okRequest = null;
        Call call=null;

        // GET and DELETE send no body and use getFullUrl; POST and PUT use getUrl with the
        // request's built body.
        switch (this.request.getMethod()) {
            case GET:
                SystemUtils.logWarn("GET提交>>>"+this.request.getFullUrl());
                okRequest = new Request.Builder()
                        .url(this.request.getFullUrl())
                        .get()
                        .build();
                call=retryClient.newCall(okRequest);
                break;
            case POST:
                okRequest = new Request.Builder()
                        .url(this.request.getUrl())
                        .post(this.request.buildRequestBody())
                        .build();
                call=defaultClient.newCall(okRequest);
                break;
            case PUT:

                okRequest = new Request.Builder()
                        .url(this.request.getUrl())
                        .put(this.request.buildRequestBody())
                        .build();
                call=defaultClient.newCall(okRequest);
                break;

            case DELETE:
                okRequest = new Request.Builder()
                        .url(this.request.getFullUrl())
                        .delete()
                        .build();
                call=defaultClient.newCall(okRequest);
                break;
            default:
                break;
        }

        if(this.request.getTag()!=null){
            // Same lock as the static synchronized removeCall, so registration and removal from
            // OkHttp threads cannot interleave.
            synchronized (RequestExecutor.class) {
                List<Call> calls=callsByTag.get(this.request.getTag());
                if(calls==null)
                    calls=new ArrayList<>();
                calls.add(call);
                callsByTag.put(this.request.getTag(),calls);
            }
        }

        call.enqueue( new okhttp3.Callback(){

            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // The call leaves the registry before its result is posted, on failure as on
                // response.
                removeCall(RequestExecutor.this.request.getTag(),call);
                if (RequestExecutor.this.presenter != null)
                    handler.post(!call.isCanceled() ? new ResponseTask("x", 0):new ResponseTask("x",101));
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                removeCall(RequestExecutor.this.request.getTag(),call);
                if (RequestExecutor.this.presenter != null) {
                    // The body is read here on OkHttp's thread, because string() blocks on I/O;
                    // the HTTP code travels with it.
                    RequestExecutor.this.handler.post(new ResponseTask(response.body().string(),response.code()));
                }
            }
        });
    }

    /**
     * Called after a new token is saved, so the next getAuthHeader rereads preferences.
     */
    public static void clearToken(){
        token=null;
    }


    /**
     * Starts the network call at once; the result arrives later on the main thread.
     */
    public void send(ApiRequest request) {
       this. request = request;
        execute();
    }

    /**
     * Maps one outcome to the callback on the main thread: code 101 is ignored, body "x" means
     * transport failure, and anything else is parsed as JSON.
     */
    class ResponseTask implements Runnable {
        private String body;
        private int code;

        public ResponseTask(String body, int code) {
            // the body is not logged, it may carry the token
            SystemUtils.logDebug(String.valueOf(code));
            this.body = body;
            this.code = code;
        }

        @Override
        public void run() {
            if(this.code ==101)
                return;
            if ("x".equals(this.body)) {
                RequestExecutor.this.presenter
                        .onFailure(RequestExecutor.this.request.getRequestId(), this.code,
                                "请求网络失败", RequestExecutor.this.request);
                return;
            }
            try {
                JSONObject object = new JSONObject(this.body);
                // Only HTTP 200 reaches onSuccess. Other codes report the body's message field: a
                // 500 with {"message":"busy"} gives onFailure(id, 500, "busy").
                if (this.code != 200) {
                    RequestExecutor.this.presenter
                            .onFailure(RequestExecutor.this.request.getRequestId(), this.code,
                                    object.optString("message"), RequestExecutor.this.request);
                } else {
                    RequestExecutor.this.presenter
                            .onSuccess(RequestExecutor.this.request.getRequestId(), object, RequestExecutor.this.request);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A body that isn't JSON still ends in onFailure, with one fixed message for
                // non-200 codes and another when the code was 200.
                if (this.code != 200) {
                    RequestExecutor.this.presenter.onFailure(
                            RequestExecutor.this.request.getRequestId(), this.code, "服务器错误",
                            RequestExecutor.this.request);
                } else {
                    RequestExecutor.this.presenter.onFailure(
                            RequestExecutor.this.request.getRequestId(), this.code, "数据格式错误",
                            RequestExecutor.this.request);
                }

            }
        }
    }

}
