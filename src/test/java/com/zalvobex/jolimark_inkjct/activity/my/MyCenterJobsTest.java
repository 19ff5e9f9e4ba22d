package com.zalvobex.jolimark_inkjct.activity.my;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.init.MainActivity;
import com.zalvobex.jolimark_inkjct.activity.init.WebActivity;
import com.zalvobex.jolimark_inkjct.activity.login.LoginActivity;
import com.zalvobex.jolimark_inkjct.bean.MyConstants;
import com.zalvobex.jolimark_inkjct.server.file.UpdateService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import stubs.CloudStandIn;

import static com.zalvobex.jolimark_inkjct.activity.file.FilesTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Me tab's jobs from MainActivity's third tab, on the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
public class MyCenterJobsTest {
    static final String PHONE = "13800138000";
    CloudStandIn cloud;
    SharedPreferences prefs;
    /**
     * Used for the preferences and for reading the services Robolectric recorded as started.
     */
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        cloud = new CloudStandIn().start().pointAppHere();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putBoolean("isFirst1", false).commit();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /** A user as the login leaves it, with a token the stand-in issued. */
    void loggedIn() {
        cloud.tokens.add("t1");
        // The nickname Li is what the Me tab then shows in bt_name.
        prefs.edit().putString("mobilelog", PHONE).putString("AccessToken", "t1").putString("nickname", "Li").commit();
    }

