/*
 * Builds a UserInfo from the user id, access token and mobile held by the base model; parseInt
 * throws NumberFormatException if the stored id is not a number.
 */
package com.zalvobex.jolimark_inkjct.activity.js.user;

import com.zalvobex.jolimark_inkjct.base.mvp.BaseModelImpl;
import com.zalvobex.jolimark_inkjct.bean.UserInfo;

public class UserInfoModel extends BaseModelImpl implements UserInfoSource{
    @Override
    public UserInfo getUserInfo() {
        UserInfo userInfo = new UserInfo();
        userInfo.setUserId(Integer.parseInt(getUserId()));
        userInfo.setAccessToken(getAccessToken());
        userInfo.setMobile(getMobile());
        return userInfo;
    }

}
