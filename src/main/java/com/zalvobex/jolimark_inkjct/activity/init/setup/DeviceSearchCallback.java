/*
 * Receives each device a UDP search finds, then a call when the search ends.
 */
package com.zalvobex.jolimark_inkjct.activity.init.setup;

import com.zalvobex.jolimark_inkjct.bean.SBInfo;

public interface DeviceSearchCallback {
    void onDeviceFound(SBInfo device);

    void onSearchEnd();
}
