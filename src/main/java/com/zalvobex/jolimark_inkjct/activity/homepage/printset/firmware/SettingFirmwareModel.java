/*
 * Empty model with no members of its own; the presenter installs one each time a view attaches.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.printset.firmware;

import com.zalvobex.jolimark_inkjct.base.mvp.BaseModel;
import com.zalvobex.jolimark_inkjct.base.mvp.BaseModelImpl;

public class SettingFirmwareModel extends BaseModelImpl implements BaseModel {

}
