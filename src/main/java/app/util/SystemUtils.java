/*
 * Static helpers used across the app, grouped by concern: logging under one shared tag, toasts
 * that skip a null context, activity launching, input validation against precompiled patterns, MD5
 * hashing, date and size formatting, device and WiFi queries, storage paths, and install or share
 * intents. The class holds no mutable state; its only shared values are the tag, the authority and
 * the four patterns, built once when the class loads. Install and share calls all build their URI
 * through fileUri and launch through startSafely. getAppStorageDir needs no Context because it
 * finds the application reflectively, and the file server checks every served path against it.
 */
package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.zalvobex.jolimark_inkjct.server.file.FileInfo;
import com.zalvobex.jolimark_inkjct.server.file.FileTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Static helpers shared by the whole app: logging, toasts, starting activities, input rules,
 * formatting, device info, paths and sharing.
 */
public final class SystemUtils {

    public static final String TAG = "ymPrint";
    /** FileProvider authority declared in the manifest. */
    public static final String AUTHORITY = "com.zalvobex.jolimark_inkjct.provider";

    /**
     * Compiled once and reused; the validators trim their input before matching, except the
     * file-name check, which matches the string as given.
     */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+$");
    private static final Pattern IPV4 = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");
    /**
     * The plus also rejects an empty string; one listed character anywhere fails the whole name.
     */
    private static final Pattern FILE_NAME = Pattern.compile("^[^\\\\/:*?\"<>|]+$");

    private SystemUtils() {
    }

    // ---------------------------------------------------------------- log

