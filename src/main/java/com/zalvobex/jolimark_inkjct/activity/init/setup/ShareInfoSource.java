/*
 * Declares the model that saves the share details UpdatePresenter receives with request code 1.
 */
package com.zalvobex.jolimark_inkjct.activity.init.setup;

import com.zalvobex.jolimark_inkjct.base.mvp.BaseModel;

interface ShareInfoSource extends BaseModel {
    void saveShareInfo(String buyConsumables, String url, String title);
}
