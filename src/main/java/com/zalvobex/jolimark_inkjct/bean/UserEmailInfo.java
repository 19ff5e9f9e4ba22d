/*
 * Holds a page count and a list of account entries with id and account.
 */
package com.zalvobex.jolimark_inkjct.bean;

import java.util.ArrayList;

public class UserEmailInfo {

    public int PageCount;

    public ArrayList<EmailData> WhiteAccounts;

    public class EmailData {
        public String AccountId;
        public String Account;


    }
}
