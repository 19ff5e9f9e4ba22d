/*
 * Carries out the label-editing operations by building a new task object per request
 * (ViewInfoScaleTask, LabelDrawTask or ViewInfoLoadTask), starting it with execute, and letting
 * that task deliver its result through the supplied callback. Inputs are split between the task's
 * constructor and execute. The per-id updated flags are kept in the preferences inherited from
 * ElableModelImpl, so a flag set in one place can be read later by another caller such as the
 * label list.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.elable.label.presenter;

import com.zalvobex.jolimark_inkjct.activity.homepage.elable.bean.ViewInfo;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.create.insert.LabelDrawTask;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.create.insert.ViewInfoLoadTask;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.create.insert.ViewInfoScaleTask;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.mvp.ElableModelImpl;

import java.util.ArrayList;
import java.util.List;

public class LablePresenterImpl extends ElableModelImpl implements LableEditPresenter {

    @Override
    public void scaleViewInfos(ArrayList<ViewInfo> infoList, float scale, ViewInfoCallback callback) {
        // The list and callback go to the constructor; only the scale factor is passed to execute.
        ViewInfoScaleTask infoScaleTask = new ViewInfoScaleTask(infoList, callback);
        infoScaleTask.execute(scale);
    }

    @Override
    public void generateImage(int width, int height, int radius, List<ViewInfo> viewInfoList,
                              int serialOffset, float scale, int mode, DrawInfoCallback callback) {
        // Scale and mode go to the constructor; the dimensions, radius and serial offset go to
        // execute, in the order width, height, radius, serialOffset.
        LabelDrawTask drawTask = new LabelDrawTask(viewInfoList, scale, mode, callback);
        drawTask.execute(width, height, radius, serialOffset);
    }

    @Override
    public void loadViewInfos(String json, ViewInfoCallback callback) {
        // The JSON goes to the constructor, so execute is called with no arguments.
        ViewInfoLoadTask loadTask = new ViewInfoLoadTask(json, callback);
        loadTask.execute();
    }

    @Override
    public boolean isUpdated(int id) {
        // The key is "update_" plus the id, so id 1 reads "update_1"; an id never written reads as
        // false.
        return preferences.getBoolean("update_" + id, false);
    }

    @Override
    public void setUpdated(int id, boolean updated) {
        // Writes the same key that isUpdated reads, so both must keep the "update_" prefix in
        // step.
        preferences.putBoolean("update_" + id, updated);
    }
}
