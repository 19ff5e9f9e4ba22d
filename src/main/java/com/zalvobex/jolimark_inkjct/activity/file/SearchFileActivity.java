/*
 * Searches, by name, a list of FileInfo entries passed in the "data" extra, and opens the chosen
 * result. Typing any non-empty text, or pressing the search action with non-blank text, runs
 * search. search asks the presenter to filter fileData, then either refills the shared
 * searchResults list behind the adapter or shows the empty view. Clicking a result opens a
 * document, PDF or folder screen, depending on the entry's kind, and closes this one. initView
 * uses the RecyclerView that initData finds and configures.
 */
package com.zalvobex.jolimark_inkjct.activity.file;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.file.manage.FileListAdapter;
import com.zalvobex.jolimark_inkjct.activity.file.manage.FileListAdapter2;
import com.zalvobex.jolimark_inkjct.activity.file.manage.FileTypePresenter;
import com.zalvobex.jolimark_inkjct.activity.file.manage.FileTypeView;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterActivity;
import com.zalvobex.jolimark_inkjct.server.file.FileInfo;
import com.zalvobex.jolimark_inkjct.view.CusEditText;
import com.zalvobex.jolimark_inkjct.view.FlowLayout;
import com.zalvobex.jolimark_inkjct.view.recycler.SpaceItemDecoration;

import app.util.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchFileActivity extends PresenterActivity<FileTypePresenter> implements FileTypeView, FileListAdapter.FileListAdapterListener {
    private List<FileInfo> fileData;
    /**
     * The same list instance is given to FileListAdapter2. search therefore refreshes the display
     * by changing this list in place and calling notifyDataSetChanged, never by replacing it.
     */
    private List<FileInfo> searchResults = new ArrayList<>();
    private FileListAdapter2 adapter;
    private CusEditText searchInput;
    private RecyclerView recyclerView;
    private LinearLayout historyLayout;
    private LinearLayout emptyLayout;
    private FlowLayout flowLayout;

    /**
     * When nothing matches, the previous results stay in searchResults and the list is simply
     * hidden behind the empty view. The history block is left as it was. A later match hides both
     * the empty and history blocks and shows the list again.
     */
    private void search(String keyword) {
        List<FileInfo> matches = getPresenter().filterByName(keyword, fileData);
        if (matches.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            historyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            searchResults.clear();
            searchResults.addAll(matches);
            adapter.notifyDataSetChanged();
            return;
        }
        recyclerView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    private void openFile(FileInfo file) {
        Bundle bundle = new Bundle();
        // "file_path" is the key PdfActivity reads in initData to find the file it shows.
        bundle.putString("file_path", file.path);
        bundle.putInt("file_type", getPresenter().getFileTypeIndex(file.name));
        int fileKind = file.kind;
        // Kind 0 opens a document, 1 a PDF, anything else a folder
        SystemUtils.openActivity(this, fileKind == 0 ? MyDocumentActivity.class : (fileKind == 1 ? PdfActivity.class : MyFolderActivity.class), bundle);
        // Closes the search screen, so going back from the opened file does not return here.
        finish();
    }

    @Override
    public void onSelectionChanged() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_file_search;
    }

    @Override
    protected void initView() {
        // The full list that every search filters. It is never changed here.
        fileData = getIntent().getParcelableArrayListExtra("data");
        adapter = new FileListAdapter2(this, searchResults);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        searchInput = findViewById(R.id.et_search);
        historyLayout = findViewById(R.id.lin_history);
        emptyLayout = findViewById(R.id.lin_empty);
        flowLayout = findViewById(R.id.flowLayout);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new SpaceItemDecoration(SystemUtils.dpToPx(this, 10), 2));
        searchInput.setOnTextChanged(new CusEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the field does not run a search, so the last matches stay on screen.
                if (!TextUtils.isEmpty(s)) {
                    search(s.toString());
                }
            }
        });

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 3: IME search action
                if (actionId == 3) {
                    String keyword = searchInput.getText().toString().trim();
                    if (!TextUtils.isEmpty(keyword)) {
                        search(keyword);
                    }
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs after the search.
                return false;
            }
        });
    }

    @Override
    protected FileTypePresenter createPresenter() {
        return new FileTypePresenter(this);
    }

    @Override
    public void onItemClick(View v, int position) {
        // The adapter holds searchResults, so position refers to the result list as currently
        // shown.
        FileInfo fileInfo = adapter.getItem(position);
        openFile(fileInfo);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_cancel:
                finish();
                break;
            case R.id.ib_clear:
                // Clears the history entries and hides the history block before clearing the
                // stored history.
                flowLayout.removeAllViews();
                historyLayout.setVisibility(View.GONE);
                getPresenter().clearHistory();
                break;
            default:
                super.onClick(v);
                break;
        }
    }
}
