package com.zalvobex.jolimark_inkjct.activity.homepage;

import static com.zalvobex.jolimark_inkjct.activity.file.FilesTestSupport.waitFor;
import static com.zalvobex.jolimark_inkjct.activity.homepage.HomeStandIn.count;
import static com.zalvobex.jolimark_inkjct.activity.homepage.HomeStandIn.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvobex.banner.Banner;
import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.ELableStartActivity;
import com.zalvobex.jolimark_inkjct.activity.homepage.printset.SettingPrinterActivity;
import com.zalvobex.jolimark_inkjct.activity.homepage.printset.safety.SettingPrintNameActivity;
import com.zalvobex.jolimark_inkjct.activity.homepage.relation.RelationAppActivity;
import com.zalvobex.jolimark_inkjct.activity.init.MainActivity;
import com.zalvobex.jolimark_inkjct.activity.js.H5Activity;
import com.zalvobex.jolimark_inkjct.activity.js.H5ScanCodeActivity;
import com.zalvobex.jolimark_inkjct.activity.login.LoginActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.util.SharedPrefs;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.CloudStandIn;

/** The home tab of MainActivity on the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest {
    /**
     * Created by start and stopped in tearDown; every test calls start first, so it is set by
     * then.
     */
    private CloudStandIn cloud;
    private MainActivity main;
    /**
     * Kept so a test can drive the activity's lifecycle again, as pause and resume do in the
     * binding test.
     */
    private ActivityController<MainActivity> controller;

    private MainActivity start(boolean loggedIn) throws Exception {
        cloud = HomeStandIn.cloud(loggedIn);
        cloud.userApps.put(HomeStandIn.app(9, "扫码点餐"));
        // Written before the activity is built so that it starts with isFirst1 already false.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("isFirst1", false).commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Five centre tiles, the ad request and, when logged in, one user app are what start waits
        // for before any test taps.
        waitFor(() -> count(main.findViewById(R.id.rv_center_app)) == 5 && cloud.last("/imc/printer/GetAd") != null
                && (!loggedIn || count(main.findViewById(R.id.rv_my_app)) == 1));
        return main;
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /**
     * Pops the next recorded intent, or null when nothing was started.
     */
    private Intent next() {
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void homeShowsAdsAppsAndPrintersAndOpensThem() throws Exception {
        start(true);
        Banner banner = main.findViewById(R.id.banner);
        assertEquals(1, banner.getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.lin_my_device).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.lin_add_dev).getVisibility());
        View printer = item(main.findViewById(R.id.rv_my_device), 0);
        assertEquals(HomeStandIn.SN, ((TextView) printer.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("80%", ((TextView) printer.findViewById(R.id.tv_ml)).getText().toString());
        RecyclerView center = main.findViewById(R.id.rv_center_app);
        // The fifth centre tile is the one that opens MoreAppActivity in the more-apps test.
        assertEquals("更多", ((TextView) item(center, 4).findViewById(R.id.tv_name)).getText().toString());

        printer.performClick();
        Intent settings = next();
        assertEquals(SettingPrinterActivity.class.getName(), settings.getComponent().getClassName());
        // A printer tile opens its settings screen with "type" 3.
        assertEquals(3, settings.getIntExtra("type", 0));
        ((android.view.ViewGroup) banner.getChildAt(0)).getChildAt(0).performClick();
        Intent ad = next();
        assertEquals(H5Activity.class.getName(), ad.getComponent().getClassName());
        assertEquals(cloud.url() + "/ad/1", ad.getStringExtra("data"));
    }

    @Test
    public void printerTileRenamesThePrinterThroughItsMenu() throws Exception {
        start(true);
        JSONObject printer = cloud.printers.getJSONObject(0);
        // The handler blocks for up to 20 seconds on this latch, which holds the printer's
        // basic-info reply back.
        CountDownLatch infoHeld = new CountDownLatch(1); // the printer's basic info comes back late
        cloud.routeLoggedIn("/imc/device/GetPrinterBasicInfo", r -> {
            infoHeld.await(20, TimeUnit.SECONDS);
            return new JSONObject().put("PrinterName", printer.getString("PrinterName")).put("AdminMobile", "13800000000");
        });
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        item(main.findViewById(R.id.rv_my_device), 0).performClick();
        SettingPrinterActivity menu = Robolectric.buildActivity(SettingPrinterActivity.class, next()).setup().get();
        menu.findViewById(R.id.re_set_name).performClick();
        // While the basic info is still missing, the rename row starts nothing.
        assertNull(shadowOf(menu).getNextStartedActivity());
        // Releasing the latch lets the reply through; the admin phone then appears, and the rename
        // row works.
        infoHeld.countDown();
        TextView phone = menu.findViewById(R.id.tv_phone);
        waitFor(() -> "13800000000".equals(phone.getText().toString()));
        menu.findViewById(R.id.re_set_name).performClick();
        Intent rename = shadowOf(menu).getNextStartedActivityForResult().intent;
        SettingPrintNameActivity screen = Robolectric.buildActivity(SettingPrintNameActivity.class, rename).setup().get();
        EditText name = screen.findViewById(R.id.et_name);
        assertEquals("P-" + HomeStandIn.SN, name.getText().toString());
        // Typed text is filtered as it is entered: the space and "!" are dropped.
        name.setText("Office 2!");
        assertEquals("Office2", name.getText().toString());
        screen.findViewById(R.id.ib_gou).performClick();
        waitFor(screen::isFinishing);
        assertEquals("Office2", cloud.printers.getJSONObject(0).getString("PrinterName"));
        // The rename result is forwarded by hand, and the menu's title then shows the new name.
        shadowOf(menu).receiveResult(rename, Activity.RESULT_OK, null);
        assertEquals("Office2", ((TextView) menu.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void loggedOutShowsAddDevicePanelAndScanAsksToLogIn() throws Exception {
        start(false);
        assertEquals(View.VISIBLE, main.findViewById(R.id.lin_add_dev).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.lin_my_device).getVisibility());
        main.findViewById(R.id.tv_add_dev).performClick();
        // Logged out, adding a device asks for confirmation, and the confirm leads to the login
        // screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_confirm).performClick();
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void appTileOpensItsPageUnlessTakenDown() throws Exception {
        start(true);
        item(main.findViewById(R.id.rv_my_app), 0).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent page = next();
        assertEquals(H5Activity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1/h5/9", page.getStringExtra("data"));
        assertEquals(9, page.getIntExtra("type", 0));
        assertTrue((page.getFlags() & Intent.FLAG_ACTIVITY_NEW_DOCUMENT) != 0);
        // Each tap first asks the cloud for the app's status by its id.
        assertEquals("9", cloud.last("/imc/printer/GetAppStatus").params.get("appId"));

        // A status of 0 means the app was taken down; app 3 is added so that the reload shows two
        // apps.
        cloud.appStatus.put(9, 0);
        cloud.userApps.put(HomeStandIn.app(3, "电子标签"));
        item(main.findViewById(R.id.rv_my_app), 0).performClick();
        waitFor(() -> count(main.findViewById(R.id.rv_my_app)) == 2); // taken down: "my apps" reloaded
        // A taken-down app opens nothing.
        assertEquals(null, next());
        item(main.findViewById(R.id.rv_my_app), 1).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(ELableStartActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void moreAppsListsCenterAppsAndFiltersByName() throws Exception {
        start(true);
        item(main.findViewById(R.id.rv_center_app), 4).performClick();
        Intent more = next();
        MoreAppActivity activity = Robolectric.buildActivity(MoreAppActivity.class, more).setup().get();
        waitFor(() -> count(activity.findViewById(R.id.rv_center_app)) == 5 && count(activity.findViewById(R.id.rv_my_app)) == 1);
        // The more-apps screen asks GetApp for type "1".
        assertEquals("1", cloud.last("/imc/printer/GetApp").params.get("type"));
        ((TextView) activity.findViewById(R.id.et_search)).setText("打印");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rv_search_app).getVisibility());
        // Typing in the search box shows a separate result list with the two matching apps.
        assertEquals(2, count(activity.findViewById(R.id.rv_search_app)));
        item(activity.findViewById(R.id.rv_search_app), 1).performClick();
        assertEquals("http://127.0.0.1/intro/11", shadowOf(activity).getNextStartedActivity().getStringExtra("data"));
        // Clearing the search hides the result list again.
        activity.findViewById(R.id.ib_clear).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.rv_search_app).getVisibility());
    }

    /** Taps the scan button, shows the scanner a QR code of the text and hands its result to the home tab. */
    private void scan(String text) throws Exception {
        main.findViewById(R.id.bt_sm).performClick();
        Intent scan = next();
        assertEquals(H5ScanCodeActivity.class.getName(), scan.getComponent().getClassName());
        ActivityController<H5ScanCodeActivity> scanner = Robolectric.buildActivity(H5ScanCodeActivity.class, scan).setup();
        // Shows the scanner a frame carrying the text; the scanner finishes with RESULT_OK.
        HomeScanFrames.show(scanner.get(), text);
        assertEquals(Activity.RESULT_OK, shadowOf(scanner.get()).getResultCode());
        // The scanner's result is forwarded by hand, as Robolectric does not deliver it between
        // separately built activities.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, shadowOf(scanner.get()).getResultIntent());
        scanner.pause().stop().destroy();
        // Binding happens in the background, and the outcome is whatever activity gets started.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
    }

    @Test
    public void scannedPrinterCodeIsBoundThenLinkingOpens() throws Exception {
        start(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        scan("http://menu.example/table/7"); // no printer of the cloud's: refused, the error page tells why
        RelationAppActivity error = Robolectric.buildActivity(RelationAppActivity.class, next()).setup().get();
        assertEquals("打印机不存在", ((TextView) error.findViewById(R.id.tv_error_hint)).getText().toString());
        assertEquals(1, cloud.printers.length());

        cloud.knownPrinters.add("SN0099");
        scan("http://fapiao.vendor.example/Invoice/Printer/SN0099");
        Intent link = next();
        assertEquals(RelationAppActivity.class.getName(), link.getComponent().getClassName());
        assertEquals(3, link.getIntExtra("print_type", 0));
        assertEquals("SN0099", link.getStringExtra("sn"));
        assertEquals("SN0099", cloud.printers.getJSONObject(1).getString("PrinterCode"));
        // A successful bind sets need_refresh so that the home tab reloads.
        assertTrue(SharedPrefs.getInstance().getBoolean("need_refresh", false));
        controller.pause().resume(); // back on the home tab: the flag reloads it
        // The reload shows both printers, and the flag is cleared afterwards.
        waitFor(() -> count(main.findViewById(R.id.rv_my_device)) == 2);
        assertFalse(SharedPrefs.getInstance().getBoolean("need_refresh", true));
    }

    @Test
    public void scannedTextIsNormalisedBeforeBinding() throws Exception {
        start(true);
        String[][] cases = {
                {"A123456789", "123456789"},                      // 10-13 chars: a leading letter goes
                {"1234567890", "1234567890"},
                {"https://fapiao.vendor.example/Invoice/Printer/SN77", "SN77"},
                {"http://x.example/bind?PrinterCode=AB12&t=1", "AB12"},
                {"https://we.qq.com/d/abc#QQ5566", "QQ5566"},
                {"SN00123456-07", "N00123456-07"},                // 13 chars: the first rule wins
                {"P0012345678901-2", "P0012345678901"},
                {"SHORT-1", "SHORT-1"},
        };
        // The home fragment is the first one attached to MainActivity.
        HomePageFragment home = (HomePageFragment) main.getSupportFragmentManager().getFragments().get(0);
        for (String[] c : cases) {
            // The request count before each case lets the wait pick up only the new bind request.
            int seen = cloud.seen.size();
            // Request code 2 is the one the scan button's result arrives with; calling it directly
            // skips the scanner.
            home.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("data", c[0]));
            waitFor(() -> cloud.seen.size() > seen && shadowOf(main).peekNextStartedActivity() != null);
            // The raw input is the failure message, so a failing case names itself.
            assertEquals(c[0], c[1], cloud.last("/imc/printer/BindPrinter").params.get("PrinterCode"));
            // Drains the started intent so the next case waits for a fresh one.
            next();
        }
        home.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("data", ""));
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent refused = next();
        // Empty text is refused without binding: the error screen gets "print_type" -1 and the
        // message in "data".
        assertEquals(-1, refused.getIntExtra("print_type", 0));
        assertEquals("打印机编码不能为空", refused.getStringExtra("data"));
    }
}
