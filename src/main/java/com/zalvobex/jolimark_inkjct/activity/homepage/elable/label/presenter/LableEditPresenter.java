/*
 * Label-editing operations: scale, render or load a ViewInfo list and deliver the result through a
 * callback, plus a boolean flag stored per id.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.elable.label.presenter;

import com.zalvobex.jolimark_inkjct.activity.homepage.elable.bean.ViewInfo;
import com.zalvobex.jolimark_inkjct.base.mvp.BaseModel;

import java.util.ArrayList;
import java.util.List;

interface LableEditPresenter extends BaseModel {

    void scaleViewInfos(ArrayList<ViewInfo> infoList, float scale, ViewInfoCallback callback);

    void generateImage(int width, int height, int radius, List<ViewInfo> list, int serialOffset, float scale, int mode, DrawInfoCallback callback);

    void loadViewInfos(String json, ViewInfoCallback callback);

    /**
     * Read side of the per-id flag that setUpdated writes; the two must use the same id.
     */
    boolean isUpdated(int id);

    void setUpdated(int id, boolean updated);
}
