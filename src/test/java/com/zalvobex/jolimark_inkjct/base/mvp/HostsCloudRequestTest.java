package com.zalvobex.jolimark_inkjct.base.mvp;

import static com.zalvobex.jolimark_inkjct.activity.file.FilesTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.util.SharedPrefs;
import stubs.CloudStandIn;

/** Cloud requests of the presenters reach the cloud stand-in with the Zalvobex-Header; a stale token ends in goMainForLocal. */
@RunWith(RobolectricTestRunner.class)
public class HostsCloudRequestTest {
    private CloudStandIn cloud;
    private final RecordingView view = new RecordingView();
    /**
     * One-element arrays are used because the anonymous presenter and the wait lambdas can only
     * capture effectively final variables, yet they must share a changing value.
     */
    private final Integer[] status = {null};
    private final String[] failure = {null};
    private BasePresenter<BaseView, Object> presenter;

    @Before
    public void setUp() throws Exception {
        cloud = new CloudStandIn().start().pointAppHere();
        presenter = new BasePresenter<BaseView, Object>(RuntimeEnvironment.getApplication()) {
            @Override
            public void onResponse(int code, int st, String data) {
                status[0] = st;
            }

            @Override
            public void onFailure(int code, String msg) {
                failure[0] = msg;
            }
        };
        presenter.attachView(view);
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void requestWithTokenReachesStandInWithHeader() throws Exception {
        cloud.tokens.add("tok-1");
        SharedPrefs.getInstance().putString("AccessToken", "tok-1");
        presenter.postRequest("/imc/printer/GetUserPrinters", 1, false);
        waitFor(() -> status[0] != null);
        assertEquals(Integer.valueOf(1), status[0]);
        CloudStandIn.Seen seen = cloud.last("/imc/printer/GetUserPrinters");
        assertEquals("tok-1", seen.token());
        assertTrue(seen.headers.get("zalvobex-header").startsWith("AppSign=Prt;AppVersion="));
    }

    @Test
    public void invalidTokenGoesToMainForLocal() throws Exception {
        // expired is never added to cloud.tokens, so the guarded route refuses it with 401 and the
        // re-login message.
        SharedPrefs.getInstance().putString("AccessToken", "expired");
        presenter.postRequest("/imc/printer/GetUserPrinters", 1, false);
        waitFor(() -> view.local);
        assertTrue(view.local);
        assertEquals("登录已失效,请重新登录", failure[0]);
    }

    static class RecordingView implements BaseView {
        boolean local;
        public void showLoading() { }
        public void showLoading(String message) { }
        public void setLoadingCancelable(boolean flag) { }
        public void dismissLoading() { }
        public void showDisconnectTip(boolean isBlue) { }
        public void goMainForRemote() { }
        public void goMainForLocal() { local = true; }
    }
}
