/*
 * Shows labels in a two-column list with pull-to-refresh, automatic load-more, a search bar and a
 * multi-select delete mode, and opens a label in the editor when tapped. Requests go through
 * LabelPresenter, and every result comes back to onLoadResult with a mode number: 6 replaces the
 * whole list, 7 appends a page, 10 drops the labels picked for deletion. The fragment owns the
 * lables list and shares it with the adapter, so it is changed in place and followed by
 * notifyDataSetChanged. Reloads are triggered on resume or when the fragment becomes visible, and
 * loadLables only sends a request if data was never loaded or the stored flag for id 1 is set.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.elable.list;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.ELableMainActivity;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.bean.LableData;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.bean.LableInfo;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.bean.ViewInfo;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.create.CreateLableActivity;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.create.EditLableActivity;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.label.presenter.LabelAdapter;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.label.presenter.LabelPresenter;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.label.presenter.LableListView;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.label.presenter.ViewInfoCallback;
import com.zalvobex.jolimark_inkjct.activity.init.MainActivity;
import com.zalvobex.jolimark_inkjct.base.YMApp;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterFragment;
import com.zalvobex.jolimark_inkjct.view.recycler.LoadMoreFooter;
import com.zalvobex.jolimark_inkjct.view.recycler.SpaceItemDecoration;

import app.popup.HintDialog;
import app.util.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public class LableListFragment extends PresenterFragment<LabelPresenter> implements LableListView, SwipeRefreshLayout.OnRefreshListener, LabelAdapter.ItemClickListener {
    private SwipeRecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private LabelAdapter adapter;
    private LinearLayout emptyLayout;
    private LinearLayout searchLayout;
    private LinearLayout editLayout;
    private EditText searchInput;

    /**
     * Shared with the adapter and never replaced, only cleared and refilled; its size is the
     * offset sent with each load-more request.
     */
    private List<LableInfo> lables = new ArrayList<LableInfo>();

    /**
     * Captured when delete is pressed, read again by the dialog and by result mode 10, then set to
     * null.
     */
    List<LableInfo> selectedLables;
    /**
     * Created on the first delete and reused afterwards.
     */
    HintDialog deleteDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_lable;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView(View parentView, Bundle savedInstanceState) {
        parentView.findViewById(R.id.lin_create).setOnClickListener(this);
        parentView.findViewById(R.id.ib_cancel).setOnClickListener(this);
        parentView.findViewById(R.id.tv_search).setOnClickListener(this);
        searchInput = parentView.findViewById(R.id.et_search);
        emptyLayout = parentView.findViewById(R.id.lin_empty);
        searchLayout = parentView.findViewById(R.id.lin_search);
        editLayout = parentView.findViewById(R.id.lin_edit);
        parentView.findViewById(R.id.tv_del).setOnClickListener(this);
        parentView.findViewById(R.id.tv_select_all).setOnClickListener(this);
        recyclerView = parentView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        int spaceDp = SystemUtils.dpToPx(getContext(), 10);
        // Item spacing is 10dp converted to pixels for the current screen.
        recyclerView.addItemDecoration(new SpaceItemDecoration(spaceDp, 5));
        refreshLayout = parentView.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeResources(R.color.start_color, R.color.end_color);
        refreshLayout.setOnRefreshListener(this);
        // The adapter holds the same list object as lables, so edits to that list appear after
        // notifyDataSetChanged.
        adapter = new LabelAdapter(getContext(), lables);
        recyclerView.setAdapter(adapter);
        recyclerView.setAutoLoadMore(true);
        LoadMoreFooter loadFooter = new LoadMoreFooter(getContext());
        // The same footer is added to the list and registered as the load-more view, so it shows
        // the paging state.
        recyclerView.addFooterView(loadFooter);
        recyclerView.setLoadMoreView(loadFooter);
        recyclerView.setLoadMoreListener(new SwipeRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The search text is sent only while the search bar is visible, otherwise an empty
                // keyword; the offset is the current count, e.g. 40 after two full pages of 20.
                if (searchLayout.getVisibility() == View.VISIBLE) {
                    getPresenter().loadMoreOfType1(lables.size(), searchInput.getText().toString());
                } else {
                    getPresenter().loadMoreOfType1(lables.size(), "");
                }
            }
        });
        adapter.setItemClickListener(this);
    }

    public boolean hasLables() {
        // Checks adapter for null because this may be called before initView has run.
        return adapter != null && adapter.getItemCount() > 0;
    }

    @Override
    protected LabelPresenter createPresenter() {
        return new LabelPresenter(getContext());
    }

    public void setEditMode(boolean enableEdit) {
        // Always hides the search bar, so later refresh and load-more requests, which test its
        // visibility, send an empty keyword.
        searchLayout.setVisibility(View.GONE);
        editLayout.setVisibility(enableEdit ? View.VISIBLE : View.GONE);
        adapter.setSelectionMode(enableEdit);
    }

    public void showSearchBar() {
        searchLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh passes false as the first argument, whereas the search buttons and
        // loadLables pass true.
        if (searchLayout.getVisibility() == View.VISIBLE) {
            getPresenter().searchLabelsOfType1(false, searchInput.getText().toString());
        } else {
            getPresenter().searchLabelsOfType1(false, "");
        }
    }

    @Override
    public void goMainForLocal() {
        // Tells the user login failed and to restart the app, then reopens MainActivity with
        // clear-top and type 20 and finishes the current activity.
        SystemUtils.showToast(getContext(), "登录异常,请重新启动应用");
        Bundle bundle = new Bundle();
        bundle.putInt("type", 20);
        SystemUtils.openActivityClearTop(getActivity(), MainActivity.class, bundle);
        getActivity().finish();
    }

    @Override
    public boolean onLoadResult(int reqMode, String json, boolean isTrue) {
        // 6:刷新列表 7:加载更多 10:删除标签
        if (isTrue) {
            switch (reqMode) {
                case 6:
                    // Clearing flag 1 after a successful refresh stops onResume and loadLables
                    // from requesting again until something sets it.
                    presenter.setUpdated(1, false);
                    isDataLoaded = true;
                    refreshLayout.setRefreshing(false);
                    LableData data = YMApp.gson.fromJson(json, LableData.class);
                    // The count of the new page is taken before merging and decides the paging
                    // state below.
                    int num = data.getItems().size();
                    lables.clear();
                    lables.addAll(data.getItems());
                    adapter.notifyDataSetChanged();
                    // In selection mode the host's search/edit control is left as it is; otherwise
                    // it shows only when labels exist, and the cast requires the host to be
                    // ELableMainActivity.
                    if (!adapter.isSelectionMode()) {
                        ELableMainActivity mainAt = (ELableMainActivity) getActivity();
                        mainAt.setSearchEditVisible(!lables.isEmpty());
                    }
                    // While searching, the list stays visible even with no hits, so the empty
                    // placeholder appears only for an empty unfiltered result.
                    if (searchLayout.getVisibility() == View.VISIBLE) {
                        emptyLayout.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                    } else {
                        emptyLayout.setVisibility(lables.isEmpty() ? View.VISIBLE : View.GONE);
                        refreshLayout.setVisibility(lables.isEmpty() ? View.GONE : View.VISIBLE);
                    }
                    // Paging state depends on a page size of 20: 20 items passes false then true,
                    // leaving more to load, while 7 items passes true then false, ending paging.
                    recyclerView.loadMoreFinish((num < 20), num >= 20);
                    break;
                case 7:
                    LableData moreData = YMApp.gson.fromJson(json, LableData.class);
                    num = moreData.getItems().size();
                    lables.addAll(moreData.getItems());
                    adapter.notifyDataSetChanged();
                    recyclerView.loadMoreFinish((num < 20), num >= 20);
                    break;
                case 10:
                    // Removes the items captured when delete was pressed; unlike mode 6, the empty
                    // state here ignores the search bar.
                    lables.removeAll(selectedLables);
                    adapter.notifyDataSetChanged();
                    selectedLables = null;
                    emptyLayout.setVisibility(lables.isEmpty() ? View.VISIBLE : View.GONE);
                    refreshLayout.setVisibility(lables.isEmpty() ? View.GONE : View.VISIBLE);
                    break;
            }
        } else {
            // Only refresh and load-more failures change the UI; a failed delete leaves the list
            // and selectedLables as they were.
            if (reqMode == 6) {
                refreshLayout.setRefreshing(false);
                recyclerView.loadMoreError(0, "");
            } else if (reqMode == 7) {
                recyclerView.loadMoreError(1, "");
            }
        }
        // The success flag is returned unchanged.
        return isTrue;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_create:
                SystemUtils.openActivity(getActivity(), CreateLableActivity.class, null);
                break;
            case R.id.ib_cancel:
                // Cancelling the search hides the bar and reloads with an empty keyword.
                searchLayout.setVisibility(View.GONE);
                getPresenter().searchLabelsOfType1(true, "");
                break;
            case R.id.tv_search:
                getPresenter().searchLabelsOfType1(true, searchInput.getText().toString());
                break;
            case R.id.tv_select_all:
                adapter.selectAll(true);
                break;
            case R.id.tv_del:
                selectedLables = adapter.getSelectedItems();
                // With nothing selected, a toast asks the user to pick labels to delete, and the
                // confirm dialog is not opened.
                if (selectedLables.isEmpty()) {
                    SystemUtils.showToast(getContext(), "请选择需要删除的标签");
                } else {
                    showDeleteConfirm();
                }
                break;
            default:
                super.onClick(v);
        }
    }

    @Override
    public void onItemClick(int position) {
        editLable(adapter.getItem(position));
    }

    private void editLable(final LableInfo lable) {
        final String lableJson = lable.getData();
        // A label with no stored layout JSON opens the editor at once; otherwise the JSON is
        // parsed first, with a loading indicator shown until the callback arrives.
        if (TextUtils.isEmpty(lableJson)) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("e_lable", lable);
            SystemUtils.openActivity(getActivity(), EditLableActivity.class, bundle);
        } else {
            showLoading();
            presenter.loadViewInfos(lableJson, new ViewInfoCallback() {
                @Override
                public void onResult(ArrayList<ViewInfo> viewList) {
                    dismissLoading();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("e_lable", lable);
                    // If parsing returns null, the editor opens with only the e_lable extra and no
                    // e_data.
                    if (viewList != null) {
                        bundle.putParcelableArrayList("e_data", viewList);
                    }
                    SystemUtils.openActivity(getActivity(), EditLableActivity.class, bundle);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume reloads only when the view exists, the fragment is visible and flag 1 is set.
        if (isViewCreated && isVisibleToUser) {
            if (presenter.isUpdated(1)) {
                loadLables();
            }
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // Calls loadLables on every change to visible; loadLables then chooses between a request
        // and only updating the host's control.
        if (isViewCreated && isVisibleToUser) {
            loadLables();
        }
    }

    private void showDeleteConfirm() {
        if (deleteDialog == null) {
            deleteDialog = new HintDialog(getContext());
        }
        deleteDialog.setTitleText("确定删除吗?");
        // The listener is set again on every show, but it reads selectedLables when the button is
        // clicked, not when it was created.
        deleteDialog.setOnConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
                getPresenter().deleteLabels(selectedLables);
            }
        });
        deleteDialog.show();
    }

    private void loadLables() {
        // With flag 1 false and isDataLoaded true, no request is sent and only the host's
        // search/edit control is updated from the current list.
        if (presenter.isUpdated(1) || !isDataLoaded) {
            if (searchLayout.getVisibility() == View.VISIBLE) {
                getPresenter().searchLabelsOfType1(true, searchInput.getText().toString());
            } else {
                getPresenter().searchLabelsOfType1(true, "");
            }
        } else {
            ELableMainActivity mainAt = (ELableMainActivity) getActivity();
            mainAt.setSearchEditVisible(!lables.isEmpty());
        }
    }
}
