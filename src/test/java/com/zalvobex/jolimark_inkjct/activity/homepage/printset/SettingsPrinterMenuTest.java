/*
 * Drives the printer settings menu and the screens it opens, under Robolectric, with the
 * SettingsHosts rule holding the cloud, the bound-printer record and the LAN printer those screens
 * talk to. Each test builds a SettingPrinterActivity or a child screen from an intent, taps its
 * views, and uses waitFor until background work shows in the UI or in the state that hosts
 * records. A child started for result is built separately from the captured intent, and its result
 * is handed back with receiveResult so the parent's handling can be checked.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.printset;

import static com.zalvobex.jolimark_inkjct.activity.file.FilesTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.homepage.printset.safety.SettingPrintEmailActivity;
import com.zalvobex.jolimark_inkjct.activity.homepage.printset.safety.SettingPrintNameActivity;
import com.zalvobex.jolimark_inkjct.view.SlipButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.util.SharedPrefs;

/** The printer's menu as the home page opens it: its info, the screens it opens, unbinding, renaming, remote printing and e-mail. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPrinterMenuTest {
    /**
     * JUnit makes a new test object for each test method, so each test gets its own SettingsHosts.
     * Tests change hosts.bound, hosts.cloud and hosts.printer and then read them back.
     */
    @Rule
    public final SettingsHosts hosts = new SettingsHosts();

    /**
     * Builds the menu for the given print type and blocks until tv_phone shows
     * SettingsHosts.MOBILE. That text is loaded in the background, and the menu's rows are only
     * tapped after it appears. Type 3 is the one with the settings rows; the second test shows
     * that type 1 hides them.
     */
    private SettingPrinterActivity openMenu(int type) throws Exception {
        SettingPrinterActivity menu = Robolectric.buildActivity(SettingPrinterActivity.class, SettingsHosts.menu(type)).setup().get();
        TextView phone = menu.findViewById(R.id.tv_phone);
        waitFor(() -> SettingsHosts.MOBILE.equals(phone.getText().toString()));
        return menu;
    }

    /**
     * Pops started intents until it finds one with a component and returns that intent's short
     * class name. It returns null when nothing more was started, which is how a refused tap is
     * detected.
     */
    private String next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        while (i != null && i.getComponent() == null) i = shadowOf(a).getNextStartedActivity(); // the permission request
        return i == null ? null : i.getComponent().getShortClassName();
    }

    @Test
    public void menuShowsAdminAndOpensItsScreens() throws Exception {
        SettingPrinterActivity menu = openMenu(3);
        assertEquals(SettingsHosts.SN, ((TextView) menu.findViewById(R.id.tv_title)).getText().toString());
        // Each click's started activity is consumed before the next click, so the queue is read in
        // the same order as the clicks.
        menu.findViewById(R.id.re_set_safety).performClick();
        assertEquals(".activity.homepage.printset.SettingPrintSafetyActivity", next(menu));
        menu.findViewById(R.id.re_set_upgrade).performClick();
        assertEquals(".activity.homepage.printset.firmware.SettingFirmwareActivity", next(menu));
        menu.findViewById(R.id.re_config_network).performClick();
        // The network row's intent always has a component, so it is read directly; it carries type
        // 0.
        Intent config = shadowOf(menu).getNextStartedActivity();
        assertEquals(".activity.homepage.config.ConfigWifiActivity", config.getComponent().getShortClassName());
        assertEquals(0, config.getIntExtra("type", -1));
        // The relation row is tapped only after the presenter's app list is non-empty; the intent
        // it starts carries the printer's sn.
        waitFor(() -> !menu.getPresenter().getAppList().isEmpty());
        menu.findViewById(R.id.re_set_relation).performClick();
        Intent relation = shadowOf(menu).getNextStartedActivity();
        assertEquals(".activity.homepage.relation.RelationAppActivity", relation.getComponent().getShortClassName());
        assertEquals(SettingsHosts.SN, relation.getStringExtra("sn"));
    }

    @Test
    public void anotherAdminIsRefusedAndOtherTypesHideSettings() throws Exception {
        // AdminMobile is set to a number other than MOBILE, so the signed-in user is not the
        // admin. openMenu can't be used here because it waits for MOBILE.
        hosts.bound.put("AdminMobile", "13911112222");
        SettingPrinterActivity menu = Robolectric.buildActivity(SettingPrinterActivity.class, SettingsHosts.menu(3)).setup().get();
        TextView phone = menu.findViewById(R.id.tv_phone);
        waitFor(() -> "13911112222".equals(phone.getText().toString()));
        menu.findViewById(R.id.re_set_safety).performClick();
        // The safety row starts nothing; instead it shows a toast that contains the admin's
        // number.
        assertNull(next(menu));
        assertEquals("您当前不是该打印机的管理员，请联系13911112222操作！", ShadowToast.getTextOfLatestToast());

        // A menu of type 1 keeps the settings group and the maintenance row GONE.
        SettingPrinterActivity other = Robolectric.buildActivity(SettingPrinterActivity.class, SettingsHosts.menu(1)).setup().get();
        assertEquals(View.GONE, other.findViewById(R.id.lin_set).getVisibility());
        assertEquals(View.GONE, other.findViewById(R.id.re_set_maintain).getVisibility());
    }

    @Test
    public void unbindReturnsToHomeWithOk() throws Exception {
        SettingPrinterActivity menu = openMenu(3);
        // Unbinding finishes the menu with RESULT_OK and leaves the cloud's printer list empty.
        menu.findViewById(R.id.bt_unbind).performClick();
        waitFor(menu::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(menu).getResultCode());
        assertEquals(0, hosts.cloud.printers.length());
        assertEquals("解除绑定成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void renameOnTheLanGoesToThePrinter() throws Exception {
        // connect_mode 1, together with the saved name and ip, sends the rename to the LAN
        // printer. Both the printer's own name and the saved name are expected to change.
        SharedPrefs.getInstance().putInt("connect_mode", 1);
        SharedPrefs.getInstance().putString("name", "Front");
        SharedPrefs.getInstance().putString("ip", "127.0.0.1"); // the saved printer, the stand-in
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SettingPrintNameActivity.class).putExtra("sn", SettingsHosts.SN);
        SettingPrintNameActivity screen = Robolectric.buildActivity(SettingPrintNameActivity.class, open).setup().get();
        ((EditText) screen.findViewById(R.id.et_name)).setText("Back");
        screen.findViewById(R.id.ib_gou).performClick();
        waitFor(screen::isFinishing);
        assertEquals("Back", hosts.printer.name);
        assertEquals("Back", SharedPrefs.getInstance().getString("name"));
    }

    @Test
    public void adminIsChangedWithAnSmsCode() throws Exception {
        SettingPrinterActivity menu = openMenu(3);
        menu.findViewById(R.id.re_set_manage).performClick();
        // The manage row starts SettingPrintPhoneActivity for result. The captured intent is used
        // to build that screen, so it gets the menu's extras.
        Intent manage = shadowOf(menu).getNextStartedActivityForResult().intent;
        SettingPrintPhoneActivity phone = Robolectric.buildActivity(SettingPrintPhoneActivity.class, manage).setup().get();
        // The current admin number is prefilled from what the menu loaded.
        assertEquals(SettingsHosts.MOBILE, ((EditText) phone.findViewById(R.id.et_manage_phone)).getText().toString());
        ((EditText) phone.findViewById(R.id.et_phone)).setText("13900000000");
        phone.findViewById(R.id.bt_get_captcha).performClick();
        waitFor(() -> "短信发送成功".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) phone.findViewById(R.id.et_code)).setText(hosts.cloud.smsCodes.get("13900000000"));
        phone.findViewById(R.id.ib_gou).performClick();
        waitFor(phone::isFinishing);
        assertEquals("13900000000", hosts.bound.getString("AdminMobile"));

        // Passing the phone screen's result intent back to the menu updates tv_phone with the new
        // admin.
        shadowOf(menu).receiveResult(manage, Activity.RESULT_OK, shadowOf(phone).getResultIntent());
        assertEquals("13900000000", ((TextView) menu.findViewById(R.id.tv_phone)).getText().toString());
    }

    @Test
    public void remotePrintingSwitchAndEmail() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SettingPrintSafetyActivity.class).putExtra("sn", SettingsHosts.SN);
        SettingPrintSafetyActivity safety = Robolectric.buildActivity(SettingPrintSafetyActivity.class, open).setup().get();
        SlipButton remote = safety.findViewById(R.id.switchButton1);
        // The remote switch starts checked once the screen's load completes.
        waitFor(remote::isChecked);

        safety.findViewById(R.id.set_mail).performClick();
        Intent mail = shadowOf(safety).getNextStartedActivityForResult().intent;
        SettingPrintEmailActivity email = Robolectric.buildActivity(SettingPrintEmailActivity.class, mail).setup().get();
        ((EditText) email.findViewById(R.id.et_address)).setText("office ");
        email.findViewById(R.id.ib_gou).performClick();
        waitFor(email::isFinishing);
        assertEquals("office", hosts.bound.getString("BindEmail"));
        shadowOf(safety).receiveResult(mail, Activity.RESULT_OK, null);
        assertEquals("office@mail.example", ((TextView) safety.findViewById(R.id.tv_email_address)).getText().toString());

        // Both the switch state and the activity's onCheckedChanged are driven by hand. Once the
        // success toast shows, IsRemote in the bound record is 0.
        remote.setChecked(false);
        safety.onCheckedChanged(false);
        waitFor(() -> "打印机远程状态设置成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, hosts.bound.getInt("IsRemote"));
    }
}
