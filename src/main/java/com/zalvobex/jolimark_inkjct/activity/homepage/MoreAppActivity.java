/*
 * Screen listing the user's own apps and the center's apps in four-column grids, with a search box
 * that swaps both sections for a grid of filtered results. initData looks up the views, wires the
 * search box and builds three adapters over lists owned by the presenter. initView then starts the
 * spinner and asks the presenter to load, and onLoadFinished picks the section to refresh from its
 * event code. Tapping an entry with a non-empty AppIntroduction opens it in H5Activity under the
 * "data" extra.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.js.H5Activity;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterActivity;
import com.zalvobex.jolimark_inkjct.bean.HomePageInfo;
import com.zalvobex.jolimark_inkjct.view.CusEditText;
import com.zalvobex.jolimark_inkjct.view.recycler.OnItemClickListener;

public class MoreAppActivity extends PresenterActivity<HomePagePresenter> implements MoreAppView, SwipeRefreshLayout.OnRefreshListener  {
    private LinearLayout myAppLayout;
    private LinearLayout centerAppLayout;
    private AppListAdapter myAppAdapter;
    private AppListAdapter centerAppAdapter;
    private AppListAdapter searchAdapter;
    private RecyclerView searchRecycler;
    private CusEditText searchEdit;
    private SwipeRefreshLayout refreshLayout;

    private void setupRecyclers(RecyclerView myRecycler, RecyclerView centerRecycler) {
        // The adapter keeps this list object, so loaded apps reach the grid only if the presenter
        // fills this same list before onLoadFinished notifies the adapter.
        myAppAdapter = new AppListAdapter(this, getPresenter().getHomePageInfo().userApp);
        myRecycler.setAdapter(myAppAdapter);
        myAppAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The entry is read again from the presenter at tap time, not from the adapter.
                HomePageInfo.AppInfo appInfo = getPresenter().getHomePageInfo().userApp.get(position);
                Intent intent = new Intent(MoreAppActivity.this, H5Activity.class);
                String app_url = appInfo.AppIntroduction;
                // Entries without an address are ignored and nothing opens.
                if (TextUtils.isEmpty(app_url)){
                    return;
                }
                intent.putExtra("data", app_url);
                startActivity(intent);
            }
        });
        centerAppAdapter = new AppListAdapter(this, getPresenter().getHomePageInfo().centerApp);
        centerRecycler.setAdapter(centerAppAdapter);
        centerAppAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                HomePageInfo.AppInfo appInfo = getPresenter().getHomePageInfo().centerApp.get(position);
                Intent intent = new Intent(MoreAppActivity.this, H5Activity.class);
                String app_url = appInfo.AppIntroduction;
                if (TextUtils.isEmpty(app_url)){
                    return;
                }
                intent.putExtra("data", app_url);
                startActivity(intent);
            }
        });

        // Bound to the presenter's results list, which search fills through filterApps.
        searchAdapter = new AppListAdapter(this, getPresenter().getSearchResults());
        searchRecycler.setAdapter(searchAdapter);
        searchAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                HomePageInfo.AppInfo appInfo = getPresenter().getSearchResults().get(position);
                Intent intent = new Intent(MoreAppActivity.this, H5Activity.class);
                String app_url = appInfo.AppIntroduction;
                if (TextUtils.isEmpty(app_url)){
                    return;
                }
                intent.putExtra("data", app_url);
                startActivity(intent);
            }
        });
    }

    private void search(String str){
        // Hides both main sections while results are shown; the text listener shows them again
        // when the box is emptied.
        refreshLayout.setVisibility(View.GONE);
        getPresenter().filterApps(str);
        searchRecycler.setVisibility(View.VISIBLE);
        // The grid is notified only after filterApps has been asked for the new results.
        searchAdapter.notifyDataSetChanged();
    }

    @Override
    public void showMessage(String msg) {

    }

    @Override
    public void onError(int error_code) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_more_app;
    }

    @Override
    protected void initView() {
        // Relies on refreshLayout and myAppLayout having already been looked up in initData.
        refreshLayout.setRefreshing(true);
        // User apps are only loaded when a token is present
        if (!TextUtils.isEmpty(getPresenter().getToken())) {
            getPresenter().loadRelationApps(false);
        } else {
            myAppLayout.setVisibility(View.GONE);
        }
        // Center apps load with or without a token, and the completion of this load, event 4, is
        // what stops the spinner.
        getPresenter().loadApps(false);
    }


    @Override
    protected void initData(Bundle saveInstanceState) {
        searchEdit = findViewById(R.id.et_search);
        myAppLayout = findViewById(R.id.lin_my_app);
        centerAppLayout = findViewById(R.id.lin_center_app);
        // Searches on every text change, so typing "ab" filters twice, first for "a" and then for
        // "ab". refreshLayout and searchRecycler are assigned further down, which works because
        // the listener only fires on later edits.
        searchEdit.setOnTextChanged(new CusEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)){
                    search(s.toString());
                }else{
                    refreshLayout.setVisibility(View.VISIBLE);
                    searchRecycler.setVisibility(View.GONE);
                }
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The query is trimmed here but not on the text-change path, so a query of
                    // only spaces is skipped when the search key is pressed.
                    String searchStr = searchEdit.getText().toString().trim();
                    if (!TextUtils.isEmpty(searchStr)){
                        search(searchStr);
                    }
                }
                // Returning false lets the default handling of the editor action continue.
                return false;
            }
        });
        refreshLayout = findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(this);
        searchRecycler = findViewById(R.id.rv_search_app);
        searchRecycler.setLayoutManager(new GridLayoutManager(this, 4));
        RecyclerView myRecycler = findViewById(R.id.rv_my_app);
        myRecycler.setLayoutManager(new GridLayoutManager(this, 4));
        RecyclerView centerRecycler = findViewById(R.id.rv_center_app);
        centerRecycler.setLayoutManager(new GridLayoutManager(this, 4));
        // Must run after searchRecycler is assigned, since setupRecyclers attaches the search
        // adapter to it.
        setupRecyclers(myRecycler, centerRecycler);
    }

    @Override
    protected HomePagePresenter createPresenter() {
        return new HomePagePresenter(this);
    }

    @Override
    public void onRefresh() {
        // Unlike initView, this requests user apps without checking the token.
        getPresenter().loadRelationApps(false);
        getPresenter().loadApps(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_clear:
                // Emptying the text fires onTextChanged with an empty value, which hides the
                // results and shows the main sections.
                searchEdit.setText("");
                break;
            default:
                super.onClick(v);
        }
    }

    @Override
    public void onLoadFinished(int errCode, int event) {
        // An error code of -1 only stops the spinner; neither section is updated.
        if (errCode == -1) {
            refreshLayout.setRefreshing(false);
            return;
        }
        // Event 1 refreshes the user apps, hiding the section when the list is empty. Only event 4
        // stops the spinner, and any other event code changes nothing.
        if (event == 1){
            if (getPresenter().getHomePageInfo().userApp.size() > 0){
                myAppLayout.setVisibility(View.VISIBLE);
            }else{
                myAppLayout.setVisibility(View.GONE);
            }
            myAppAdapter.notifyDataSetChanged();
        }else if (event == 4){
            if (getPresenter().getHomePageInfo().centerApp.size() > 0){
                centerAppLayout.setVisibility(View.VISIBLE);
            }else{
                centerAppLayout.setVisibility(View.GONE);
            }
            centerAppAdapter.notifyDataSetChanged();
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onStatusChanged(int status) {

    }
}
