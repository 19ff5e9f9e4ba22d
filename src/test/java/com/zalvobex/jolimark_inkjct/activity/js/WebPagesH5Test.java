/*
 * Robolectric tests of H5Activity, the in-app web page, and of JsBridge, the "ym" interface the
 * page calls. Static helpers open the activity with a URL and a type, reach the platform WebView
 * and its shadow, fetch the bridge, build GET requests for the web view client, and parse the JSON
 * passed to a named page callback; WebPagesBleTest reuses them. The tests cover title and URL
 * handling, the back key, a notice dialog, login info, error codes, scanning, local images served
 * to the page and the file chooser.
 */
package com.zalvobex.jolimark_inkjct.activity.js;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.js.ble.JsBridge;
import com.zalvobex.jolimark_inkjct.bean.MyConstants;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import app.util.SharedPrefs;
import app.util.SystemUtils;

/** In-app web pages as the home page opens them (H5Activity) and the window.ym bridge the page calls. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesH5Test {
    static final String PAGE = "http://127.0.0.1:1/app/index.html";

    /** H5Activity as the home page's app tile opens it. */
    static H5Activity open(int type) {
        // "data" carries the page URL and "type" the app id; the appId that getLoginInfo answers
        // comes from this type.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), H5Activity.class).putExtra("data", PAGE).putExtra("type", type);
        return Robolectric.buildActivity(H5Activity.class, i).setup().get();
    }

    /** The platform web view that the X5 view runs on here. */
    static WebView page(H5Activity a) {
        return (WebView) ((H5WebView) a.findViewById(R.id.webView)).getView();
    }

    static ShadowWebView shadow(H5Activity a) {
        return shadowOf(page(a));
    }

    static JsBridge ym(H5Activity a) {
        return (JsBridge) shadow(a).getJavascriptInterface("ym");
    }

    /**
     * A minimal main-frame GET request, enough to pass to shouldOverrideUrlLoading and
     * shouldInterceptRequest.
     */
    static WebResourceRequest get(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /** The JSON the page's named callback was last called with. */
    static JSONObject lastCallback(H5Activity a, String callback) throws Exception {
        // Callbacks are evaluated as name(json) followed by two more characters. After the prefix
        // check, the substring drops the name, the open bracket and the last two characters, so
        // onScan({"a":1}); gives {"a":1}. Only the latest evaluation is read, so an earlier
        // callback is lost once another one runs.
        String js = shadow(a).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith(callback + "("));
        return new JSONObject(js.substring(callback.length() + 1, js.length() - 2));
    }

    @Test
    public void pageOpensWithTitleHistoryAndDialer() {
        H5Activity a = open(5);
        assertEquals(PAGE, shadow(a).getLastLoadedUrl());
        TextView title = a.findViewById(R.id.tv_title);
        // This fixed title shows until the page reports its own, which then replaces it.
        assertEquals("应用详情", title.getText().toString());
        shadow(a).getWebChromeClient().onReceivedTitle(page(a), "Shop");
        assertEquals("Shop", title.getText().toString());

        // The activity takes over a tel: link (returning true) and opens the dialer; an http link
        // is loaded in the same view.
        assertTrue(shadow(a).getWebViewClient().shouldOverrideUrlLoading(page(a), get("tel:10086")));
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        shadow(a).getWebViewClient().shouldOverrideUrlLoading(page(a), get("http://127.0.0.1:1/app/next.html"));
        assertEquals("http://127.0.0.1:1/app/next.html", shadow(a).getLastLoadedUrl());

        // With history present, the back key goes back once inside the page and leaves the
        // activity open.
        shadow(a).setCanGoBack(true);
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadow(a).getGoBackInvocations());
        assertFalse(a.isFinishing());
    }

    @Test
    public void app24ShowsTheServiceNotice() {
        // Type 24 opens a notice dialog when the page starts; its text must contain a fixed date.
        open(24);
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.tv_text);
        assertTrue(text.getText().toString().contains("2020-08-31"));
    }

    @Test
    public void getLoginInfoAnswersTheStoredUser() throws Exception {
        // Stored before the activity opens; getLoginInfo answers from these prefs and reads userid
        // back as a number.
        SharedPrefs.getInstance().putString(MyConstants.ACCESSTOKEN, "tok");
        SharedPrefs.getInstance().putString(MyConstants.MOBILELOG, "13800000000");
        SharedPrefs.getInstance().putString("userid", "42");
        H5Activity a = open(5);
        JSONObject answer = new JSONObject(ym(a).getLoginInfo("{\"id\":7,\"callback\":\"onLogin\"}"));
        assertEquals(0, answer.getInt("resultCode"));
        assertEquals(42, answer.getInt("userId"));
        assertEquals("tok", answer.getString("token"));
        assertEquals("13800000000", answer.getString("mobile"));
        assertEquals("5", answer.getString("appId"));
        // The same answer is returned to the caller and passed to the onLogin callback.
        assertEquals(answer.toString(), lastCallback(a, "onLogin").toString());

        ym(a).toastMessage("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        ym(a).exitProgram();
        assertTrue(a.isFinishing());
    }

    @Test
    public void bridgeAnswersErrorCodes() throws Exception {
        H5Activity a = open(5);
        // Result codes by case: 1 for parameters that are not JSON, 3 for an unknown scan method,
        // and 2 for an unknown Bluetooth call, which also reaches the page's callback.
        assertEquals(1, new JSONObject(ym(a).getLoginInfo("not json")).getInt("resultCode"));
        assertEquals(3, new JSONObject(ym(a).callScan("scanVoice", "{\"id\":2}")).getInt("resultCode"));
        assertEquals(2, new JSONObject(ym(a).callBlueTooth("noSuchCall", "{\"id\":3,\"callback\":\"onBle\"}")).getInt("resultCode"));
        assertEquals(2, lastCallback(a, "onBle").getInt("resultCode"));

        ym(a).openLocation("{\"id\":4,\"callback\":\"onLocation\"}");
        // Request code 6 with result -1, the platform's PERMISSION_DENIED, makes the location call
        // answer 4.
        a.onRequestPermissionsResult(6, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{-1});
        assertEquals(4, lastCallback(a, "onLocation").getInt("resultCode"));
    }

    @Test
    public void scannedCodeOrCancelReachesThePage() throws Exception {
        // Camera permission is granted up front, and with it scanCamera starts H5ScanCodeActivity
        // for a result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        H5Activity a = open(5);
        ym(a).callScan("scanCamera", "{\"id\":1,\"callback\":\"onScan\"}");
        Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(H5ScanCodeActivity.class.getName(), scan.getComponent().getClassName());

        H5ScanCodeActivity scanner = Robolectric.buildActivity(H5ScanCodeActivity.class, scan).setup().get();
        scanner.onScanSuccess("CODE-1");
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        // Robolectric does not deliver results between activities by itself, so the scanner's
        // result intent is passed back here.
        shadowOf(a).receiveResult(scan, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        assertEquals("CODE-1", lastCallback(a, "onScan").getString("resultData"));

        ym(a).callScan("scanCamera", "{\"id\":1,\"callback\":\"onScan\"}");
        Intent again = shadowOf(a).getNextStartedActivityForResult().intent;
        H5ScanCodeActivity back = Robolectric.buildActivity(H5ScanCodeActivity.class, again).setup().get();
        back.onBackPressed();
        // Back leaves the scanner with result code -5, which reaches the page's callback as its
        // resultCode.
        assertEquals(-5, shadowOf(back).getResultCode());
        shadowOf(a).receiveResult(again, -5, null);
        assertEquals(-5, lastCallback(a, "onScan").getInt("resultCode"));
    }

    @Test
    public void localImagesAreServedAndFilesUploaded() throws Exception {
        File img = new File(SystemUtils.getAppStorageDir(), "ymPrint" + MyConstants.WEBCACHE + "/a.jpg");
        img.getParentFile().mkdirs();
        Files.write(img.toPath(), new byte[]{1, 2, 3});
        H5Activity a = open(5);
        WebResourceResponse r = shadow(a).getWebViewClient().shouldInterceptRequest(page(a), get("http://androidimg" + img.getPath()));
        assertEquals("image/jpg", r.getMimeType());
        byte[] got = new byte[3];
        assertEquals(3, r.getData().read(got));
        assertArrayEquals(new byte[]{1, 2, 3}, got);

        Uri[][] chosen = new Uri[1][];
        // The callback stores the chosen Uris; a result carrying one data Uri gives an array
        // holding only that Uri.
        shadow(a).getWebChromeClient().onShowFileChooser(page(a), v -> chosen[0] = v, null);
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri file = Uri.parse("content://files/1");
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, chosen[0]);
    }
}
