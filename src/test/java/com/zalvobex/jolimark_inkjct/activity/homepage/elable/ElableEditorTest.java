package com.zalvobex.jolimark_inkjct.activity.homepage.elable;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.bean.LableInfo;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.create.EditLableActivity;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.list.LableListFragment;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.view.BarcodeUtils;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.view.EBaseView;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.view.EMoveScaleLayout;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.view.PictureView;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.view.TextElementView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp")
public class ElableEditorTest extends ElableTestBase {

    static String labelData() throws Exception {
        Bitmap red = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        red.eraseColor(0xffff0000);
        JSONArray views = new JSONArray()
                .put(new JSONObject().put("type", "TEXT").put("x", 16).put("y", 16).put("w", 160).put("h", 48).put("v", "Hello").put("font_size", 24)
                        .put("font_name", "宋体").put("font_weight", "normal").put("font_underline", "off").put("isModel", 1))
                .put(new JSONObject().put("type", "IMG").put("x", 200).put("y", 16).put("w", 64).put("h", 64).put("v", BarcodeUtils.encodeBitmapToBase64(red)).put("isModel", 1));
        return new JSONObject().put("data", views.toString()).toString();
    }

    /** The editor as the list opens it: a tap on the label's item. */
    EditLableActivity openFromList(String data) throws Exception {
        cloud.addLabel("Box", 40, 30, 1, data);
        ELableMainActivity main = launch(ELableMainActivity.class, null);
        View[] page = new View[1];
        waitFor(() -> {
            for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments())
                if (f instanceof LableListFragment) page[0] = f.getView();
            return page[0] != null && ((RecyclerView) page[0].findViewById(R.id.recyclerView)).getAdapter().getItemCount() > 1;
        });
        RecyclerView rv = page[0].findViewById(R.id.recyclerView);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 2000);
        rv.getChildAt(0).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        EditLableActivity edit = next(main, EditLableActivity.class);
        waitFor(() -> canvas(edit).getScale() != 1 && (data == null || canvas(edit).getChildCount() > 0));
        return edit;
    }

    static EMoveScaleLayout canvas(EditLableActivity edit) {
        return edit.findViewById(R.id.eLayout);
    }

    @Test
    public void openingALabelPlacesItsElementsAndKeepsItsPicture() throws Exception {
        signIn();
        EditLableActivity edit = openFromList(labelData());
        EMoveScaleLayout canvas = canvas(edit);
        assertEquals(2, canvas.getChildCount());
        assertEquals("Hello", ((TextElementView) canvas.getChildAt(0)).createViewInfo(EBaseView.ViewType.TEXT).v);
        String path = ((PictureView) canvas.getChildAt(1)).createViewInfo(EBaseView.ViewType.IMG).v;
        assertTrue(path.endsWith(".png") && new File(path).exists());
    }

    /** A blank label as CreateLableActivity opens it. */
    EditLableActivity openBlank() throws Exception {
        JSONObject l = cloud.addLabel("Shelf", 40, 30, 2, null);
        LableInfo info = com.zalvobex.jolimark_inkjct.base.YMApp.gson.fromJson(l.toString(), LableInfo.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditLableActivity.class).putExtra("e_lable", info);
        EditLableActivity edit = launch(EditLableActivity.class, intent);
        waitFor(() -> canvas(edit).getScale() != 1);
        return edit;
    }

    /** A tap on the insert grid's cell (0 text, 1 barcode, 2 QR, 3 picture, ... 7 icon). */
    static void insert(EditLableActivity edit, int cell) {
        for (androidx.fragment.app.Fragment f : edit.getSupportFragmentManager().getFragments())
            if (f instanceof com.zalvobex.jolimark_inkjct.activity.homepage.elable.create.InsetLableFragment) {
                RecyclerView rv = f.getView().findViewById(R.id.recyclerView);
                rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
                rv.layout(0, 0, 1080, 2000);
                rv.getChildAt(cell).performClick();
            }
        org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    @Test
    public void placedElementsCanBeZoomedDeletedAndAreRequiredForTheButtons() throws Exception {
        signIn();
        EditLableActivity edit = openBlank();
        edit.findViewById(R.id.ib_del).performClick();
        assertEquals("请选择要删除的内容！", ShadowToast.getTextOfLatestToast());
        insert(edit, 0);
        EMoveScaleLayout canvas = canvas(edit);
        assertEquals(1, canvas.getChildCount());
        EBaseView text = (EBaseView) canvas.getChildAt(0);
        assertTrue(text.isSelect());
        assertEquals(text, edit.getSelectedView());
        int size = text.createViewInfo(EBaseView.ViewType.TEXT).font_size;
        edit.findViewById(R.id.ib_fd).performClick();
        assertTrue(text.createViewInfo(EBaseView.ViewType.TEXT).font_size > size);
        edit.findViewById(R.id.ib_del).performClick();
        assertEquals(0, canvas.getChildCount());
    }

    @Test
    public void savingUploadsTheElementsTemplateAndPreviewAndTheListReturnsThem() throws Exception {
        signIn();
        EditLableActivity edit = openBlank();
        insert(edit, 0);
        insert(edit, 2);
        edit.findViewById(R.id.bt_save).performClick();
        waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        int id = cloud.labels.keySet().iterator().next();
        org.json.JSONObject saved = cloud.labels.get(id);
        JSONArray views = new JSONArray(new JSONObject(saved.getString("data")).getString("data"));
        assertEquals("TEXT", views.getJSONObject(0).getString("type"));
        assertEquals("QR_CODE", views.getJSONObject(1).getString("type"));
        assertTrue(cloud.last("POST", "/api/labels/" + id + "/save").files.containsKey("template/template.png"));
        assertTrue(saved.getString("previewPath").endsWith("preview-preview.png"));
        assertFalse(((EBaseView) canvas(edit).getChildAt(1)).isSelect());
        EditLableActivity reopened = openFromList(saved.getString("data"));
        assertEquals(2, canvas(reopened).getChildCount());
    }
}
