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

/**
 * Label list tab with its own LabelPresenter; it loads nothing, and onLoadResult always returns
 * false.
 */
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
    protected void initViews(View rootView, Bundle savedInstanceState) {
        LinearLayout emptyLayout =rootView.findViewById(R.id.lin_empty);
    }

    private void updateEmptyState(){

    }
    @Override
    protected LabelPresenter createPresenter() {
        return new LabelPresenter(Q0());
    }
    @Override
    public void onRefresh() {

    }

    @Override
    public boolean onLoadResult(int requestType, String result, boolean success) {
        return false;
    }

    @Override
    public void x3(boolean hiddenState) {
        super.x3(hiddenState);
        // Only when isPrepared and isUserVisible: this tab always hides the activity's search/edit
        // control, and while isLoaded stays false it calls updateEmptyState every time.
        if(isPrepared&&isUserVisible){
            ((ELableMainActivity) A0()).setSearchEditVisible(false);
            if(!isLoaded){
                updateEmptyState();
            }
        }
    }
}
