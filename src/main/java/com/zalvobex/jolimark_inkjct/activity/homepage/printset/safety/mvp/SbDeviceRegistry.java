/*
 * Model contract for storing a found device together with a code.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.printset.safety.mvp;

import android.content.Context;

import com.zalvobex.jolimark_inkjct.base.mvp.BaseModel;
import com.zalvobex.jolimark_inkjct.bean.SBInfo;

interface SbDeviceRegistry extends BaseModel {
    void register(Context context, String code, SBInfo sbInfo);
}
