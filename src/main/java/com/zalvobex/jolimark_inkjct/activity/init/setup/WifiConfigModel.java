/*
 * Model for the Wi-Fi setup presenter that only calls UdpManager.getInstance when constructed and
 * holds no state of its own.
 */
package com.zalvobex.jolimark_inkjct.activity.init.setup;

import android.content.Context;

import app.udp.UdpManager;
import com.zalvobex.jolimark_inkjct.base.mvp.BaseModel;
import com.zalvobex.jolimark_inkjct.base.mvp.BaseModelImpl;

public class WifiConfigModel extends BaseModelImpl implements BaseModel {

    public WifiConfigModel(Context context) {
        UdpManager.getInstance();
    }

}
