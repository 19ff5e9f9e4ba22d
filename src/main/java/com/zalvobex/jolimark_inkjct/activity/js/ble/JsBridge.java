/*
 * Exposes native functions to the page in an H5WebView: each @JavascriptInterface call takes a
 * JSON parameter with an id and a callback name, returns a JSON result string, and may also answer
 * by running "callback(json);" in the page. callBlueTooth looks up the method name it is given, by
 * reflection, on the object the web view holds under "blue" and forwards the call to it. callScan
 * and openLocation store their id and callback in fields, so onActivityResult and
 * onPermissionResult can answer once the activity reports back. Request codes tie these together:
 * scanId + 1 for scanning and locationId + 2 for location.
 */
package com.zalvobex.jolimark_inkjct.activity.js.ble;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.zalvobex.jolimark_inkjct.activity.js.ActivityHandler;
import com.zalvobex.jolimark_inkjct.activity.js.H5WebView;
import com.zalvobex.jolimark_inkjct.activity.js.bean.CallBaseParameter;
import com.zalvobex.jolimark_inkjct.activity.js.bean.LoginInfo;
import com.zalvobex.jolimark_inkjct.bean.UserInfo;

import app.util.SystemUtils;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

public class JsBridge implements ActivityHandler {
    /**
     * One Gson instance shared by every bridge, used to parse parameters and to build the login
     * reply.
     */
    public static Gson gson = new Gson();
    /**
     * Id and callback of the latest callScan request; the scan request code is scanId + 1, and
     * both result methods read these fields when the answer comes back.
     */
    private int scanId;
    private String scanCallback;
    /**
     * Id and callback of the latest openLocation call, read when the permission result for request
     * code locationId + 2 arrives.
     */
    private int locationId;
    private String locationCallback;
    /**
     * Weak, so the bridge does not keep the web view alive; getWebView returns null once the view
     * has been collected.
     */
    private Reference<H5WebView> webViewRef;