    MainActivity openMe() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_my).performClick();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** Settings as the Me tab's "设置" row opens it. */
    SettingActivity openSettings(MainActivity main) {
        main.findViewById(R.id.re_set).performClick();
        return next(main, SettingActivity.class);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // getNextStartedActivity takes intents off the queue in order, so an earlier, unread start
        // makes this assertion fail.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static void confirm(String title) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(title, ((TextView) dialog.findViewById(R.id.tv_text)).getText().toString());
        dialog.findViewById(R.id.bt_confirm).performClick();
    }

    @Test
    public void mePageLogsInAndOut() throws Exception {
        MainActivity main = openMe();
        assertEquals("立即登录", text(main, R.id.bt_name));
        // In the logged-out state the exit row is hidden and the name button offers login.
        assertEquals(View.GONE, main.findViewById(R.id.re_exit).getVisibility());
        main.findViewById(R.id.bt_name).performClick();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Preferences are written before the result is delivered, so the Me tab reads the
        // logged-in user when it handles RESULT_OK.
        loggedIn();
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, null);
        assertEquals("Li", text(main, R.id.bt_name));

        main.findViewById(R.id.re_exit).performClick();
        confirm("确定要退出登录吗？");
        // Logout runs asynchronously, so the wait ends when the name button shows the login text
        // again.
        waitFor(() -> "立即登录".equals(text(main, R.id.bt_name)));
        assertNotNull(cloud.last("/imc/sys/Logout"));
        assertTrue(cloud.tokens.isEmpty());
        assertEquals("", prefs.getString("mobilelog", ""));

        main.findViewById(R.id.re_service).performClick();
        WebActivity web = next(main, WebActivity.class);
        assertEquals("服务网点", text(web, R.id.tv_title));
        assertEquals(cloud.url() + "/apphelp/app-serviceMap.html",
                shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void settingsChecksDownloadsAndInstallsUpdate() throws Exception {
        MainActivity main = openMe();
        SettingActivity settings = openSettings(main);
        assertEquals("当前版本: 1.0.0", text(settings, R.id.tv_ver));
        settings.findViewById(R.id.re_check_update).performClick();
        // CheckAppVersion returns apkUrl, still empty at this point, and the screen reports that
        // as already up to date.
        waitFor(() -> "当前已经是最新版本".equals(text(settings, R.id.tv_ver)));
        assertEquals("1.0.0", cloud.last("/imc/sys/CheckAppVersion").params.get("Ver"));

        // handle looks in files before any route, so 4096 zero bytes are served at this path.
        cloud.files.put("/apk/app.apk", new byte[4096]);
        cloud.apkUrl = cloud.url() + "/apk/app.apk";
        // A fresh Settings screen repeats the check, now with a non-empty download URL.
        SettingActivity again = openSettings(main);
        again.findViewById(R.id.re_check_update).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        while (shadowOf(app).getNextStartedService() != null) ; // those the start started
        confirm("检测到新版本，是否升级?");
        // The loop before confirm emptied the service queue, so this intent is the one the confirm
        // click started.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
        System.gc(); // what reports the download must not hang on weak references alone
        // Robolectric only records started services, so the update service is created and run here
        // with the recorded intent.
        Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
        waitFor(() -> {
            Intent install = shadowOf(app).peekNextStartedActivity();
            return install != null && "application/vnd.android.package-archive".equals(install.getType());
        });
        // The whole 4096-byte download lands under the savePath extra as app.apk.
        assertTrue(new java.io.File(service.getStringExtra("savePath"), "app.apk").length() == 4096);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals("100/100", ((TextView) progress.findViewById(R.id.tv_progress)).getText().toString());
        // Once the install intent is out, the progress dialog shows 100/100 and is no longer
        // showing.
        assertTrue(!progress.isShowing());

        again.findViewById(R.id.re_help).performClick();
        // getIntExtra defaults to 0, so a missing type extra fails this check.
        assertEquals(3, shadowOf(again).getNextStartedActivity().getIntExtra("type", 0));
    }

    @Test
    public void aboutShowsVersionYearAndAgreementLinks() {
        SettingActivity settings = openSettings(openMe());
        settings.findViewById(R.id.re_about).performClick();
        SettingAboutActivity about = next(settings, SettingAboutActivity.class);
        assertEquals("软件版本  1.0.0", text(about, R.id.about_tv1));
        // The year is computed at run time, so the check holds in any year.
        assertTrue(text(about, R.id.about_copy).contains("-" + Calendar.getInstance().get(Calendar.YEAR) + " "));
        TextView links = about.findViewById(R.id.tv_user_agreement);
        ClickableSpan[] spans = ((Spanned) links.getText()).getSpans(0, links.length(), ClickableSpan.class);
        // The second clickable span of the agreement text opens the privacy policy page.
        spans[1].onClick(links);
        WebActivity web = next(about, WebActivity.class);
        assertEquals("隐私政策", text(web, R.id.tv_title));
        assertEquals(MyConstants.PRIVACY_URL, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void feedbackNeedsLoginThenIsSent() throws Exception {
        SettingActivity settings = openSettings(openMe());
        settings.findViewById(R.id.re_feedback).performClick();
        // Without a login, the feedback row shows a login prompt, and confirming it starts
        // LoginActivity.
        confirm("请先登录");
        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        loggedIn();
        settings.findViewById(R.id.re_feedback).performClick();
        FeedBackActivity feedback = next(settings, FeedBackActivity.class);
        ((TextView) feedback.findViewById(R.id.et_content)).setText("打印很清楚");
        feedback.findViewById(R.id.bt_submit).performClick();
        waitFor(feedback::isFinishing);
        assertEquals("意见反馈成功", ShadowToast.getTextOfLatestToast());
        assertEquals("打印很清楚", cloud.feedbacks.get(0).getString("Content"));
        // Contact joins the phone number and the app version, here 13800138000-1.0.0.
        assertEquals(PHONE + "-1.0.0", cloud.feedbacks.get(0).getString("Contact"));
    }

    @Test
    public void feedbackKeepsAtMost200Characters() {
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        TextView content = feedback.findViewById(R.id.et_content);
        // new char[201] holds 201 NUL characters, and each is replaced by one character, giving a
        // 201-character text.
        content.setText(new String(new char[201]).replace('\0', '字'));
        // The text is one character over the limit, so the field keeps 200 characters and shows
        // the limit toast.
        assertEquals(200, content.length());
        assertEquals("不能超过200字", ShadowToast.getTextOfLatestToast());
    }
}
