/*
 * Stores the share title, share URL and consumables value in preferences under three fixed keys.
 */
package com.zalvobex.jolimark_inkjct.activity.init.setup;

import com.zalvobex.jolimark_inkjct.base.mvp.BaseModelImpl;

public class ShareInfoRepo extends BaseModelImpl implements ShareInfoSource {

    /**
     * The keys never change, so every instance writes and overwrites the same three entries.
     */
    private String buyUrlKey = "buyUrl";
    private String urlKey = "Url";
    private String shareTitleKey = "shareTitle";

    @Override
    public void saveShareInfo(String buyConsumables, String url, String title) {
        prefs.putString(buyUrlKey, buyConsumables);
        prefs.putString(urlKey, url);
        prefs.putString(shareTitleKey, title);
    }
}
