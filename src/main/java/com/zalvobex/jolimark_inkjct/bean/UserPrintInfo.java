/*
 * Lists bound users; its inner UserInfo is separate from the Parcelable bean UserInfo.
 */
package com.zalvobex.jolimark_inkjct.bean;

import java.util.ArrayList;

public class UserPrintInfo {

    public ArrayList<UserInfo> BindUsers;

    public class UserInfo{

        public int IsAdmin;
        public int UserId;
        public String UserAlias;
        public int BindType;
        public String Account;


    }
}
