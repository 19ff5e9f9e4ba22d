package com.zalvobex.jolimark_inkjct.activity.homepage.elable.label.presenter;

import com.zalvobex.jolimark_inkjct.activity.homepage.elable.bean.ViewInfo;
import com.zalvobex.jolimark_inkjct.base.mvp.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Label rendering work plus per-id "updated" flags.
 */
interface LableEditPresenter extends BaseModel {

    /**
     * Scales the views and returns them through the callback.
     */
    void renderThumbnail(ArrayList<ViewInfo> infoList, float scale, ViewInfoCallback callback);

    /**
     * Draws the views into an image of the given size and reports through the callback.
     */
    void generateImage(int width, int height, int pixPitch, List<ViewInfo> list, int copies, float scale, int triggerType, DrawInfoCallback callback);

    void loadImage(String str, ViewInfoCallback callback);

    boolean isUpdated(int id);

    void setUpdated(int id, boolean updated);
}
