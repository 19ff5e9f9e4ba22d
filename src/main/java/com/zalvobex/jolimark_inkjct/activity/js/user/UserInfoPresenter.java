package com.zalvobex.jolimark_inkjct.activity.js.user;

import android.content.Context;

import com.zalvobex.jolimark_inkjct.base.mvp.BasePresenter;
import com.zalvobex.jolimark_inkjct.bean.UserInfo;

/**
 * The type User info presenter.
 */

public class UserInfoPresenter extends BasePresenter<UserInfoView,UserInfoSource>{
    /**
     * Instantiates a new User info presenter.
     *
     * @param context the context
     */
    public UserInfoPresenter(Context context) {
        super(context);
    }

    @Override
    public void attachView(UserInfoView userInfoView) {
        super.attachView(userInfoView);
        // The model is assigned only here, so getUserInfo must not be called before attachView.
        model = new UserInfoModel();
    }

    /**
     * Gets user info.
     */
    public UserInfo getUserInfo(){
        return getModel().getUserInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
