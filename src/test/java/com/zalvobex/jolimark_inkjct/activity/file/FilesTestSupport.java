package com.zalvobex.jolimark_inkjct.activity.file;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.init.MainActivity;
import com.zalvobex.jolimark_inkjct.server.file.FolderManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import app.util.SystemUtils;

import static org.robolectric.Shadows.shadowOf;

/** The file store the files tests start from, and waiting for the app's background tasks (all tests wait with it). */
public final class FilesTestSupport {
    private FilesTestSupport() {
    }

    /** A fresh store with the guide done and storage and camera allowed; returns its root. */
    public static File freshStore() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isFirst1", false).commit();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        FolderManager.getInstance("").reset();
        forgetSharedRoots();
        return new File(FolderManager.getInstance("0000").getRootPath());
    }

    /**
     * FileProvider keeps its roots in a static cache, which outlives a test's storage folders in
     * Robolectric's shared sandbox: drop it so sharing resolves this test's folders.
     */
    public static void forgetSharedRoots() {
        try {
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A JPEG of the colour (a dark frame round a light page when page is set). */
    public static File jpeg(File dir, String name, int w, int h, boolean page) {
        dir.mkdirs();
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(page ? Color.DKGRAY : Color.rgb(200, 120, 40));
        if (page) {
            for (int y = h / 5; y < h * 4 / 5; y++) for (int x = w / 5; x < w * 4 / 5; x++) b.setPixel(x, y, Color.WHITE);
        }
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return f;
    }

    /** Runs the main looper (its clock too) until the condition holds (background tasks and the stand-ins' replies post back to it). */
    public static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 3000; i++) {
            if (done.getAsBoolean()) {
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException ignored) {
            }
        }
        throw new AssertionError("timed out; log: " + org.robolectric.shadows.ShadowLog.getLogs());
    }

    /** MainActivity on its files tab. */
    public static MainActivity openFilesTab() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        c.get().findViewById(R.id.rb_file).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    public static String storageDir() {
        return SystemUtils.getAppStorageDir();
    }
}
