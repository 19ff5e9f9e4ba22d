/*
 * Shows a list of category names beside a three-column grid of icons, fills both from the JSON
 * string that LabelPresenter delivers to onLoadResult, and returns a picked icon to the caller.
 * Each parsed SignBean adds its name to menuNames and its items to itemsByMenu under that name.
 * Tapping a name copies that entry's items into iconItems, the grid's list. Tapping an icon loads
 * its path as a Bitmap with Glide and, once it has loaded, finishes with RESULT_OK, the bitmap in
 * "e_data" and the path in "e_name". onLoadResult notifies the adapters built in initData, so it
 * relies on initData having run first.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.elable.create.attr;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.bean.SignBean;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.create.attr.choose.SignAdapter;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.create.attr.choose.TitleAdapter;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.label.presenter.LabelPresenter;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.label.presenter.LableListView;
import com.zalvobex.jolimark_inkjct.base.YMApp;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterActivity;
import com.zalvobex.jolimark_inkjct.view.recycler.OnItemClickListener;

import app.util.SystemUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SignChooseActivity extends PresenterActivity<LabelPresenter> implements LableListView{

    private RecyclerView menuRecycler, iconRecycler;
    private TitleAdapter menuAdapter;
    private SignAdapter iconAdapter;

    private List<String> menuNames = new ArrayList<>();
    private List<SignBean.ItemsBean> iconItems = new ArrayList<>();
    /**
     * Keyed by category name; if two categories share a name, the later one's items replace the
     * earlier one's, and both menu rows show them.
     */
    private HashMap<String, List<SignBean.ItemsBean>> itemsByMenu = new HashMap<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_choose_sign;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        menuRecycler = findViewById(R.id.rv_menu);
        menuRecycler.setLayoutManager(new LinearLayoutManager(this));
        menuRecycler.addItemDecoration(new com.yanzhenjie.recyclerview.widget.DefaultItemDecoration(
                getResources().getColor(R.color.line_color)
        ));

        iconRecycler = findViewById(R.id.rv_icon);
        iconRecycler.setLayoutManager(new GridLayoutManager(this, 3));

        menuAdapter = new TitleAdapter(this, menuNames);
        menuRecycler.setAdapter(menuAdapter);

        iconAdapter = new SignAdapter(this, iconItems);
        iconRecycler.setAdapter(iconAdapter);

        // The grid list is refilled in place and the adapter notified, instead of a new list being
        // assigned.
        menuAdapter.setListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                iconItems.clear();
                iconItems.addAll(itemsByMenu.get(menuNames.get(position)));
                iconAdapter.notifyDataSetChanged();
            }
        });

        iconAdapter.setListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Glide loads the image asynchronously; the result is set and the screen finished
                // only in onResourceReady.
                final String path = iconItems.get(position).getPath();
                com.bumptech.glide.Glide.with(SignChooseActivity.this).asBitmap().load(path).into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                        Intent backData = new Intent();
                        // The bitmap travels as a Parcelable extra, and the path lets the caller
                        // tell which icon was chosen.
                        backData.putExtra("e_data", bitmap);
                        backData.putExtra("e_name", path);
                        setResult(RESULT_OK, backData);
                        finish();
                    }

                    @Override
                    public void onLoadFailed(Drawable drawable) {
                        // On failure the screen stays open so another icon can be tried.
                        SystemUtils.showLongToast(SignChooseActivity.this, "图片加载异常,请重试");
                    }

                    // There is nothing to release here, since the bitmap goes straight into the
                    // result intent and is not kept in a view.
                    @Override
                    public void onLoadCleared(Drawable drawable) {
                    }
                });
            }
        });
    }

    @Override
    protected void initView() {
        // Starts the load, whose answer arrives through onLoadResult.
        getPresenter().loadLabels(true);
    }

    @Override
    protected LabelPresenter createPresenter() {
        return new LabelPresenter(this);
    }

    @Override
    public boolean onLoadResult(int type, String msg, boolean success) {
        // The anonymous TypeToken subclass keeps the full List<SignBean> type that erasure would
        // otherwise drop, so Gson builds SignBean objects rather than maps.
        Type listType = new TypeToken<List<SignBean>>(){}.getType();
        List<SignBean> signBeans = YMApp.gson.fromJson(msg, listType);
        // The type code and success flag are ignored; if Gson yields null, for example for a null
        // or empty message, the lists keep what they had.
        if(signBeans != null){
            menuNames.clear();
            iconItems.clear();
            for(SignBean signBean : signBeans){
                menuNames.add(signBean.getName());
                itemsByMenu.put(signBean.getName(), signBean.getItems());
            }

            // Shows the first menu's icons by default, when there is at least one menu.
            if (!menuNames.isEmpty()) {
                iconItems.addAll(itemsByMenu.get(menuNames.get(0)));
            }

            menuAdapter.notifyDataSetChanged();
            iconAdapter.notifyDataSetChanged();
        }
        // Returns false whatever was parsed.
        return false;
    }
}
