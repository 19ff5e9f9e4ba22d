package com.zalvobex.jolimark_inkjct.activity.js.user;

import com.zalvobex.jolimark_inkjct.base.mvp.BaseModel;
import com.zalvobex.jolimark_inkjct.bean.UserInfo;

/**
 * Model contract that supplies the current user as a UserInfo.
 */
interface UserInfoSource extends BaseModel {
    /**
     * Gets user info.
     *
     * @return the user info
     */
    UserInfo getUserInfo();
}
