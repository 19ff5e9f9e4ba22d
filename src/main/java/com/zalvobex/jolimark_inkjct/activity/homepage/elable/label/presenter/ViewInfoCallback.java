/*
 * Callback that receives the ViewInfo list produced by a load or scale task.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.elable.label.presenter;

import com.zalvobex.jolimark_inkjct.activity.homepage.elable.bean.ViewInfo;

import java.util.ArrayList;

public interface ViewInfoCallback {

    void onResult(ArrayList<ViewInfo> data);
}
