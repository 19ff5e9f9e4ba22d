/*
 * Shows saved labels in a two-column grid with pull-to-refresh, paged loading, search,
 * multi-select delete and opening into the editor. Actions and visibility changes call
 * LabelPresenter, which answers through onLoadResult with request type 8, 9 or 10; the fragment
 * then edits the shared lables list, refreshes the adapter and switches between the empty
 * placeholder and the list. A visible search bar makes its text filter each request, and the
 * presenter's updated flag for type 2 together with isDataLoaded decide when a reload is due.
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

public class MyLableFragment extends PresenterFragment<LabelPresenter> implements LableListView, SwipeRefreshLayout.OnRefreshListener, LabelAdapter.ItemClickListener {
    private LinearLayout emptyLayout;
    private LinearLayout searchLayout;
    private LinearLayout editLayout;
    private EditText searchInput;

    private SwipeRecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private LabelAdapter adapter;

    /**
     * The list handed to LabelAdapter; it is only cleared, appended to or trimmed in place, each
     * time followed by notifyDataSetChanged, and its size is the offset for the next page.
     */
    private List<LableInfo> lables = new ArrayList<>();
    /**
     * Captured when the delete button is pressed, sent to the presenter on confirm, and set to
     * null once request type 10 succeeds.
     */
    List<LableInfo> selectedLables;

    public MyLableFragment() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_lable;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        rootView.findViewById(R.id.lin_create).setOnClickListener(this);
        rootView.findViewById(R.id.ib_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.tv_search).setOnClickListener(this);
        searchInput = rootView.findViewById(R.id.et_search);

        emptyLayout = rootView.findViewById(R.id.lin_empty);
        searchLayout = rootView.findViewById(R.id.lin_search);
        editLayout = rootView.findViewById(R.id.lin_edit);
        rootView.findViewById(R.id.tv_del).setOnClickListener(this);
        rootView.findViewById(R.id.tv_select_all).setOnClickListener(this);

        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recyclerView.addItemDecoration(new SpaceItemDecoration(SystemUtils.dpToPx(getContext(), 10), 5));

        refreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeResources(R.color.start_color, R.color.end_color);
        refreshLayout.setOnRefreshListener(this);

        adapter = new LabelAdapter(getContext(), lables);
        recyclerView.setAdapter(adapter);

        // The same footer is added to the list and registered as the load-more view, so
        // loadMoreFinish and loadMoreError below are reported through it.
        recyclerView.setAutoLoadMore(true);
        LoadMoreFooter footer = new LoadMoreFooter(getContext());
        recyclerView.addFooterView(footer);
        recyclerView.setLoadMoreView(footer);
        recyclerView.setLoadMoreListener(new SwipeRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The offset is the number of items already held, e.g. 40 after two full pages,
                // and the search text applies only while the search bar is shown; otherwise an
                // empty keyword is sent.
                if (searchLayout.getVisibility() == View.VISIBLE) {
                    getPresenter().loadMoreOfType2(lables.size(), searchInput.getText().toString());
                } else {
                    getPresenter().loadMoreOfType2(lables.size(), "");
                }
            }
        });
        adapter.setItemClickListener(this);
    }

    public boolean hasLables() {
        // False both before initView has built the adapter and when the adapter reports no items.
        return adapter != null && adapter.getItemCount() > 0;
    }

    @Override
    protected LabelPresenter createPresenter() {
        return new LabelPresenter(getContext());
    }

    public void setEditMode(boolean isEdit) {
        // Views are bound only in initView, so calls made before then are ignored instead of
        // dereferencing null layouts.
        if (searchLayout == null) {
            return;
        }
        // Either way the search bar is hidden, so entering or leaving edit mode drops any search
        // filter from later requests.
        searchLayout.setVisibility(View.GONE);
        editLayout.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        adapter.setSelectionMode(isEdit);
    }

    public void showSearchBar() {
        searchLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads from the first page, reusing the search text only while the bar
        // is visible, and passes false where clicks and visibility changes pass true.
        if (searchLayout.getVisibility() == View.VISIBLE) {
            getPresenter().searchLabelsOfType2(false, searchInput.getText().toString());
        } else {
            getPresenter().searchLabelsOfType2(false, "");
        }
    }

    @Override
    public void goMainForLocal() {
        // Shows a toast asking for a restart after a login error, reopens MainActivity with type
        // 20 above a cleared back stack, then finishes the current activity.
        SystemUtils.showToast(getContext(), "登录异常,请重新启动应用");
        Bundle bundle = new Bundle();
        bundle.putInt("type", 20);
        SystemUtils.openActivityClearTop(getActivity(), MainActivity.class, bundle);
        getActivity().finish();
    }

    // requestType: 8 refresh/search, 9 load more, 10 delete
    @Override
    public boolean onLoadResult(int requestType, String result, boolean success) {
        if (success) {
            // A fresh first page replaces the whole list, clears the presenter's updated flag for
            // type 2 and marks data as loaded, so later visibility changes only adjust the
            // search/edit control until the list is flagged updated again.
            if (requestType == 8) {
                presenter.setUpdated(2, false);
                isDataLoaded = true;
                refreshLayout.setRefreshing(false);
                LableData data = YMApp.gson.fromJson(result, LableData.class);
                // The count is taken from this page alone, before merging, since only it decides
                // whether more pages follow.
                int itemCount = data.getItems().size();
                lables.clear();
                lables.addAll(data.getItems());
                adapter.notifyDataSetChanged();

                // In selection mode the activity's search/edit control is left as is; otherwise it
                // is shown only when at least one label exists.
                if (!adapter.isSelectionMode()) {
                    ((ELableMainActivity) getActivity()).setSearchEditVisible(!lables.isEmpty());
                }

                // While searching, an empty result still shows the list area rather than the empty
                // placeholder; without a search, zero labels swap to the placeholder.
                if (searchLayout.getVisibility() == View.VISIBLE) {
                    emptyLayout.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(lables.isEmpty() ? View.VISIBLE : View.GONE);
                    refreshLayout.setVisibility(lables.isEmpty() ? View.GONE : View.VISIBLE);
                }

                // Twenty or more counts as a full page: 7 items reports (true, false) and ends
                // further loading, while 20 reports (false, true) so the next scroll asks for
                // more.
                recyclerView.loadMoreFinish(itemCount < 20, itemCount >= 20);
            } else if (requestType == 9) {
                LableData data = YMApp.gson.fromJson(result, LableData.class);
                int itemCount = data.getItems().size();
                lables.addAll(data.getItems());
                adapter.notifyDataSetChanged();
                recyclerView.loadMoreFinish(itemCount < 20, itemCount >= 20);
            } else if (requestType == 10) {
                // Removal uses Object.equals, which LableInfo does not override, so only the very
                // instances captured at delete time are removed, whatever their fields.
                lables.removeAll(selectedLables);
                adapter.notifyDataSetChanged();
                selectedLables = null;

                // Unlike a search result, an emptied list here always brings back the placeholder,
                // even with the search bar open.
                emptyLayout.setVisibility(lables.isEmpty() ? View.VISIBLE : View.GONE);
                refreshLayout.setVisibility(lables.isEmpty() ? View.GONE : View.VISIBLE);
            }
        } else {
            if (requestType == 8) {
                // On a failed first page the spinner is stopped and the footer gets error code 0;
                // a failed further page reports code 1 and keeps the current items.
                refreshLayout.setRefreshing(false);
                recyclerView.loadMoreError(0, "");
            } else if (requestType == 9) {
                recyclerView.loadMoreError(1, "");
            }
        }
        return success;
    }

    /**
     * Created on the first delete and reused after that; the confirm listener is replaced each
     * time the dialog is shown.
     */
    HintDialog confirmDialog;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_cancel:
                searchLayout.setVisibility(View.GONE);
                getPresenter().searchLabelsOfType2(true, "");
                break;

            case R.id.lin_create:
                SystemUtils.openActivity(getActivity(), CreateLableActivity.class, null);
                break;

            case R.id.tv_search:
                getPresenter().searchLabelsOfType2(true, searchInput.getText().toString());
                break;

            case R.id.tv_select_all:
                adapter.selectAll(true);
                break;

            case R.id.tv_del:
                // An empty selection only shows a toast and opens no dialog, leaving
                // selectedLables as that empty list.
                selectedLables = adapter.getSelectedItems();
                if (selectedLables.isEmpty()) {
                    SystemUtils.showToast(getContext(), "请选择需要删除的标签");
                    return;
                }
                showDeleteConfirm();
                break;

            default:
                super.onClick(v);
                break;
        }
    }

    private void showDeleteConfirm() {
        if (confirmDialog == null) {
            confirmDialog = new HintDialog(getContext());
        }
        confirmDialog.setTitleText("确定删除吗?");
        // The listener reads selectedLables when confirm is pressed, not when the dialog opens.
        confirmDialog.setOnConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                getPresenter().deleteLabels(selectedLables);
            }
        });
        confirmDialog.show();
    }

    @Override
    public void onItemClick(int position) {
        openLable(adapter.getItem(position));
    }

    private void openLable(LableInfo info) {
        String data = info.getData();
        // A label without data opens the editor at once with just the parcelled LableInfo;
        // otherwise the presenter first turns the data into ViewInfo objects while a loading
        // indicator shows.
        if (TextUtils.isEmpty(data)) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("e_lable", info);
            SystemUtils.openActivity(getActivity(), EditLableActivity.class, bundle);
        } else {
            showLoading();
            presenter.loadViewInfos(data, new ViewInfoCallback() {
                @Override
                public void onResult(ArrayList<ViewInfo>datas) {
                    dismissLoading();
                    Bundle bundle = new Bundle();
                    // The parcelled LableInfo drops its data string, so the parsed ViewInfo list
                    // is the only form in which the content reaches the editor, and it is omitted
                    // when the presenter returns null.
                    bundle.putParcelable("e_lable", info);
                    if (datas != null) {
                        bundle.putParcelableArrayList("e_data", datas);
                    }
                    SystemUtils.openActivity(getActivity(), EditLableActivity.class, bundle);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isViewCreated && isVisibleToUser && presenter.isUpdated(2)) {
            requestLables();
        }
    }

    /**
     * Unlike onResume, this also loads when the tab has never loaded.
     */
    @Override
    public void setUserVisibleHint(boolean hiddenState) {
        super.setUserVisibleHint(hiddenState);
        if (isViewCreated && isVisibleToUser) {
            requestLables();
        }
    }

    private void requestLables() {
        // Reloads the first page, filtered by the search text when the bar shows, if the list is
        // flagged updated or was never loaded; otherwise it only re-syncs the activity's
        // search/edit control with whether labels exist.
        if (presenter.isUpdated(2) || !isDataLoaded) {
            if (searchLayout.getVisibility() == View.VISIBLE) {
                getPresenter().searchLabelsOfType2(true, searchInput.getText().toString());
            } else {
                getPresenter().searchLabelsOfType2(true, "");
            }
        } else {
            ((ELableMainActivity) getActivity()).setSearchEditVisible(!lables.isEmpty());
        }
    }
}
