/*
 * Tests the whitelist screen and the homework-binding screen. The BindUsers and HwkDevices arrays
 * in the SettingsHosts bound record are what the screens' cloud calls read and change in place.
 * Rows are found in the RecyclerView by visible text, and deletes are confirmed through the latest
 * dialog's bt_confirm. Outcomes are checked both on the adapter's count and on the JSON arrays the
 * test built.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.printset.safety;

import static com.zalvobex.jolimark_inkjct.activity.file.FilesTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvobex.jolimark_inkjct.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.zalvobex.jolimark_inkjct.activity.homepage.printset.SettingsHosts;

/** The whitelist (list, delete with admins refused, add) and the homework-printer bindings, as the safety screen opens them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsSafetyListsTest {
    @Rule
    public final SettingsHosts hosts = new SettingsHosts();

    /** Taps the row's view that carries the text (the swipe menu's delete item), or its clickable parent. */
    private static void tap(View row, String text) {
        // find must locate the text under this row. The walk then climbs to the first ancestor
        // with a click listener and clicks it.
        View v = find(row, text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    /**
     * Depth-first search returning the first TextView whose text equals text exactly, or null when
     * the subtree has none.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    /**
     * Clicks bt_confirm on the most recently shown dialog, so call it right after the tap that
     * opened that dialog.
     */
    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_confirm).performClick();
    }

    @Test
    public void whitelistDeletesUsersButNotAdminsAndAdds() throws Exception {
        // UserId 1 is the admin, with MOBILE; UserId 2 is an ordinary user with an e-mail account.
        JSONArray users = new JSONArray()
                .put(new JSONObject().put("UserId", 1).put("Account", SettingsHosts.MOBILE).put("UserAlias", "me").put("BindType", 1).put("IsAdmin", 1))
                .put(new JSONObject().put("UserId", 2).put("Account", "a@b.example").put("UserAlias", "desk").put("BindType", 2).put("IsAdmin", 0));
        hosts.bound.put("BindUsers", users);
        SettingPrintUserActivity list = Robolectric.buildActivity(SettingPrintUserActivity.class, SettingsHosts.open(SettingPrintUserActivity.class)).setup().get();
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        // The test waits for both the adapter count and the laid-out children, because tap works
        // on rv's child views.
        waitFor(() -> rv.getAdapter().getItemCount() == 2 && rv.getChildCount() == 2);

        // Deleting the admin's row is refused with a toast. Deleting the second row drops the
        // adapter to 1 item and shrinks the users array itself to 1.
        tap(rv.getChildAt(0), "删除");
        confirm();
        assertEquals("管理员不允许删除", ShadowToast.getTextOfLatestToast());
        tap(rv.getChildAt(1), "删除");
        confirm();
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals("用户删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, users.length());

        // The add screen is started for result. After it finishes, the new account sits at index 1
        // of users, and handing back RESULT_OK reloads the list to 2 items.
        list.findViewById(R.id.ib_add).performClick();
        Intent add = shadowOf(list).getNextStartedActivityForResult().intent;
        SettingPrintUserAddActivity screen = Robolectric.buildActivity(SettingPrintUserAddActivity.class, add).setup().get();
        ((EditText) screen.findViewById(R.id.et_phone)).setText("13900000000");
        ((EditText) screen.findViewById(R.id.et_note)).setText("front desk");
        screen.findViewById(R.id.ib_gou).performClick();
        waitFor(screen::isFinishing);
        assertEquals("13900000000", users.getJSONObject(1).getString("Account"));
        shadowOf(list).receiveResult(add, Activity.RESULT_OK, null);
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
    }

    @Test
    public void homeworkBindingIsListedAndUnbound() throws Exception {
        JSONArray devices = new JSONArray().put(new JSONObject().put("NickName", "Tom").put("HeadImgurl", "").put("OpenId", "o1"));
        hosts.bound.put("HwkDevices", devices);
        SettingHomeWorkActivity screen = Robolectric.buildActivity(SettingHomeWorkActivity.class, SettingsHosts.open(SettingHomeWorkActivity.class)).setup().get();
        RecyclerView rv = screen.findViewById(R.id.recyclerView);
        waitFor(() -> rv.getChildCount() == 1);
        assertEquals("Tom", ((TextView) rv.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());

        // Tapping bt_relieve and confirming removes the binding from both the adapter and the
        // devices array.
        rv.getChildAt(0).findViewById(R.id.bt_relieve).performClick();
        confirm();
        waitFor(() -> rv.getAdapter().getItemCount() == 0);
        assertEquals("解除绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, devices.length());
    }
}
