/*
 * Covers entry into and exit from the e-label module: the home tile launch with its token fetch by
 * phone number, print-result polling, the personal page with its help page, a refused token, and a
 * refused storage permission. Activities are launched through the base class and followed with
 * next, which launches the intent the previous screen started. Timed steps are driven by idling
 * the main looper for the delays the screens wait on. Shared preferences carry the phone number
 * and the e_token between screens.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.elable;

import android.preference.PreferenceManager;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebView;
import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.bean.PrintResult;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.create.PrintResultActivity;
import com.zalvobex.jolimark_inkjct.activity.init.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import static com.zalvobex.jolimark_inkjct.activity.file.FilesTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import org.robolectric.shadows.ShadowToast;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ElableModuleTest extends ElableTestBase {

    @Test
    public void enteringFromTheHomeTileFetchesTheTokenByPhoneAndOpensTheMainScreen() throws Exception {
        // A separate home cloud stub serves the home page's app list; the one bound app added here
        // becomes the first tile, and the stub is stopped once that tile has started the module.
        stubs.CloudStandIn home = com.zalvobex.jolimark_inkjct.activity.homepage.HomeStandIn.cloud(true);
        home.userApps.put(new JSONObject().put("AppId", 3).put("AppName", "电子标签").put("IconUrl", "").put("LinkUrl", "").put("AppIntroduction", "").put("IsBind", 1));
        MainActivity main = launch(MainActivity.class, null);
        androidx.recyclerview.widget.RecyclerView apps = main.findViewById(R.id.rv_my_app);
        waitFor(() -> apps.getAdapter().getItemCount() > 0);
        com.zalvobex.jolimark_inkjct.activity.homepage.HomeStandIn.item(apps, 0).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        home.stop();
        ELableStartActivity start = next(main, ELableStartActivity.class);
        // Idling 2100 ms lets the start screen's delay pass; it then fetches a token for the phone
        // number stored by the base class and finishes.
        ShadowLooper.idleMainLooper(2100, java.util.concurrent.TimeUnit.MILLISECONDS);
        waitFor(start::isFinishing);
        assertEquals("13800000000", cloud.last("GET", "/api/accounts/token").params.get("phoneNumber"));
        String token = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("e_token", "");
        // The stored token must be one the e-label stub issued, not a value written by the test.
        assertTrue(cloud.tokens.contains(token));
        next(start, ELableMainActivity.class);
    }

    @Test
    public void printJobIsQueriedEveryFiveSecondsUntilPrinted() throws Exception {
        signIn();
        // The stub reports the order printed only after two queries, so the text goes from the
        // submitted message to waiting and then to success.
        cloud.queriesUntilPrinted = 2;
        cloud.orders.put("o1", new JSONObject().put("orderId", "o1").put("queries", 0));
        PrintResult sent = new PrintResult();
        sent.orderId = "o1";
        sent.status = 1;
        sent.message = "已提交打印";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrintResultActivity.class).putExtra("e_data", sent);
        PrintResultActivity result = launch(PrintResultActivity.class, intent);
        TextView text = result.findViewById(R.id.tv_result);
        assertEquals("已提交打印", text.getText().toString());
        // The first five-second tick gives the first query, which is not yet printed.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        waitFor(() -> "等待打印".equals(text.getText().toString()));
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        waitFor(() -> "打印成功".equals(text.getText().toString()));
        assertEquals("o1", cloud.last("GET", "/api/printtasks/query").params.get("orderId"));
        result.findViewById(R.id.ib_back).performClick();
        Intent back = shadowOf(result).getNextStartedActivity();
        assertEquals(ELableMainActivity.class.getName(), back.getComponent().getClassName());
        // Back returns to the main e-label screen with CLEAR_TOP, so the existing instance is
        // reused and the screens above it are cleared instead of a second one being stacked.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void myPageShowsTheUserAndOpensTheHelpPage() throws Exception {
        signIn();
        // The personal page reads this nickname preference; commit writes it before the activity
        // starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("nickname", "Lin").commit();
        ELableMainActivity main = launch(ELableMainActivity.class, null);
        main.findViewById(R.id.rb_e_my).performClick();
        ShadowLooper.idleMainLooper();
        // Switching to the personal tab hides the search button that the label tabs show.
        assertEquals(View.GONE, main.findViewById(R.id.ib_search).getVisibility());
        View help = main.findViewById(R.id.re_help);
        // The name text is a sibling of the help row under the same parent.
        assertEquals("Lin", ((TextView) ((View) help.getParent()).findViewById(R.id.tv_name)).getText().toString());
        help.performClick();
        HelpActivity page = next(main, HelpActivity.class);
        assertEquals("操作说明", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(cloud.url() + "/help/index.html", ((WebView) page.findViewById(R.id.webView)).getUrl());
        assertEquals(cloud.url() + "/help/index.html", page.getIntent().getStringExtra("weburl"));
        // The download callback is called directly; the help page hands the file URL to an
        // ACTION_VIEW intent rather than downloading it itself.
        page.onDownloadStart(cloud.url() + "/files/icon-star.png", "", "", "image/png", 100);
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(cloud.url() + "/files/icon-star.png", browser.getDataString());
    }

    @Test
    public void aRefusedTokenIsClearedAndLeadsBackToTheMainScreen() throws Exception {
        signIn();
        // With the stub's token set emptied, the e_token stored by signIn is refused on the first
        // request.
        cloud.tokens.clear();
        ELableMainActivity main = launch(ELableMainActivity.class, null);
        waitFor(main::isFinishing);
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("e_token", ""));
        assertEquals("登录异常,请重新启动应用", ShadowToast.getTextOfLatestToast());
        Intent home = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // A refusal clears e_token, shows a toast, finishes, and starts the app's main screen with
        // type 20.
        assertEquals(20, home.getIntExtra("type", 0));
    }

    @Test
    public void aRefusedStoragePermissionClosesTheModule() throws Exception {
        // Overrides the grant made in the base class setup for this one permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ELableStartActivity start = launch(ELableStartActivity.class, null);
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(start).getLastRequestedPermission();
        // Robolectric records the permission request without answering it, so the test answers
        // with a denial itself.
        start.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        assertEquals("权限申请失败", ShadowToast.getTextOfLatestToast());
        assertTrue(start.isFinishing());
        // The module closes before any token request reaches the stub.
        assertEquals(null, cloud.last("GET", "/api/accounts/token"));
    }
}
