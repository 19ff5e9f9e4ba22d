/*
 * Shared setup for the login tests: each test gets its own CloudStandIn on a free loopback port,
 * with the app's host settings pointed at it, and stops it afterwards. openLogin reaches
 * LoginActivity the way a user does, from MainActivity's Me tab, and builds it with the intent
 * that click produced. The view helpers look up ids inside the fragment currently in R.id.content,
 * so they follow whichever step the activity has switched to.
 */
package com.zalvobex.jolimark_inkjct.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.init.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.CloudStandIn;

import static com.zalvobex.jolimark_inkjct.activity.file.FilesTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Opens LoginActivity as the Me tab does, on the stand-in cloud; waits for the cloud's answers. */
public abstract class LoginTestBase {
    static final String PHONE = "13800138000";
    CloudStandIn cloud;
    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        cloud = new CloudStandIn().start().pointAppHere();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // commit writes synchronously, so the flag is stored before openLogin builds MainActivity.
        prefs.edit().putBoolean("isFirst1", false).commit();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /** Opens LoginActivity as the Me tab's "立即登录" does. */
    static ActivityController<LoginActivity> openLogin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_my).performClick();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.bt_name).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Fails the test if the click started anything other than LoginActivity.
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, intent).setup();
    }

    static Fragment shown(Activity a) {
        // Runs pending main-thread work first, so a fragment switch posted by a click is in place
        // before the lookup.
        ShadowLooper.idleMainLooper();
        return ((LoginActivity) a).getSupportFragmentManager().findFragmentById(R.id.content);
    }

    static View view(Activity a, int id) {
        return shown(a).getView().findViewById(id);
    }

    static void type(Activity a, int id, String text) {
        ((TextView) view(a, id)).setText(text);
    }

    /** Phone, "获取验证码", the code the stand-in sent. */
    void smsCode(Activity a, String phone) throws Exception {
        type(a, R.id.et_phone, phone);
        view(a, R.id.bt_get_captcha).performClick();
        waitFor(() -> cloud.smsCodes.containsKey(phone) && "短信发送成功".equals(ShadowToast.getTextOfLatestToast()));
        type(a, R.id.et_code, cloud.smsCodes.get(phone));
    }

}
