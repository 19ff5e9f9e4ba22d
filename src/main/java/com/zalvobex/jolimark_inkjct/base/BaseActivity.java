/*
 * Gives subclasses a window hook that runs before creation and a back button that finishes. It
 * unregisters EventBus on destroy, offers a permission request whose callback runs once everything
 * is granted, and makes the share popup on first use. Permission results pass through
 * PermissionUtil, which reports denials into a list that decides the outcome. The outcome then
 * goes to the waiting callback and to every BaseFragment.
 */
package com.zalvobex.jolimark_inkjct.base;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.tencent.tauth.IUiListener;
import com.zalvobex.jolimark_inkjct.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import app.popup.SharePopup;
import app.util.PermissionUtil;

/**
 * Base of the app's activities: the back button, runtime permissions, EventBus registration and
 * the share popup.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener, PermissionUtil.PermissionCallback {

    /** Receives the result of requestPermission when every permission is granted. */
    public interface PermissionCallback {
        void onGranted();
    }

    private static final int PERMISSION_CODE = 100;
    private PermissionCallback permissionCallback;
    private final List<String> deniedPermissions = new ArrayList<>();
    private SharePopup sharePopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so window flags and features set by subclasses apply before
        // the window is set up.
        initWindow();
        super.onCreate(savedInstanceState);
    }

    /** Runs before the content view is set. */
    public void initWindow() {
    }

    protected boolean isCustomToolbarEnabled() {
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ib_back) {
            finish();
        }
    }

    protected boolean isEventBusEnabled() {
        return false;
    }

    protected void registerEventBus() {
        // EventBus refuses a second registration of the same subscriber, so it is checked first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters whatever registered, whether or not through registerEventBus, so no event
        // reaches a destroyed activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    public void requestPermission(PermissionCallback callback, int rationale, String... permissions) {
        requestPermission(PERMISSION_CODE, callback, rationale, permissions);
    }

    /** Asks for the permissions that are missing; the callback runs once all are granted. */
    public void requestPermission(int requestCode, PermissionCallback callback, int rationale, String... permissions) {
        // When all are already held, the callback runs at once and nothing is stored or asked.
        if (PermissionUtil.hasPermissions(this, permissions)) {
            if (callback != null) {
                callback.onGranted();
            }
            return;
        }
        // Replaces any callback still waiting, so only the latest request's callback can run.
        permissionCallback = callback;
        deniedPermissions.clear();
        PermissionUtil.requestPermissionsWithDefaults(this, getString(rationale), requestCode, permissions);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Emptied before PermissionUtil runs, so onPermissionsDenied below fills it with this
        // result's denials only.
        deniedPermissions.clear();
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        // A copy is passed, so an override cannot change the list being filled.
        boolean granted = onPermissionResult(requestCode, new ArrayList<>(deniedPermissions));
        PermissionCallback callback = permissionCallback;
        // Cleared before running, so one request's callback runs at most once even if results come
        // again.
        permissionCallback = null;
        if (granted && callback != null) {
            callback.onGranted();
        }
        // Every BaseFragment hears the result, whatever the request code.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).onPermissionResult(granted);
            }
        }
    }

    /** Returns whether every permission was granted. */
    public boolean onPermissionResult(int requestCode, List<String> denied) {
        return denied == null || denied.isEmpty();
    }

    @Override
    public void onAllPermissionsGranted() {
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public boolean onPermissionsDenied(int requestCode, List<String> perms) {
        // Collects the denials that onRequestPermissionsResult reads back; an empty list counts as
        // granted.
        deniedPermissions.addAll(perms);
        return false;
    }

    /** Shares a local image through the share popup. */
    public void shareImage(View v, String path) {
        showSharePopup(v, 0, path);
    }

    /** Shares a web page (type 1) with its title through the share popup. */
    public void shareContent(View v, int type, String url, String text) {
        showSharePopup(v, type, url, text);
    }

    private void showSharePopup(View v, int type, String... args) {
        // Made on the first share and reused, so later calls only set new arguments.
        if (sharePopup == null) {
            sharePopup = new SharePopup(this, (IUiListener) null);
        }
        sharePopup.setArgs(type, args);
        sharePopup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
    }
}
