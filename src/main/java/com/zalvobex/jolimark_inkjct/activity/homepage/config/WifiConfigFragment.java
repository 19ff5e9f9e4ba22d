/*
 * Adds nothing of its own: an empty BaseModelImpl subclass that declares BaseModel.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.config;

import com.zalvobex.jolimark_inkjct.base.mvp.BaseModel;
import com.zalvobex.jolimark_inkjct.base.mvp.BaseModelImpl;

public class WifiConfigFragment extends BaseModelImpl implements BaseModel {
}
