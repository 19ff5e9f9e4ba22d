/*
 * View contract for label lists: each request reports its mode, JSON payload and success.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.elable.label.presenter;

import com.zalvobex.jolimark_inkjct.base.mvp.BaseView2;

public interface LableListView extends BaseView2 {

    boolean onLoadResult(int mode, String data, boolean success);
}
