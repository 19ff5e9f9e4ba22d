/*
 * Reply carrying a user's mobile number, token, app id and user id, alongside the base id, code
 * and message.
 */
package com.zalvobex.jolimark_inkjct.activity.js.bean;

/**
 * 登录信息
 */
public class LoginInfo extends ResultCall {

    public String mobile;// 手机号
    public String token;// 用户令牌
    public String appId;
    public int userId;// 用户id

    public LoginInfo(int id,
                     int resultCode,
                     String resultMsg) {
        super(id, resultCode, resultMsg);
    }

    public LoginInfo(int resultCode, String resultMsg) {
        super( resultCode, resultMsg);
    }
}
