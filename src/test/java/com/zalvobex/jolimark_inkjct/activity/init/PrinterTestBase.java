/*
 * Base class for printer tests. Before each test it closes the app's UDP, TCP and Bluetooth
 * singletons, starts CloudStandIn and PrinterStandIn and points the app at them, then turns
 * first-run off and stores the token "tk", which the cloud is set to accept. After each test it
 * closes the links again and stops both hosts. Subclasses add cloud printers with cloudPrinter,
 * get a start intent from a home tile with openFromHomeTile, and pick a printer with tapPrinter.
 */
package com.zalvobex.jolimark_inkjct.activity.init;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.bean.SBInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import app.util.SharedPrefs;
import stubs.CloudStandIn;
import stubs.PrinterStandIn;

import static com.zalvobex.jolimark_inkjct.activity.file.FilesTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

/** A logged-in user, the stand-in cloud and the stand-in LAN printer (SN0001), pointed at by the app's settings. */
public abstract class PrinterTestBase {
    protected CloudStandIn cloud;
    protected PrinterStandIn printer;

    @Before
    public void startHosts() throws Exception {
        resetLinks();
        cloud = new CloudStandIn().start().pointAppHere().printRoutes();
        printer = new PrinterStandIn().start(PrinterStandIn.freeUdpPort()).pointAppHere();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("isFirst1", false).commit();
        new SharedPrefs(RuntimeEnvironment.getApplication()).putString("AccessToken", "tk");
        // The same token sits in the app's prefs and in the cloud's accepted set, so the app's
        // requests count as logged in.
        cloud.tokens.add("tk");
    }

    @After
    public void stopHosts() throws Exception {
        // Links are closed before the hosts stop.
        resetLinks();
        cloud.stop();
        printer.stop();
    }

    /** The app's link singletons outlive a test's application: close them as the app's exit would. */
    static void resetLinks() throws Exception {
        app.udp.UdpManager.getInstance().release();
        app.socket.TcpConnection.getInstance(RuntimeEnvironment.getApplication()).destroy();
        dropBleManager();
    }

    /** The Bluetooth manager singleton keeps the application it was made with. */
    static void dropBleManager() throws Exception {
        // Setting the static field "instance" to null makes the next BleManager.getInstance build
        // a new manager on the current application.
        java.lang.reflect.Field ble = app.bluetooth.BleManager.class.getDeclaredField("instance");
        ble.setAccessible(true);
        ble.set(null, null);
    }

    protected void cloudPrinter(String sn, int isAdmin, int isRemote) throws Exception {
        // Adds one printer record to the cloud's list, with the given admin and remote flags.
        cloud.printers.put(new JSONObject().put("PrinterCode", sn).put("PrinterName", "P-" + sn).put("PrinterType", 3)
                .put("IsAdmin", isAdmin).put("IsRemote", isRemote).put("PrinterStatus", 0).put("BindEmail", "").put("CartridgeVol", 90));
    }

    /** Opens an app tile (1 document printing, 2 needle printing) of the home page's "my apps"; returns the intent it starts. */
    protected Intent openFromHomeTile(int appId) throws Exception {
        // The cloud returns this app in the user's list, so the wait below looks for exactly one
        // item.
        cloud.userApps.put(new JSONObject().put("AppId", appId).put("AppName", "app" + appId).put("IconUrl", "").put("LinkUrl", "")
                .put("AppIntroduction", "").put("IsBind", 0));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView apps = main.findViewById(R.id.rv_my_app);
        waitFor(() -> apps.getAdapter() != null && apps.getAdapter().getItemCount() == 1);
        com.zalvobex.jolimark_inkjct.activity.homepage.HomeStandIn.item(apps, 0).performClick();
        // peek waits without consuming the intent; get then takes the intent the tile started.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    /** Waits until the printer list shows sn, then taps its row. */
    protected static void tapPrinter(com.zalvobex.jolimark_inkjct.activity.homepage.documentprint.other.ChooseNeedlePrintActivity chooser, String sn) throws InterruptedException {
        // The presenter's list is read live, so the wait sees printers as they are found.
        List<SBInfo> list = chooser.getPresenter().getPrinters();
        waitFor(() -> list.stream().anyMatch(p -> sn.equals(p.getSn())));
        RecyclerView rv = chooser.findViewById(R.id.recyclerView);
        // The search below cannot run past the end, because the wait above proved that sn is in
        // the list.
        int pos = 0;
        while (!sn.equals(list.get(pos).getSn())) pos++;
        // A measure and a fixed 1080 by 1920 layout make the RecyclerView bind its rows; without
        // them findViewHolderForAdapterPosition has no holder to return.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        rv.findViewHolderForAdapterPosition(pos).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }
}
