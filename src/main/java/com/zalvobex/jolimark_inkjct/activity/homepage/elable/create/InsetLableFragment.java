package com.zalvobex.jolimark_inkjct.activity.homepage.elable.create;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.create.insert.InsertIconAdapter;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.view.EBaseView;
import com.zalvobex.jolimark_inkjct.base.mvp.BasePresenter2;
import com.zalvobex.jolimark_inkjct.base.mvp.BaseView;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterFragment;
import com.zalvobex.jolimark_inkjct.view.recycler.SpaceItemDecoration;

import app.util.SystemUtils;

/**
 * A four-column grid of insertable element icons. Picking one adds a view of that type in the host
 * EditLableActivity.
 */
public class InsetLableFragment extends PresenterFragment<BasePresenter2> implements BaseView, InsertIconAdapter.OnIconSelectedListener {

    private SwipeRecyclerView recyclerView;

    private EditLableActivity editActivity;

    private void loadLables() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_inset_lable;
    }

    @Override
    protected void setupViews() {

    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(Q0(), 4));
        // The column count passed here must match the 4 given to the GridLayoutManager.
        recyclerView.h(new SpaceItemDecoration(SystemUtils.dpToPx(getContext(), 10), 4));
        InsertIconAdapter adapter = new InsertIconAdapter(Q0());
        recyclerView.setAdapter(adapter);
        adapter.setListener(this);
        // This throws ClassCastException if A0() returns anything other than an EditLableActivity.
        editActivity = (EditLableActivity) A0();
    }

    @Override
    protected BasePresenter2 createPresenter() {
        return new BasePresenter2(Q0());
    }

    @Override
    public void onIconSelected(int position, EBaseView.ViewType viewType) {
        // The new view is added with null as the second argument, so the host decides its initial
        // content.
        editActivity.addView2(viewType, null);
    }

    @Override
    public void t2() {
        super.t2();
        // Loading runs only while the fragment is prepared, visible and not already loaded.
        if (isPrepared && isVisibleToUser && !isLoaded) {
            loadLables();
        }
    }

    @Override
    public void x3(boolean visible) {
        super.x3(visible);
        if (isPrepared && isVisibleToUser && !isLoaded) {
            loadLables();
        }
    }
}
