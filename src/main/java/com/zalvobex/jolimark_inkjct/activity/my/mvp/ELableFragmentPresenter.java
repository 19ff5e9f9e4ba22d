package com.zalvobex.jolimark_inkjct.activity.my.mvp;

import android.content.Context;
import android.text.TextUtils;

import com.zalvobex.jolimark_inkjct.activity.init.setup.UpdatePresenter;
import com.zalvobex.jolimark_inkjct.activity.init.setup.UpdateView;
import com.zalvobex.jolimark_inkjct.base.mvp.BasePresenter2;
import com.zalvobex.jolimark_inkjct.bean.MyConstants;

import java.util.HashMap;

import app.util.SharedPrefs;
import app.util.SystemUtils;

/**
 * The Me page, settings and feedback: the stored user, logout, feedback, and the update check
 * and download, which UpdatePresenter does (its UpdateView calls are handed on to MyView).
 */
public class ELableFragmentPresenter extends BasePresenter2 {
    private static final int CODE_LOGOUT = 1, CODE_FEEDBACK = 2;
    private UpdatePresenter update;
    /** Held here: a presenter keeps its view only weakly, and nothing else refers to this one. */
    private UpdateView updateView;

    public ELableFragmentPresenter(Context context) {
        super(context);
    }

    private MyView myView() {
        return (MyView) getView();
    }

    public String getUserPhone() {
        return SystemUtils.getTel(getContext());
    }

    public void logout() {
        postRequest(MyConstants.URLConstant.logout, CODE_LOGOUT, true);
    }

    public void submitFeedback(String content, String contact) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("Content", content);
        map.put("Contact", contact);
        postRequest(MyConstants.URLConstant.Feedback, map, CODE_FEEDBACK, true);
    }

    @Override
    public void onResponse(int code, int status, String data) {
        super.onResponse(code, status, data);
        if (code == CODE_LOGOUT) {
            clearUser();
        } else if (status != 1) {
            SystemUtils.showToast(getContext(), data);
            return;
        }
        if (myView() != null) {
            myView().onActionResult(code);
        }
    }

    @Override
    public void onFailure(int code, String msg) {
        super.onFailure(code, msg);
        if (code == CODE_LOGOUT) {
            // The user is logged out on this phone even when the cloud can't be told.
            onResponse(code, 1, "");
        } else {
            SystemUtils.showToast(getContext(), "网络异常，请稍后再试");
        }
    }

    private void clearUser() {
        SharedPrefs prefs = SharedPrefs.getInstance();
        for (String key : new String[]{MyConstants.MOBILELOG, MyConstants.ACCESSTOKEN, "nickname", MyConstants.IMGURL, "userid"}) {
            prefs.remove(key);
        }
        prefs.putBoolean("need_refresh", true);
    }

    // ---- update: UpdatePresenter does the check (/imc/sys/CheckAppVersion) and the download
    // (UpdateService); its view hands on to MyView.

    private UpdatePresenter update() {
        if (update == null) {
            update = new UpdatePresenter(getContext()) {
                @Override
                public void onResponse(int code, int status, String data) {
                    super.onResponse(code, status, data);
                    // UpdatePresenter only reports a url; an empty one means up to date.
                    if (code == 100 && status == 1 && TextUtils.isEmpty(data) && myView() != null) {
                        myView().onVersionCheck("");
                    }
                }
            };
            update.attachView(updateView = new UpdateView() {
                public void showProgress(int what, long current, long total) {
                    if (myView() != null) myView().onDownloadProgress(what, current, total);
                }
                public void showDownloadUrl(String url) {
                    if (myView() != null) myView().onVersionCheck(url);
                }
                public void showLoading() { if (myView() != null) myView().showLoading(); }
                public void showLoading(String message) { if (myView() != null) myView().showLoading(message); }
                public void setLoadingCancelable(boolean flag) { if (myView() != null) myView().setLoadingCancelable(flag); }
                public void dismissLoading() { if (myView() != null) myView().dismissLoading(); }
                public void showDisconnectTip(boolean isBlue) { if (myView() != null) myView().showDisconnectTip(isBlue); }
                public void goMainForRemote() { if (myView() != null) myView().goMainForRemote(); }
                public void goMainForLocal() { if (myView() != null) myView().goMainForLocal(); }
            });
        }
        return update;
    }

    public void checkUpdate() {
        update().checkVersion();
    }

    /** Starts the download; its progress goes to onDownloadProgress. */
    public void startDownload() {
        update().startUpdate();
    }

    /** Goes on downloading in the background: the notification shows the progress and installs. */
    public void confirmDownload() {
        update().detachListener();
    }

    public void cancelDownload() {
        update().stopUpdate();
    }

    @Override
    public void detachView() {
        if (update != null) {
            update.detachView();
        }
        super.detachView();
    }
}
