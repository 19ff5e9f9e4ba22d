/*
 * Declares the model the password check uses: hashing the entered password, saving a bound device,
 * reading the stored IP and storing the connection mode.
 */
package com.zalvobex.jolimark_inkjct.activity.init.setup;

import android.content.Context;

import com.zalvobex.jolimark_inkjct.base.mvp.BaseModel;
import com.zalvobex.jolimark_inkjct.bean.SBInfo;

interface ConfigRepo extends BaseModel {
    void saveDevice(Context context, String token, SBInfo deviceInfo);

    String hashPassword(String input);

    String getSavedIp();

    /** 1: the printer is reached over the LAN. */
    void setConnectionMode(int mode);
}
