/*
 * Empty model type, giving AppBindPresenter a BaseModelImpl instance to assign.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.relation.bind;

import com.zalvobex.jolimark_inkjct.base.mvp.BaseModel;
import com.zalvobex.jolimark_inkjct.base.mvp.BaseModelImpl;

public class AppBindModel extends BaseModelImpl implements BaseModel {
}
