package com.zalvobex.jolimark_inkjct.activity.homepage.elable.label.presenter;

import com.zalvobex.jolimark_inkjct.activity.homepage.elable.bean.ViewInfo;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.create.insert.LabelDrawTask;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.create.insert.ViewInfoLoadTask;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.create.insert.ViewInfoScaleTask;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.mvp.ElableModelImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Each call starts a new task; results arrive only through the callbacks.
 */
public class LablePresenterImpl extends ElableModelImpl implements LableEditPresenter {

    @Override
    public void renderThumbnail(ArrayList<ViewInfo> infoList, float scale, ViewInfoCallback callback) {
        ViewInfoScaleTask infoScaleTask = new ViewInfoScaleTask(infoList, callback);
        infoScaleTask.execute(scale);
    }

    @Override
    public void generateImage(int width, int height, int pixPitch, List<ViewInfo> viewInfoList,
                              int copies, float scale, int triggerType, DrawInfoCallback callback) {
        // Scale and trigger type go to the constructor; the dimensions, pitch and copies go to
        // execute, in the order width, height, pixPitch, copies.
        LabelDrawTask drawTask = new LabelDrawTask(viewInfoList, scale, triggerType, callback);
        drawTask.execute(width, height, pixPitch, copies);
    }

    @Override
    public void loadImage(String path, ViewInfoCallback callback) {
        ViewInfoLoadTask loadTask = new ViewInfoLoadTask(path, callback);
        loadTask.execute();
    }

    @Override
    public boolean isUpdated(int type) {
        // Key is "update_" plus the id; for example id 1 reads "update_1". An id that was never
        // set reads as false.
        return preferences.getBoolean("update_" + type, false);
    }

    @Override
    public void setUpdated(int type, boolean updated) {
        preferences.putBoolean("update_" + type, updated);
    }
}
