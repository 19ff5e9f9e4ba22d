/*
 * Fragment that inflates fragment_model_lable and creates its own LabelPresenter, but whose
 * refresh, data and empty-state hooks have empty bodies, so none of its own methods issues a
 * request. onLoadResult answers false for every request type and outcome. Its one visible effect
 * is on becoming visible, where it hides the host activity's search/edit control.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.elable.list;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.ELableMainActivity;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.label.presenter.LabelPresenter;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.label.presenter.LableListView;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterFragment;

public class ModelLableFragment extends PresenterFragment<LabelPresenter> implements LableListView, SwipeRefreshLayout.OnRefreshListener {

    public ModelLableFragment() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_model_lable;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        LinearLayout emptyLayout =rootView.findViewById(R.id.lin_empty);
    }

    private void updateEmptyState(){

    }
    @Override
    protected LabelPresenter createPresenter() {
        return new LabelPresenter(getContext());
    }
    @Override
    public void onRefresh() {

    }

    @Override
    public boolean onLoadResult(int requestType, String result, boolean success) {
        // Returns false regardless of requestType or success, unlike MyLableFragment, which echoes
        // success.
        return false;
    }

    @Override
    public void setUserVisibleHint(boolean hiddenState) {
        // Runs the base call first; this class never assigns isViewCreated, isVisibleToUser or
        // isDataLoaded, so the check below reads what PresenterFragment holds after it.
        super.setUserVisibleHint(hiddenState);
        // Only when isViewCreated and isVisibleToUser: this tab always hides the activity's search/edit
        // control, and while isDataLoaded stays false it calls updateEmptyState every time.
        if(isViewCreated&&isVisibleToUser){
            ((ELableMainActivity) getActivity()).setSearchEditVisible(false);
            if(!isDataLoaded){
                updateEmptyState();
            }
        }
    }
}
