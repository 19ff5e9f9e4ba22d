/*
 * Runtime-permission helpers that take a caller typed as Object (an Activity, a support Fragment
 * or a framework Fragment) and pass it to the matching platform API. hasPermissions checks grants.
 * requestPermissionsWithDialog shows an explanation dialog when any permission needs one and
 * otherwise requests directly. The host then forwards its result to the static
 * onRequestPermissionsResult, which sorts grants from denials and notifies the receiver if it
 * implements PermissionCallback. showRationaleIfNeeded and openPermissionSettings send the user to
 * the app's settings; the latter picks a brand-specific screen and falls back to the standard app
 * details page.
 */
package app.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionUtil {

    /**
     * Request code for the settings screen, so the host's onActivityResult can recognise the
     * return from it.
     */
    private static final int SETTINGS_REQ_CODE = 1234;

    // Check if caller is worthy to get permissions
    private static void checkCaller(Object object) {
        boolean isActivity = object instanceof Activity;
        boolean isSupportFragment = object instanceof Fragment;
        boolean isAppFragment = object instanceof android.app.Fragment;
        boolean isMinSdkM = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

        // A framework Fragment is accepted only on API 23 and later, where its requestPermissions
        // exists. Any other type throws IllegalArgumentException.
        if (isSupportFragment || isActivity || (isAppFragment && isMinSdkM)) {
            return;
        } else if (isAppFragment) {
            throw new IllegalArgumentException(
                    "Target SDK needs to be greater than 23 if caller is android.app.Fragment");
        } else {
            throw new IllegalArgumentException("Caller must be an Activity or a Fragment.");
        }
    }

    // Show a dialog leading to the app settings for the first permission that shows no rationale
    public static boolean showRationaleIfNeeded(final Object caller,
                                                String text, int positiveButton,
                                                int negativeButton,
                                                DialogInterface.OnClickListener negativeButtonOnClickListener,
                                                List<String> perms) {
        // shouldShowRationale is false for a permission never requested yet or denied with "don't
        // ask again". The first such permission shows the settings dialog and returns true. The
        // method returns false only when every permission still shows a rationale, or the list is
        // empty.
        for (String perm : perms) {
            if (!shouldShowRationale(caller, perm)) {
                final Activity activity = getActivityFrom(caller);
                // Returns true without showing anything when no Activity can be reached, for
                // example a detached fragment.
                if (activity == null) {
                    return true;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(text);
                builder.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        final Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                        intent.setData(uri);
                        // The settings screen is started for a result, so its return arrives with
                        // SETTINGS_REQ_CODE.
                        startSettingsForResult(caller, intent);
                    }
                });
                builder.setNegativeButton(negativeButton, negativeButtonOnClickListener);
                AlertDialog dialog = builder.create();
                dialog.show();
                return true;
            }
        }
        return false;
    }

    /**
     * Check if the app has the specific permission.
     */
    public static boolean hasPermission(Context context, String permission) {
        // Starts as true, so a failed package lookup reports the permission as held.
        boolean hasPermission = true;
        try {
            int targetSdkVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.targetSdkVersion;
            // For apps targeting below API 23, PermissionChecker also checks the app-op state,
            // since permissions are granted at install time and may be revoked only through app
            // ops.
            if (targetSdkVersion < Build.VERSION_CODES.M) {
                hasPermission = androidx.core.content.PermissionChecker.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
            } else {
                hasPermission = androidx.core.content.ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return hasPermission;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static void requestPermissionsCompat(Object object, String[] perms, int reqCode) {
        // Throws for an unsupported caller before any request is made.
        checkCaller(object);
        if (object instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) object, perms, reqCode);
        } else if (object instanceof Fragment) {
            ((Fragment) object).requestPermissions(perms, reqCode);
        } else if (object instanceof android.app.Fragment) {
            ((android.app.Fragment) object).requestPermissions(perms, reqCode);
        }

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static Activity getActivityFrom(Object object) {
        // Returns null for other types, and a fragment's getActivity can also be null while it is
        // detached.
        if (object instanceof Activity) {
            return (Activity) object;
        } else if (object instanceof Fragment) {
            return ((Fragment) object).getActivity();
        } else if (object instanceof android.app.Fragment) {
            return ((android.app.Fragment) object).getActivity();
        } else {
            return null;
        }
    }

    private static Intent buildAppSettingsIntent(Context context) {
        Intent intent = new Intent();
        // NEW_TASK lets this intent start from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        return intent;
    }

    private static void openHuaweiSettings(Context context) {
        try {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Uses an explicit component in the vendor's system app. If it is absent,
            // startActivity throws, and the catch opens the standard details page.
            ComponentName comp = new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");
            intent.setComponent(comp);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            context.startActivity(buildAppSettingsIntent(context));
        }
    }

    private static void openMeizuSettings(Context context) {
        try {
            Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The package name is a fixed string rather than context.getPackageName().
            intent.putExtra("packageName", "com.zalvobex.jolimark_inkjct");
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            context.startActivity(buildAppSettingsIntent(context));
        }

    }

    /**
     * MIUI跳转至权限编辑页面
     */
    private static void openMiuiSettings(Context context) {
        // Tries two editor activity classes in turn, then the standard details page. That last
        // start is outside any try, so its failure propagates.
        try {
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            intent.putExtra("extra_pkgname", context.getPackageName());
            context.startActivity(intent);
        } catch (Exception e) {
            try {
                Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                intent.putExtra("extra_pkgname", context.getPackageName());
                context.startActivity(intent);
            } catch (Exception e1) {
                context.startActivity(buildAppSettingsIntent(context));
            }
        }
    }

    public static boolean hasPermissions(Context context, String... perms) {
        // Always return true for SDK < M
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        // Returns false at the first missing permission. An empty perms list returns true.
        for (String perm : perms) {
            boolean hasPerm = (androidx.core.content.ContextCompat.checkSelfPermission(context, perm) == PackageManager.PERMISSION_GRANTED);
            if (!hasPerm) {
                return false;
            }
        }
        return true;
    }

    public static void onRequestPermissionsResult(int reqCode, String[] perms, int[] results, Object receiver) {
        checkCaller(receiver);

        ArrayList<String> granted = new ArrayList<>();
        ArrayList<String> denied = new ArrayList<>();
        // results[i] is read for perms[i], so both arrays must have equal length. Empty arrays, as
        // delivered when a request is interrupted, trigger no callbacks.
        for (int i = 0; i < perms.length; i++) {
            String perm = perms[i];
            if (results[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(perm);
            } else {
                denied.add(perm);
            }
        }

        // Report granted permissions, if any.
        if (!granted.isEmpty()) {
            if (receiver instanceof PermissionCallback) {
                ((PermissionCallback) receiver).onPermissionsGranted(reqCode, granted);
            }
        }

        // Report denied permissions, if any.
        if (!denied.isEmpty()) {
            if (receiver instanceof PermissionCallback) {
                ((PermissionCallback) receiver).onPermissionsDenied(reqCode, denied);
            }
        }

        // If all permissions were granted
        if (!granted.isEmpty() && denied.isEmpty()) {
            // Fires after onPermissionsGranted, so a full grant reaches the receiver through both
            // callbacks.
            if (receiver instanceof PermissionCallback) {
                ((PermissionCallback) receiver).onAllPermissionsGranted();
            }
        }
    }

    public static void requestPermissionsWithDialog(final Object caller, String text,
                                                    int posButton, int negButton,
                                                    final int reqCode, final String... perms) {
        checkCaller(caller);

        boolean permissionRationale = false;
        for (String perm : perms) {
            // The || short-circuits, so once one permission needs a rationale, the remaining ones
            // are not queried.
            permissionRationale = permissionRationale || shouldShowRationale(caller, perm);
        }

        if (permissionRationale) {
            Activity activity = getActivityFrom(caller);
            if (activity == null) {
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(text);
            builder.setPositiveButton(posButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Confirming the dialog requests the whole perms set, not only the ones that
                    // needed a rationale.
                    requestPermissionsCompat(caller, perms, reqCode);
                }
            });
            builder.setNegativeButton(negButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancelling reports every requested permission as denied under the original
                    // reqCode. The boolean returned by the callback is not used.
                    if (caller instanceof PermissionCallback) {
                        ((PermissionCallback) caller).onPermissionsDenied(reqCode, Arrays.asList(perms));
                    }
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            requestPermissionsCompat(caller, perms, reqCode);
        }
    }

    public static void requestPermissionsWithDefaults(final Object caller, String text,
                                                      final int reqCode, final String... perms) {
        // Uses the platform's built-in OK and Cancel strings for the two dialog buttons.
        requestPermissionsWithDialog(caller, text, android.R.string.ok,
                android.R.string.cancel, reqCode, perms);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static boolean shouldShowRationale(Object object, String permission) {
        if (object instanceof Activity) {
            return ActivityCompat.shouldShowRequestPermissionRationale((Activity) object, permission);
        } else if (object instanceof Fragment) {
            return ((Fragment) object).shouldShowRequestPermissionRationale(permission);
        } else {
            // Any caller that is not an Activity or one of the two Fragment types yields false.
            return object instanceof android.app.Fragment && ((android.app.Fragment) object).shouldShowRequestPermissionRationale(permission);
        }
    }

    /**
     * 打开权限设置 适配厂商
     */
    public static void openPermissionSettings(Context context) {
        String release = android.os.Build.VERSION.RELEASE;
        String sdk = android.os.Build.VERSION.SDK;
        String model = android.os.Build.MODEL;
        String brand = android.os.Build.BRAND;
        // The brand is lowercased before comparison. Each branch opens that brand's permission
        // screen, and any unmatched brand goes to the standard app details page.
        if (TextUtils.equals(brand.toLowerCase(), "redmi") || TextUtils.equals(brand.toLowerCase(), "xiaomi")) {
            openMiuiSettings(context);
        } else if (TextUtils.equals(brand.toLowerCase(), "meizu")) {
            openMeizuSettings(context);
        } else if (TextUtils.equals(brand.toLowerCase(), "huawei") || TextUtils.equals(brand.toLowerCase(), "honor")) {
            openHuaweiSettings(context);
        } else {
            context.startActivity(buildAppSettingsIntent(context));
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static void startSettingsForResult(Object object, Intent intent) {
        // Callers of any other type start nothing, so no settings screen opens.
        if (object instanceof Activity) {
            ((Activity) object).startActivityForResult(intent, SETTINGS_REQ_CODE);
        } else if (object instanceof Fragment) {
            ((Fragment) object).startActivityForResult(intent, SETTINGS_REQ_CODE);
        } else if (object instanceof android.app.Fragment) {
            ((android.app.Fragment) object).startActivityForResult(intent, SETTINGS_REQ_CODE);
        }
    }

    /**
     * Extends the raw result callback, so implementers also receive onRequestPermissionsResult and
     * can forward it to the static helper above.
     */
    public interface PermissionCallback extends ActivityCompat.OnRequestPermissionsResultCallback {

        /**
         * Callback when all permissions are granted.
         */
        void onAllPermissionsGranted();

        /**
         * Callback when some of the permissions are granted.
         */
        public void onPermissionsGranted(int requestCode, List<String> perms);

        /**
         * Callback when some of the permissions are denied, must at least be one denied perm.
         */
        public boolean onPermissionsDenied(int requestCode, List<String> perms);
    }
}
