/*
 * Gives the e-label tests a cloud stub and a signed-in user. Before each test it starts the stub,
 * points the app's static API base URL at it, stores the phone number preference, and grants the
 * storage and camera permissions; after each test the stub is stopped. Helpers launch activities
 * to the resumed state, follow the intent one activity started, open a blank label in the editor
 * once its canvas is scaled, and tap a cell of the editor's insert grid.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.elable;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.bean.LableInfo;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.create.EditLableActivity;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.create.insert.ApiUrls;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.view.EMoveScaleLayout;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubs.ElabelStandIn;

import static com.zalvobex.jolimark_inkjct.activity.file.FilesTestSupport.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the e-label cloud stand-in and signs the user in as the login screen does (pref "mobilelog"). */
public abstract class ElableTestBase {
    /**
     * A new stub each test; tests read its recorded requests and its tokens, labels and orders.
     */
    protected ElabelStandIn cloud;

    @Before
    public void startCloud() throws Exception {
        cloud = new ElabelStandIn().start().pointAppHere();
        // BASE_URL is static, so each test's stub URL replaces the one from the previous test.
        ApiUrls.BASE_URL = cloud.url();
        // commit writes synchronously, so activities launched next read these values at once.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("mobilelog", "13800000000").putBoolean("isFirst1", false).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    /** Stores an e-label token the stand-in issued, as entering the module does. */
    protected String signIn() {
        // The stub accepts a token only while it is in its token set; clearing that set makes this
        // token be refused.
        String token = "e-test";
        cloud.tokens.add(token);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("e_token", token).commit();
        // Resets RequestExecutor's token state once the new e_token preference is written.
        com.zalvobex.jolimark_inkjct.activity.homepage.elable.net.RequestExecutor.clearToken();
        return token;
    }

    protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // A null intent becomes a plain explicit intent for the class.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent == null ? new Intent(RuntimeEnvironment.getApplication(), cls) : intent);
        // setup drives the activity through create, start and resume, so views and fragments exist
        // on return.
        return c.setup().get();
    }

    /** The activity the given one started last, started in turn. */
    protected static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent i = shadowOf(from).getNextStartedActivity();
        // Fails, naming the expected class, when nothing was started or a different activity was
        // started.
        assertTrue("no " + cls.getSimpleName() + " started", i != null && i.getComponent().getClassName().equals(cls.getName()));
        return launch(cls, i);
    }

    static EMoveScaleLayout canvas(EditLableActivity edit) {
        return edit.findViewById(R.id.eLayout);
    }

    /** A blank label as CreateLableActivity opens it. */
    protected EditLableActivity openBlank() throws Exception {
        // A category 2 label named Shelf, 40 by 30, is added to the stub and turned into the
        // LableInfo extra through the app's Gson.
        JSONObject l = cloud.addLabel("Shelf", 40, 30, 2, null);
        LableInfo info = com.zalvobex.jolimark_inkjct.base.YMApp.gson.fromJson(l.toString(), LableInfo.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditLableActivity.class).putExtra("e_lable", info);
        EditLableActivity edit = launch(EditLableActivity.class, intent);
        // The canvas scale leaves 1 only once the editor has fitted the label to the screen.
        waitFor(() -> canvas(edit).getScale() != 1);
        return edit;
    }

    /** A tap on the insert grid's cell (0 text, 1 barcode, 2 QR, 3 picture, ... 7 icon). */
    static void insert(EditLableActivity edit, int cell) {
        for (androidx.fragment.app.Fragment f : edit.getSupportFragmentManager().getFragments())
            if (f instanceof com.zalvobex.jolimark_inkjct.activity.homepage.elable.create.InsetLableFragment) {
                RecyclerView rv = f.getView().findViewById(R.id.recyclerView);
                // Laid out by hand so the grid cells exist; if no InsetLableFragment is attached,
                // nothing is clicked.
                rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
                rv.layout(0, 0, 1080, 2000);
                rv.getChildAt(cell).performClick();
            }
        // Idles 100 ms so the inserted element is added to the canvas before the caller reads it.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

}
