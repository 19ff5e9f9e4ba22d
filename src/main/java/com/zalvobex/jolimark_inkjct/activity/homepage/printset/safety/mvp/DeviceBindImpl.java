/*
 * Empty model for the device list presenter; all behaviour comes from BaseModelImpl.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.printset.safety.mvp;

import com.zalvobex.jolimark_inkjct.base.mvp.BaseModel;
import com.zalvobex.jolimark_inkjct.base.mvp.BaseModelImpl;

public class DeviceBindImpl extends BaseModelImpl implements BaseModel {
}
