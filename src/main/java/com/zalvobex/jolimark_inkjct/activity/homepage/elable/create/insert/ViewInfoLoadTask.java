/*
 * Parses saved label JSON into ViewInfo elements on a background thread and hands them to a
 * ViewInfoCallback on the main thread. The outer JSON is read as LableData, whose data string is
 * itself JSON for an ArrayList<ViewInfo>. For image elements, BarcodeUtils.decodeBitmap turns v
 * into a bitmap, which is written to a PNG file under the presenter's image directory, and v is
 * replaced by that path. The callback gets null when json or data is empty, when data is "[]", or
 * when data parses to null.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.elable.create.insert;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.bean.LableData;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.bean.ViewInfo;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.label.presenter.LablePresenterImpl;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.label.presenter.ViewInfoCallback;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.view.EBaseView;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.view.BarcodeUtils;
import com.zalvobex.jolimark_inkjct.base.YMApp;

import app.util.FileUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ViewInfoLoadTask extends AsyncTask<Float, Integer, ArrayList<ViewInfo>> {

    /**
     * Must be non-null; onPostExecute calls it for every outcome, including null results.
     */
    private ViewInfoCallback callback;
    private String json;

    private LablePresenterImpl presenter;


    public ViewInfoLoadTask(String json,ViewInfoCallback callback) {
        this.json = json;
        this.callback = callback;
        // The presenter is used only to supply the directory for saved image files.
        presenter = new LablePresenterImpl();
    }

    @Override
    protected ArrayList<ViewInfo> doInBackground(Float... params) {
        if (!TextUtils.isEmpty(json)) {
            LableData lableData = YMApp.gson.fromJson(json,LableData.class);
            String data = lableData.getData();

            // An empty array yields null rather than an empty list, so callers must handle null
            // for labels with no elements.
            if (!TextUtils.isEmpty(data) && !data.equals("[]")) {
                Type type = new TypeToken<ArrayList<ViewInfo>>() {
                }.getType();
                ArrayList<ViewInfo> viewInfoList = YMApp.gson.fromJson(data, type);
                if (viewInfoList == null)
                    return null;

                // Embedded images are written to files and replaced by their paths
                int imageIndex = 0;
                for (ViewInfo vi : viewInfoList) {
                    if (vi.type == EBaseView.ViewType.IMG) {
                        Bitmap bitmap = BarcodeUtils.decodeBitmap(vi.v);

                        // An image that fails to decode keeps its original v and stays in the
                        // list.
                        if (bitmap != null) {
                            // Saved as a PNG in the presenter's image directory, named after the
                            // current time in milliseconds and the image's position in this label.
                            String path = presenter.getImageDir() + "/" + System.currentTimeMillis() + "_" + (imageIndex++) + ".png";
                            FileUtils.saveBitmapWithFormat(bitmap, path, 100, 1);
                            vi.v = path;
                            // The bitmap is not needed after saving, so its pixel memory is
                            // released at once.
                            bitmap.recycle();
                        }
                    }
                }
                return viewInfoList;
            }

        }

        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<ViewInfo> s) {
        super.onPostExecute(s);
        callback.onResult(s);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }
}
