/*
 * Callbacks for progress (0 link failed, 1 connected, 100 code set), code prompts and search
 * results.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.printset.safety.mvp;

import com.zalvobex.jolimark_inkjct.base.mvp.BaseView2;
import com.zalvobex.jolimark_inkjct.bean.SBInfo;

public interface SbSearchView extends BaseView2 {
    void onProgress(int statusCode);

    void onAuthRequired(SBInfo sbInfo);

    void onSearchFinished(int result);
}
