/*
 * A user record that Android can pass between components inside a Parcel. It holds a check value,
 * an id, a mobile number, an access token and profile fields. writeToParcel writes the seven
 * fields in a fixed order, and the Parcel constructor, reached through CREATOR, reads them back in
 * that same order.
 */
package com.zalvobex.jolimark_inkjct.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class UserInfo implements Parcelable {

    private String Check;
    private int UserId;
    private String Mobile;
    private String AccessToken;

    private String HeadImgurl;
    private String NickName;
    private String OpenId;

    public UserInfo() {
    }

    /**
     * Must read a String, an int, then five Strings in exactly the order writeToParcel writes
     * them; reordering either side shifts values into the wrong fields.
     */
    protected UserInfo(Parcel in) {
        Check = in.readString();
        UserId = in.readInt();
        Mobile = in.readString();
        AccessToken = in.readString();
        HeadImgurl = in.readString();
        NickName = in.readString();
        OpenId = in.readString();
    }

    /**
     * Android looks up this public static CREATOR field to rebuild UserInfo objects and arrays
     * from a Parcel.
     */
    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    public String getAccessToken() {
        return AccessToken;
    }

    public void setAccessToken(String accessToken) {
        AccessToken = accessToken;
    }

    public String getCheck() {
        return Check;
    }

    public void setCheck(String check) {
        Check = check;
    }

    public String getHeadImgurl() {
        return HeadImgurl;
    }

    public void setHeadImgurl(String headImgurl) {
        HeadImgurl = headImgurl;
    }

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    public String getNickName() {
        return NickName;
    }

    public void setNickName(String nickName) {
        NickName = nickName;
    }

    public String getOpenId() {
        return OpenId;
    }

    public void setOpenId(String openId) {
        OpenId = openId;
    }

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }

    /**
     * 0 means the parcel holds no special contents such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Keep this order in step with the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Check);
        dest.writeInt(UserId);
        dest.writeString(Mobile);
        dest.writeString(AccessToken);
        dest.writeString(HeadImgurl);
        dest.writeString(NickName);
        dest.writeString(OpenId);
    }
}
