package app.net.request;

import app.util.SystemUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

final class HeaderInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request build = request.newBuilder().header("Zalvobex-Header", ApiClient.buildAuthHeader()).build();
        // the header carries the access token, so it is not written to the log
        SystemUtils.logDebug("addhead");
        return chain.proceed(build);
    }
}
