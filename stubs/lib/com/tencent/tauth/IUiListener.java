/*
 * Stand-in for the QQ SDK's result listener (com.tencent.tauth.IUiListener), which is not served
 * by any registry. Only what the app passes around is here.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onCancel();
}
