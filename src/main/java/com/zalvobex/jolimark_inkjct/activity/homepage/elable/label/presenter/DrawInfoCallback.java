/*
 * Callback through which a finished label drawing, a DrawInfo, is handed back.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.elable.label.presenter;

import com.zalvobex.jolimark_inkjct.activity.homepage.elable.bean.DrawInfo;

public interface DrawInfoCallback {

    void onDrawInfo(DrawInfo bitmap);
}
