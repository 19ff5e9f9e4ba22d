package com.zalvobex.jolimark_inkjct.activity.homepage.elable;

import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ElableModuleTest extends ElableTestBase {

    @Test
    public void enteringFetchesTheTokenByPhoneAndOpensTheMainScreen() throws Exception {
        ELableStartActivity start = launch(ELableStartActivity.class, null);
        ShadowLooper.idleMainLooper(2100, java.util.concurrent.TimeUnit.MILLISECONDS);
        waitFor(start::isFinishing);
        assertEquals("13800000000", cloud.last("GET", "/api/accounts/token").params.get("phoneNumber"));
        String token = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("e_token", "");
        assertTrue(cloud.tokens.contains(token));
        next(start, ELableMainActivity.class);
    }
}