    public JsBridge(H5WebView webView) {
        webViewRef = new WeakReference<>(webView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Matches the request code sent by callScan: with scanId 7 the scan was started as 8, and
        // 8 - 1 == 7. Any other result code is dropped without calling the page.
        if (scanId == (requestCode - 1) && (resultCode == Activity.RESULT_OK || resultCode == -5)) {
            if (!TextUtils.isEmpty(scanCallback)) {
                // -5: the camera failed or the user went back; the page hears that code with no data
                String code = resultCode == Activity.RESULT_OK ? data.getStringExtra("data") : null;
                String json = BleResponses.toScanResultJson(scanId, resultCode == Activity.RESULT_OK ? 0 : resultCode, code);
                // Builds a call such as onScan({...}); from the stored callback name and the JSON.
                String script = String.format("%s(%s);", scanCallback, json);
                getWebView().runJavascript(script);
            }
        }
    }

    @JavascriptInterface
    public String callBlueTooth(String m, String param) {
        Method method = null;
        // Id and callback stay 0 and null when param is empty or not valid JSON, so the early
        // error replies still go out, with id 0.
        CallBaseParameter bp = fromJson(param, CallBaseParameter.class);
        int id = 0;
        String callback = null;
        if (bp != null) {
            id = bp.id;
            callback = bp.callback;
        }
        // An empty method name is answered with code 3, both as the return value and through the
        // callback when one was given.
        if (TextUtils.isEmpty(m)) {
            String json = BleResponses.toResultJson(id, 3);
            logResult(json);
            if (!TextUtils.isEmpty(callback)) {
                String script = String.format("%s(%s);", callback, json);
                getWebView().runJavascript(script);
            }
            return json;
        }
        // If this returns null, the getClass calls below throw, both lookups fail, and the call
        // ends with code 2.
        Object bleScanner = getWebView().getJsBridge("blue");

        // Lookup order: with no param, a (BleCallback) method; with a param, (BleCallback,
        // String); if that lookup fails, a (String) method is tried. So with param "{...}" and
        // only foo(String) declared, foo(String) is used.
        try {
            if (TextUtils.isEmpty(param)) {
                method = bleScanner.getClass().getMethod(m, BleCallback.class);
            } else {
                method = bleScanner.getClass().getMethod(m, BleCallback.class, String.class);
            }
        } catch (Exception e) {
            try {
                method = bleScanner.getClass().getMethod(m, String.class);
            } catch (Exception ex) {
            }
        }
        if (method == null) {
            String json = BleResponses.toResultJson(id, 2);
            logResult(json);
            if (!TextUtils.isEmpty(callback)) {
                String script = String.format("%s(%s);", callback, json);
                getWebView().runJavascript(script);
            }
            return json;
        }
        // Only methods marked @JavascriptInterface may be reached from the page; any other public
        // method found by name is refused with code 2, the same as a missing one.
        JavascriptInterface inf = method.getAnnotation(JavascriptInterface.class);
        if (inf == null) {
            String json = BleResponses.toResultJson(id, 2);
            logResult(json);
            if (!TextUtils.isEmpty(callback)) {
                String script = String.format("%s(%s);", callback, json);
                getWebView().runJavascript(script);
            }
            return json;
        }
        method.setAccessible(true);
        try {
            Object result;
            // Every lookup above has at least one parameter, so index 0 exists; a (String) method
            // gets the raw param, and the other forms get a BleCallback that forwards its string
            // to the page callback.
            if (method.getParameterTypes()[0] == String.class) {
                result = method.invoke(bleScanner, param);
            } else if (TextUtils.isEmpty(param)) {
                final String jsCallback = callback;
                // Success and error strings both reach the page unchanged, so the callback can
                // tell them apart only by their JSON content.
                result = method.invoke(bleScanner, new BleCallback<String>() {
                    private void sendResult(String json, int code) {
                        if (jsCallback != null) {
                            String script = String.format("%s(%s);", jsCallback, json);
                            getWebView().runJavascript(script);
                        }
                    }

                    @Override
                    public void onError(String s) {
                        sendResult(s, -1);
                    }

                    @Override
                    public void onSuccess(String s) {
                        sendResult(s, 0);
                    }
                });
            } else {
                final String jsCallback = callback;
                result = method.invoke(bleScanner, new BleCallback<String>() {
                    private void sendResult(String json) {
                        if (jsCallback != null) {
                            String script = String.format("%s(%s);", jsCallback, json);
                            getWebView().runJavascript(script);
                        }
                    }

                    @Override
                    public void onError(String s) {
                        sendResult(s);
                    }

                    @Override
                    public void onSuccess(String s) {
                        sendResult(s);
                    }
                }, param);
            }
            // A non-null return from the target is passed back via toString; a void or null return
            // becomes success code 0 with the caller's id.
            if (result != null) return result.toString();
            return BleResponses.toResultJson(id, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when invoke threw, including exceptions raised inside the target; the page
        // then gets code 5.
        String json = BleResponses.toResultJson(id, 5);
        logResult(json);
        if (!TextUtils.isEmpty(callback)) {
            String script = String.format("%s(%s);", callback, json);
            getWebView().runJavascript(script);
        }
        return json;
    }

    @JavascriptInterface
    public String callScan(String m, String param) {
        // The id and callback are stored before m is checked, and keep the previous call's values
        // when param is empty or unparseable.
        CallBaseParameter bp = fromJson(param, CallBaseParameter.class);
        if (null != bp) {
            scanId = bp.id;
            scanCallback = bp.callback;
        }
        if (TextUtils.isEmpty(m)) {
            String json = BleResponses.toResultJson(0, 3);
            logResult(json);
            return json;
        }
        if ("scanCamera".equals(m) || "scanImage".equals(m)) {
            // Starts the scan with request code scanId + 1; the return only says the scan was
            // started, and the scanned text arrives later through onActivityResult. Both method
            // names start the same scan.
            getWebView().getLoadListen().startScanCode(scanId + 1);
            return BleResponses.toResultJson(0, 0);
        }
        // Any other method name gets code 3, the same as an empty one.
        return BleResponses.toResultJson(0, 3);
    }

    @Override
    public void onPageFinished() {

    }

    @JavascriptInterface
    public void exitProgram() {
        SystemUtils.logDebug("exitProgram");
        getWebView().getLoadListen().closePage();

    }


    // Permission results: the scan request uses scanId + 1, the location request uses locationId + 2.
    @Override
    public boolean onPermissionResult(int requestCode, boolean result) {
        if (requestCode == scanId + 1) {
            // Granted becomes code 0 and refused becomes 4, sent to whichever stored callback owns
            // the request code.
            String json = BleResponses.toResultJson(scanId, result ? 0 : 4);
            if (!result) {
                SystemUtils.showToast(getContext(), "权限申请失败，扫码功能无法使用");
            }
            logResult(json);
            if (!TextUtils.isEmpty(scanCallback)) {
                String script = String.format("%s(%s);", scanCallback, json);
                getWebView().runJavascript(script);
            }
        } else if (requestCode == locationId + 2) {
            String json = BleResponses.toResultJson(locationId, result ? 0 : 4);
            if (!result) {
                SystemUtils.showToast(getContext(), "权限申请失败，无法定位");
            }
            logResult(json);
            if (!TextUtils.isEmpty(locationCallback)) {
                String script = String.format("%s(%s);", locationCallback, json);
                getWebView().runJavascript(script);
            }
        }
        // The result is returned unchanged whether or not the request code belonged to this
        // bridge.
        return result;
    }

    @JavascriptInterface
    public String getLoginInfo(String param) {
        SystemUtils.logDebug("getLoginInfo:" + param);
        // Without a parseable param there is no id or callback, so only code 1 is returned.
        CallBaseParameter bp = fromJson(param, CallBaseParameter.class);
        if (null != bp) {
            int id = bp.id;
            String callback = bp.callback;
            UserInfo ui = getWebView().getLoadListen().getUserInfo();
            // Fills the reply from the user info held by the load listener; the open id is sent as
            // appId.
            LoginInfo lf = new LoginInfo(id, 0, BleResponses.getMessage(0));
            lf.userId = ui.getUserId();
            lf.token = ui.getAccessToken();
            lf.mobile = ui.getMobile();
            lf.appId = ui.getOpenId();
            String resultJson = gson.toJson(lf);
            if (null != callback) {
                String script = String.format("%s(%s);", callback, resultJson);
                SystemUtils.logDebug("script= " + script);
                getWebView().runJavascript(script);
            }
            return resultJson;
        }
        return BleResponses.toResultJson(0, 1);
    }

    @JavascriptInterface
    public String openLocation(String param) {
        CallBaseParameter bp = fromJson(param, CallBaseParameter.class);
        if (null != bp) {
            locationId = bp.id;
            locationCallback = bp.callback;
        }
        // The permission outcome is delivered later through onPermissionResult; the 0 returned
        // here only means the request was made. With id 3 the request code is 5.
        getWebView().getLoadListen().requestWebPermissions(locationId + 2, Manifest.permission.ACCESS_COARSE_LOCATION);
        return BleResponses.toResultJson(locationId, 0);
    }



    @JavascriptInterface
    public void toastMessage(String msg) {

        SystemUtils.showToast(getContext(), msg);
    }

    public Context getContext() {
        return getWebView().getContext();
    }

    /**
     * Returns 0 for an empty or unparseable param, the same value as an explicit id of 0.
     */
    protected int parseId(String param) {
        if (TextUtils.isEmpty(param)) {
            return 0;
        }
        CallBaseParameter bp = fromJson(param, CallBaseParameter.class);
        if (null != bp) {
            return bp.id;
        }
        return 0;
    }

    public H5WebView getWebView() {
        return webViewRef != null ? webViewRef.get() : null;
    }

    public void onPause() {

    }

    /**
     * Returns null for an empty string or any parse error, which callers treat as having no id and
     * no callback.
     */
    protected <T> T fromJson(String param, Class<T> clazz) {
        if (TextUtils.isEmpty(param)) {
            return null;
        }
        try {
            return gson.fromJson(param, clazz);
        } catch (Exception ex) {

        }

        return null;
    }

    public void logResult(String result) {
        SystemUtils.logWarn(result);
        if (H5WebView.sDebuggable) {
            // Escapes single quotes so the text fits inside the single-quoted alert string: it's
            // becomes it\'s. The \\n in the Java source is a literal backslash-n, which the JS
            // string turns into a line break.
            String msg = "DEBUG ERR MSG:\\n" + result.replaceAll("\\'", "\\\\'");
            getWebView().runJavascript(String.format("alert('%s')", msg));
        }
    }
}
