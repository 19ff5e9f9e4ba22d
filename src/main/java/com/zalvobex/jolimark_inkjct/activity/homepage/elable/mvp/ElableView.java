/*
 * Result callback; on failure, returning false makes the presenter toast the message.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.elable.mvp;

import com.zalvobex.jolimark_inkjct.base.mvp.BaseView2;

public interface ElableView extends BaseView2 {

    boolean onResult(int requestCode, String data, boolean succeed);
}
