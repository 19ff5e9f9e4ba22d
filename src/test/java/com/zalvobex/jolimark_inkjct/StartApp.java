/*
 * Drives one app start under Robolectric with native graphics, so drawing the window yields real
 * pixels. The single test restores saved preferences, launches with the package's launch intent
 * and follows one redirect to StartGuideActivity. It then prints the visible texts and writes a
 * PNG. On the guide it clicks skip, and finally it writes the preferences back. The properties
 * file is the only state shared between runs: it is read at the start and rewritten at the end.
 */
package com.zalvobex.jolimark_inkjct;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvobex.jolimark_inkjct.activity.init.MainActivity;
import com.zalvobex.jolimark_inkjct.activity.init.guide.StartGuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.Properties;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: launches the launcher activity as the system would, prints the texts the first screen
 * shows and saves it as target/start/screen.png. The app's preferences are kept in
 * target/start/prefs.properties between runs, so a second run starts where the first left off (after
 * the guide's skip). Run with the README's start command; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * Relative to the working directory; the test creates it before anything is read or written.
     */
    private static final File DIR = new File("target/start");
    /**
     * Each entry is key=type:value, where type is one of b, i, l, f or s.
     */
    private static final File PREFS = new File(DIR, "prefs.properties");

    @Test
    public void start() throws Exception {
        // only when asked for by name: a pattern such as -Dtest='Start*' must not use up the first start
        org.junit.Assume.assumeTrue(System.getProperty("test", "StartApp").startsWith("StartApp"));
        // Made first, because restore, save and keep all use files under it.
        DIR.mkdirs();
        stubs.StandIns.start(); // hosts: cloud and printer stand-ins, app pointed at them
        // Robolectric gives each run an empty preferences store, so without the restore below
        // every start would be a first start.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Restored before the activity is built, so MainActivity reads the previous run's values
        // when it is created.
        restore(prefs);
        // The launch intent the system would use, carrying ACTION_MAIN and the launcher category
        // rather than a bare intent.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup takes the activity through create, start and resume and makes it visible.
        Activity screen = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        Intent next = shadowOf(screen).getNextStartedActivity();
        // A MainActivity that finished itself and started something is treated as a redirect. That
        // intent is built as StartGuideActivity, the only redirect this test follows.
        if (screen.isFinishing() && next != null) {
            screen = Robolectric.buildActivity(StartGuideActivity.class, next).setup().get();
        }
        // Runs posted main-thread work so the screen is settled before its texts and pixels are
        // read.
        ShadowLooper.idleMainLooper();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        printTexts(screen.getWindow().getDecorView());
        save(screen.getWindow().getDecorView(), new File(DIR, "screen.png"));
        System.out.println("Saved " + new File(DIR, "screen.png").getAbsolutePath());
        // The skip click happens before keep, so whatever it stores in the preferences is saved
        // for the next run.
        if (screen instanceof StartGuideActivity) {
            screen.findViewById(R.id.bt_skip).performClick();
            System.out.println("Skipped the guide; the next start shows the main screen.");
        }
        keep(prefs);
    }

    /**
     * Depth-first walk that stops at any view that is not visible or has no on-screen area, so
     * hidden subtrees print nothing. TextView subclasses such as buttons are printed too.
     */
    private static void printTexts(View v) {
        if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(new android.graphics.Rect())) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) printTexts(g.getChildAt(i));
        }
    }

    private static void save(View v, File file) throws Exception {
        // Math.max keeps each side at least 1, because createBitmap rejects a zero width or
        // height, as a view has before layout.
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void restore(SharedPreferences prefs) throws Exception {
        // On the first run there is no file, so the preferences stay empty.
        if (!PREFS.exists()) return;
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream(PREFS)) {
            p.load(in);
        }
        SharedPreferences.Editor e = prefs.edit();
        for (String key : p.stringPropertyNames()) {
            String v = p.getProperty(key);
            // Drops the type letter and the colon: i:3 gives type i and value 3, which is stored
            // with putInt.
            String value = v.substring(2);
            switch (v.charAt(0)) {
                case 'b': e.putBoolean(key, Boolean.parseBoolean(value)); break;
                case 'i': e.putInt(key, Integer.parseInt(value)); break;
                case 'l': e.putLong(key, Long.parseLong(value)); break;
                case 'f': e.putFloat(key, Float.parseFloat(value)); break;
                // s and any other letter end up here, so strings come back unchanged, including
                // strings that contain colons.
                default: e.putString(key, value);
            }
        }
        // commit writes synchronously, so the values are in place before restore returns and the
        // activity is launched.
        e.commit();
    }

    private static void keep(SharedPreferences prefs) throws Exception {
        Properties p = new Properties();
        for (Map.Entry<String, ?> en : prefs.getAll().entrySet()) {
            Object v = en.getValue();
            // The type letter comes from the stored value's class; for example, Boolean false
            // becomes b:false.
            char t = v instanceof Boolean ? 'b' : v instanceof Integer ? 'i' : v instanceof Long ? 'l' : v instanceof Float ? 'f' : 's';
            // Null values and string sets are skipped, so the next run does not restore them.
            if (v != null && !(v instanceof java.util.Set)) p.setProperty(en.getKey(), t + ":" + v);
        }
        try (FileOutputStream out = new FileOutputStream(PREFS)) {
            // Rewrites the whole file from the current preferences.
            p.store(out, "app preferences kept between starts");
        }
    }
}
