/*
 * Lets the user browse device storage for document files, starting at the external storage root.
 * Each folder change goes through loadDirectory, which records currentPath and asks the presenter
 * for that folder's files with suffixList. The presenter answers through showFiles, which refills
 * the list the adapter shows. Tapping a folder descends into it, and tapping a file hands its Uri
 * to the host NeedlePrintActivity. Back climbs to the parent folder until the root, where the
 * host's own goBack takes over. A shortcut row, visible only at the root, loads several fixed
 * folders at once.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.documentprint.other;

import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.homepage.contract.FileListAdapter;
import com.zalvobex.jolimark_inkjct.activity.homepage.contract.FileListPresenter;
import com.zalvobex.jolimark_inkjct.activity.homepage.contract.FileListView;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChooseFileFragment extends PresenterFragment<FileListPresenter>
        implements AdapterView.OnItemClickListener, FileListView {
    private ListView fileListView;
    private FileListAdapter fileAdapter;
    private List<File> fileList;
    private LinearLayout latelyLayout;
    /**
     * Lower-case extensions passed to the presenter with every load; initData clears it first, so
     * a repeated call does not duplicate entries.
     */
    private ArrayList<String> suffixList = new ArrayList<>();
    private File selectedFile;
    /**
     * currentPath is the folder now shown and decides where Back goes; rootPath is where Back
     * stops browsing.
     */
    private String rootPath, currentPath;


    public static ChooseFileFragment newInstance() {
        ChooseFileFragment fragment = new ChooseFileFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_choose_file;
    }

    @Override
    protected void initData() {
        suffixList.clear();
        suffixList.add("pdf");
        suffixList.add("doc");
        suffixList.add("docx");
        suffixList.add("xls");
        suffixList.add("xlsx");
        suffixList.add("ppt");
        suffixList.add("pptx");
        suffixList.add("vsd");
        suffixList.add("vxd");

        fileList = new ArrayList<>();
        fileAdapter = new FileListAdapter(getContext(), fileList);
        // fileListView is found in initView, and loadDirectory below touches latelyLayout from
        // there too, so initView must run before this method.
        fileListView.setAdapter(fileAdapter);
        rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        loadDirectory(rootPath);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        view.findViewById(R.id.ib_back).setOnClickListener(this);
        latelyLayout = view.findViewById(R.id.lin_lately);
        latelyLayout.setOnClickListener(this);
        TextView emptyView = view.findViewById(R.id.tv_empty);
        fileListView = view.findViewById(R.id.lv_files);
        fileListView.setEmptyView(emptyView);
        fileListView.setOnItemClickListener(this);
    }

    public void goBackDirectory() {
        // At the root the host pops its fragment stack; elsewhere the parent path is loaded, e.g.
        // root/Download goes back to root, which also shows the shortcut row again.
        if (currentPath.equals(rootPath)) {
            ((NeedlePrintActivity) getActivity()).goBack();
        } else {
            File parentFile = new File(currentPath);
            loadDirectory(parentFile.getParent());
        }
    }

    @Override
    protected FileListPresenter createPresenter() {
        return new FileListPresenter(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void showFiles(List<File> pdfFiles) {
        // The list given to the adapter is cleared and refilled in place rather than reassigned,
        // then the adapter is told to redraw.
        fileList.clear();
        fileList.addAll(pdfFiles);
        fileAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                goBackDirectory();
                break;
            case R.id.lin_lately:
                loadQuickFiles();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedFile = fileList.get(position);
        // Folders are browsed in place; any other entry goes to the host's print-file screen
        // through showPdfPreview.
        if (!selectedFile.isDirectory()) {
            ((NeedlePrintActivity) getActivity()).showPdfPreview(Uri.fromFile(selectedFile));
        } else {
            loadDirectory(selectedFile.getAbsolutePath());
        }
    }

    private void loadDirectory(String path) {
        int visibility = path.equals(rootPath) ? View.VISIBLE : View.GONE;
        latelyLayout.setVisibility(visibility);
        currentPath = path;
        presenter.loadFiles(suffixList, path);
    }

    private void loadQuickFiles() {
        latelyLayout.setVisibility(View.GONE);
        // currentPath is set one level below rootPath, so the next Back takes goBackDirectory's
        // parent branch straight to rootPath and brings the shortcut row back.
        currentPath = rootPath + "/tencent";
        String[] directories = {
                rootPath + "/tencent/QQfile_recv",
                rootPath + "/tencent/MicroMsg/Download",
                rootPath + "/Android/data/com.tencent.mm/MicroMsg/Download",
                rootPath + "/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv"
        };
        // The array overload requests files from all four folders in one call.
        presenter.loadFiles(suffixList, directories);
    }

}
