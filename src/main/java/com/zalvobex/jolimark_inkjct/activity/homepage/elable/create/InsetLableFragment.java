/*
 * Shows a four-column grid of insertable element icons and, when one is tapped, asks the hosting
 * EditLableActivity to add a new element of that type to the label being edited. initView builds
 * the grid, registers this fragment as the adapter's listener and caches the host activity, which
 * onIconSelected later calls.
 */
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
    protected void initData() {

    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.recyclerView);
        // Four columns; the spacing decoration gets the same 4 and a 10 dp gap converted to pixels
        // for this screen's density.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        recyclerView.addItemDecoration(new SpaceItemDecoration(SystemUtils.dpToPx(getContext(), 10), 4));
        InsertIconAdapter adapter = new InsertIconAdapter(getContext());
        recyclerView.setAdapter(adapter);
        // A tap on an icon comes back to onIconSelected below.
        adapter.setListener(this);
        // This throws ClassCastException if getActivity() returns anything other than an EditLableActivity.
        editActivity = (EditLableActivity) getActivity();
    }

    @Override
    protected BasePresenter2 createPresenter() {
        return new BasePresenter2(getContext());
    }

    @Override
    public void onIconSelected(int position, EBaseView.ViewType viewType) {
        // Only the view type is forwarded, with null as the second argument. editActivity is
        // assigned at the end of initView, before any tap can be delivered.
        editActivity.addView2(viewType, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume and setUserVisibleHint use the same guard, so loading is tried on whichever
        // event finds the view created and the fragment visible.
        if (isViewCreated && isVisibleToUser && !isDataLoaded) {
            loadLables();
        }
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (isViewCreated && isVisibleToUser && !isDataLoaded) {
            loadLables();
        }
    }
}
