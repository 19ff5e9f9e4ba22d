/*
 * Tests RelationAppActivity, which lists apps for a printer and binds the chosen ones through the
 * cloud. setUp starts HomeStandIn.cloud(true) and tearDown stops it. open() passes print_type 3
 * and HomeStandIn.SN and waits for the grid to hold five items. The tests cover four cases: a bind
 * followed by network setup, an empty choice, a bind the cloud refuses, and an intent that opens
 * straight on the error page.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.relation;

import static com.zalvobex.jolimark_inkjct.activity.file.FilesTestSupport.waitFor;
import static com.zalvobex.jolimark_inkjct.activity.homepage.HomeStandIn.count;
import static com.zalvobex.jolimark_inkjct.activity.homepage.HomeStandIn.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.homepage.HomeStandIn;
import com.zalvobex.jolimark_inkjct.activity.homepage.config.ConfigWifiActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.util.SharedPrefs;
import stubs.CloudStandIn;

/** Linking a bound printer to apps (RelationAppActivity as the home page opens it after a bind). */
@RunWith(RobolectricTestRunner.class)
public class HomeRelationTest {
    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        cloud = HomeStandIn.cloud(true);
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /**
     * Waits on count(grid) rather than on the adapter, so items are tapped only once all five are
     * present.
     */
    private RelationAppActivity open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RelationAppActivity.class)
                .putExtra("print_type", 3).putExtra("sn", HomeStandIn.SN);
        RelationAppActivity activity = Robolectric.buildActivity(RelationAppActivity.class, intent).setup().get();
        RecyclerView grid = activity.findViewById(R.id.rv_app);
        waitFor(() -> count(grid) == 5);
        return activity;
    }

    @Test
    public void chosenAppsAreLinkedThenNetworkSetupOpens() throws Exception {
        RelationAppActivity activity = open();
        // Tapping items 1 and 3 selects them; BindPrintApp is expected to receive AppId "3,10" for
        // that pair. The cloud's userApps then holds 2 entries, and need_refresh is true in
        // SharedPrefs.
        item(activity.findViewById(R.id.rv_app), 1).performClick();
        item(activity.findViewById(R.id.rv_app), 3).performClick();
        activity.findViewById(R.id.bt_ok).performClick();
        // A successful bind swaps in a layout that has bt_config_net, which starts
        // ConfigWifiActivity with type 0 and the sn and finishes this screen.
        waitFor(() -> activity.findViewById(R.id.bt_config_net) != null);

        assertEquals("3,10", cloud.last("/imc/printer/BindPrintApp").params.get("AppId"));
        assertEquals(2, cloud.userApps.length());
        assertTrue(SharedPrefs.getInstance().getBoolean("need_refresh", false));
        activity.findViewById(R.id.bt_config_net).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConfigWifiActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("type", -1));
        assertEquals(HomeStandIn.SN, next.getStringExtra("sn"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noChoiceIsRefusedAndRefusedBindShowsTheMessage() throws Exception {
        RelationAppActivity activity = open();
        // With nothing selected, OK only shows a toast.
        activity.findViewById(R.id.bt_ok).performClick();
        assertEquals("请至少选择一个应用进行关联", ShadowToast.getTextOfLatestToast());

        // Removing the cloud's printer entry makes the next bind fail, and the cloud's message is
        // shown in tv_error_hint.
        cloud.printers.remove(0);
        item(activity.findViewById(R.id.rv_app), 1).performClick();
        activity.findViewById(R.id.bt_ok).performClick();
        waitFor(() -> activity.findViewById(R.id.tv_error_hint) != null);
        TextView hint = activity.findViewById(R.id.tv_error_hint);
        assertNotNull(hint);
        assertEquals("打印机未绑定", hint.getText().toString());
    }

    @Test
    public void refusedScanOpensOnTheErrorPage() throws Exception {
        // print_type -1 plus a data text makes the screen open on the error page showing that
        // text; bt_back finishes it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RelationAppActivity.class)
                .putExtra("print_type", -1).putExtra("data", "打印机编码不能为空");
        RelationAppActivity activity = Robolectric.buildActivity(RelationAppActivity.class, intent).setup().get();
        assertEquals("打印机编码不能为空", ((TextView) activity.findViewById(R.id.tv_error_hint)).getText().toString());
        activity.findViewById(R.id.bt_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
