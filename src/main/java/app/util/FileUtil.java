package app.util;

import android.content.Context;

import java.io.File;

/** App folders under the app's external files dir (internal files dir when there is none). */
public final class FileUtil {

    private FileUtil() {
    }

    /** Folder that downloads (the APK update) are saved to; created if missing. */
    public static File getDownloadDir(Context context) {
        return dir(context, "download");
    }

    private static File dir(Context context, String name) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
