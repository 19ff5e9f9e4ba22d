/*
 * Splash screen that fades in a logo, asks for storage permission, then routes to the main screen.
 * initView starts a two-second fade, and its end requests WRITE_EXTERNAL_STORAGE. onGranted then
 * calls enterMain, which opens ELableMainActivity at once when the presenter holds a token, or
 * else starts a login whose outcome arrives in onResult. A refused permission or a failed login
 * ends with a toast and the activity closing.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.elable;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.mvp.ElablePresenter;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.mvp.ElableView;
import com.zalvobex.jolimark_inkjct.base.BaseActivity;
import com.zalvobex.jolimark_inkjct.base.ScreenUtils;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterActivity;

import app.util.SystemUtils;

import java.util.List;

public class ELableStartActivity extends PresenterActivity<ElablePresenter> implements ElableView {
    ImageView logoView;

    /**
     * Clearing the drawable's callback before removing it stops the drawable from keeping a
     * reference to the view after destruction.
     */
    private void releaseImage() {
        Drawable drawable = logoView.getDrawable();
        if (drawable != null) {
            drawable.setCallback(null);
        }
        logoView.setImageDrawable(null);
    }

    @Override
    public void initWindow() {
        ScreenUtils.setFullScreen(this, false);
        ScreenUtils.setLandscape(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_elable_start;
    }

    @Override
    public boolean onPermissionResult(int requestCode, List<String> deniedPermissions) {
        // super reports whether every requested permission was granted; any denial closes the
        // splash, so enterMain never runs without storage access.
        boolean isAllAccept = super.onPermissionResult(requestCode, deniedPermissions);
        if (!isAllAccept) {
            SystemUtils.showToast(this, "权限申请失败");
            finish();
        }
        return isAllAccept;
    }

    @Override
    protected void initView() {
        // Fades from 30% to full opacity over 2000 ms; the permission prompt waits until the fade
        // ends.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 1.0f);
        alphaAnimation.setDuration(2000);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                requestPermission(new BaseActivity.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        enterMain();
                    }
                }, R.string.permiss_tip, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        logoView.startAnimation(alphaAnimation);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // logoView is set here and used by initView, so initData must run before it.
        logoView = findViewById(R.id.iv_bj);
    }

    public void enterMain() {
        // Without a token, sendPhoneNumber starts the login, and this activity stays open until
        // onResult closes it.
        if (getPresenter().hasToken()) {
            //有登录凭证，直接去主页
            SystemUtils.openActivity(this, ELableMainActivity.class, null);
            finish();
        } else {
            //无登陆凭证时，进行登陆，获取登陆凭证后到主页
            getPresenter().sendPhoneNumber();
        }
    }

    @Override
    protected ElablePresenter createPresenter() {
        return new ElablePresenter(this);
    }

    @Override
    public boolean onResult(int requestCode, String msg, boolean result) {
        // On success the main screen opens; either way the splash finishes and returns true.
        if (result) {
            SystemUtils.openActivity(this, ELableMainActivity.class, null);
        } else {
            SystemUtils.showToast(this, "登录异常,请重新启动应用");
        }
        finish();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //已有任务栈时，再次从桌面图标启动则直接关闭
        if (!isTaskRoot()) {
            Intent mainIntent = getIntent();
            String action = mainIntent.getAction();
            // Only a launcher MAIN intent causes the early exit; other intents reaching a non-root
            // instance carry on normally.
            if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }
    }


    @Override
    protected void onDestroy() {
        // The image is released before super.onDestroy, while logoView still holds it.
        releaseImage();
        super.onDestroy();
    }


}