    public static void logDebug(String msg) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void logInfo(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void logWarn(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void logError(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    // ---------------------------------------------------------------- toast

    public static void showToast(Context context, String msg) {
        if (context != null) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showLongToast(Context context, String msg) {
        if (context != null) {
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        }
    }

    // ---------------------------------------------------------------- activities

    /** Starts {@code target}; {@code extras} may be null. */
    public static void openActivity(Context context, Class<?> target, Bundle extras) {
        Intent intent = new Intent(context, target);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // Starting an activity from a non-Activity context, such as a service or the application,
        // requires FLAG_ACTIVITY_NEW_TASK; Activity callers keep the new screen in their own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Starts {@code target} for a result; {@code extras} may be null. */
    public static void openActivityForResult(Activity activity, Class<?> target, int requestCode, Bundle extras) {
        Intent intent = new Intent(activity, target);
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /** Returns to an existing {@code target} in the task (clearing what is above it); {@code extras} may be null. */
    public static void openActivityClearTop(Context context, Class<?> target, Bundle extras) {
        Intent intent = new Intent(context, target);
        // CLEAR_TOP finishes the activities above an existing instance of target, and SINGLE_TOP
        // hands the intent to that instance through onNewIntent instead of recreating it; with no
        // instance in the task a new one starts.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // With nothing focused, the decor view's window token is used so the keyboard can still be
        // hidden for this window.
        if (focus == null) {
            focus = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    // ---------------------------------------------------------------- units

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds the positive result: 3dp at density 1.5 is 4.5,
        // plus 0.5 gives 5 pixels instead of truncating to 4.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    // ---------------------------------------------------------------- input rules

    /** 0 for null, empty or non-numeric input. */
    public static int parseIntSafe(String s) {
        if (s == null) {
            return 0;
        }
        try {
            // Whitespace is trimmed first, so " 42 " gives 42; "" or "4.2" throws
            // NumberFormatException and yields 0.
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Mainland mobile number: 11 digits, 1 then 3-9. */
    public static boolean isMatchingAnyFormat(String s) {
        return s != null && PHONE.matcher(s.trim()).matches();
    }

    /** E-mail address. */
    public static boolean isMatchingFormat(String s) {
        return s != null && EMAIL.matcher(s.trim()).matches();
    }

    /** Dotted IPv4 address (IP, gateway, mask, DNS). */
    public static boolean isMatchingAltFormat(String s) {
        return s != null && IPV4.matcher(s.trim()).matches();
    }

    /** Password: 8-16 characters, no spaces, at least two of letters, digits and symbols. */
    public static boolean matchesPattern(String s) {
        if (s == null || s.length() < 8 || s.length() > 16) {
            return false;
        }
        boolean letter = false, digit = false, symbol = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Space, control characters and anything past '~', such as a non-ASCII letter, fail
            // the whole password, so only printable ASCII without spaces is accepted.
            if (c <= ' ' || c > '~') {
                return false;
            }
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                letter = true;
            } else if (c >= '0' && c <= '9') {
                digit = true;
            } else {
                symbol = true;
            }
        }
        // Counts the classes seen: "abcd1234" has letters and digits, two classes, and passes;
        // "abcdefgh" has one and fails.
        return (letter ? 1 : 0) + (digit ? 1 : 0) + (symbol ? 1 : 0) >= 2;
    }

    /** File name: not blank, at most 255 chars, none of \ / : * ? " < > |. */
    public static boolean matchesBoundedPattern(String s) {
        // Only the blank check trims; length and pattern use s as given, so a non-blank name may
        // keep leading or trailing spaces.
        return s != null && !s.trim().isEmpty() && s.length() <= 255 && FILE_NAME.matcher(s).matches();
    }

    // ---------------------------------------------------------------- hash

    /** MD5 of the UTF-8 bytes, lowercase hex. */
    public static String hashUtf8ToHex(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return bytesToHex(md.digest(String.valueOf(s).getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lowercase hex, two digits per byte. */
    public static String bytesToHex(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // The 0xF masks undo sign extension: byte -1 (0xFF) shifted right by 4 is still -1,
            // masking gives 15, so the byte prints as "ff".
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- formatting

    public static String formatDate(long millis) {
        // A formatter is made per call since SimpleDateFormat holds mutable state, which keeps
        // these methods usable from several threads.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(millis));
    }

    public static String formatDateTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
    }

    public static String formatUnixTimeSeconds(long seconds) {
        return formatDateTime(seconds * 1000L);
    }

    /** Bytes as B / KB / MB / GB with two decimals above bytes. */
    public static String formatFileSize(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double v = bytes;
        // i starts at -1 because any value reaching here divides at least once: 1536 bytes gives
        // 1.5 with i = 0, printed "1.50KB"; the bound on i keeps huge values in TB.
        int i = -1;
        while (v >= 1024 && i < units.length - 1) {
            v /= 1024;
            i++;
        }
        // Locale.US keeps the decimal point a dot whatever the device language.
        return String.format(Locale.US, "%.2f%s", v, units[i]);
    }

    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    // ---------------------------------------------------------------- app / device

    public static String getVersionName(Context context) {
        try {
            // Returns "" when the package manager cannot find the app's own package.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The signed-in user's phone number (pref "mobilelog", MyConstants.MOBILELOG), "" if none. */
    public static String getTel(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("mobilelog", "");
    }

    /** The phone's WiFi IPv4 address as a dotted string, "" when not on WiFi. */
    public static String getWifiIpAddress(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wm == null || wm.getConnectionInfo() == null) {
            return "";
        }
        // WifiInfo packs the address with the first octet in the lowest byte; 0 means no address
        // is assigned.
        int ip = wm.getConnectionInfo().getIpAddress();
        if (ip == 0) {
            return "";
        }
        // Reads bytes from lowest to highest: 0x0101A8C0 gives 192.168.1.1.
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return false;
        }
        // From Android P one call reports the location setting; before that, location counts as on
        // when either the GPS or the network provider is enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return lm.isLocationEnabled();
        }
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    // ---------------------------------------------------------------- paths

    /** The app's external files dir, or its internal files dir when there is no external storage. */
    public static String getAppStorageDir() {
        Context context = appContext();
        // getExternalFilesDir returns null when shared storage is unavailable, hence the internal
        // fallback; the returned path is absolute, not canonical.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    /** The web view's cache folder as the fragment that follows "ymPrint" in a local path (MyConstants.WEBCACHE). */
    public static String getWebCacheFilePath() {
        return com.zalvobex.jolimark_inkjct.bean.MyConstants.WEBCACHE;
    }

    // ---------------------------------------------------------------- install / share

    public static void installApk(Context context, String path) {
        File file = new File(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(fileUri(context, file), "application/vnd.android.package-archive");
        startSafely(context, intent);
    }

    public static void sharePdfFile(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/pdf");
        intent.putExtra(Intent.EXTRA_STREAM, fileUri(context, new File(path)));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startSafely(context, Intent.createChooser(intent, null));
    }

    public static void shareFiles(Context context, List<FileInfo> files) {
        ArrayList<Uri> uris = new ArrayList<>();
        // a scanned document's entry is its folder: its images go, listed as the document screen lists them
        for (String path : FileUtils.collectFilePaths(files)) {
            if (FileTask.isImageFile(path)) {
                uris.add(fileUri(context, new File(path)));
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startSafely(context, Intent.createChooser(intent, null));
    }

    private static Uri fileUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, AUTHORITY, file);
        }
        return Uri.fromFile(file);
    }

    private static void startSafely(Context context, Intent intent) {
        // Adds NEW_TASK for non-Activity contexts, and logs a warning instead of throwing when no
        // installed app handles the intent.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            logWarn("no app for " + intent.getAction());
        }
    }

    /** The application context, for the helpers that take none. */
    private static Context appContext() {
        try {
            // Reads the running application through ActivityThread by reflection so callers need
            // not pass a Context; any reflection failure becomes an IllegalStateException.
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
