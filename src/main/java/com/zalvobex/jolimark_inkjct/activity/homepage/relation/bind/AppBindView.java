/*
 * Receives each query or bind response from AppBindPresenter, together with its request id.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.relation.bind;

import com.zalvobex.jolimark_inkjct.base.mvp.BaseView2;

public interface AppBindView extends BaseView2 {
    void onBindResult(int status,int type,String message);
}
