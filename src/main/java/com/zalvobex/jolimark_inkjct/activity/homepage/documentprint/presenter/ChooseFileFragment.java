/*
 * Lets the user browse external storage for documents and hands a tapped file to the host activity
 * for preview. initData fills the extension list, builds an adapter over fileList and opens the
 * storage root. Each folder change records currentPath and asks the presenter to load entries
 * filtered by those extensions, and results come back through showFiles. Back presses climb one
 * parent at a time until currentPath equals rootPath, and then the activity takes over. The
 * recent-files entry is visible only at the root.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.documentprint.presenter;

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

public class ChooseFileFragment extends PresenterFragment<FileListPresenter> implements AdapterView.OnItemClickListener, FileListView {

    private ListView fileListView;
    private String currentPath;
    private LinearLayout latelyLayout;
    private File selectedFile;
    private List<File> fileList;
    private FileListAdapter fileAdapter;
    private String rootPath;
    /**
     * Extensions without dots, passed to every loadFiles call; how names are matched against them
     * is up to the presenter.
     */
    private ArrayList<String> supportedExtensions = new ArrayList<>();

    public static ChooseFileFragment newInstance() {
        ChooseFileFragment fragment = new ChooseFileFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_choose_file;
    }

    @Override
    protected void initData() {
        // Cleared first so that running initData again does not add duplicate entries.
        supportedExtensions.clear();
        // 支持的文件扩展名列表
        supportedExtensions.add("txt");
        supportedExtensions.add("pdf");
        supportedExtensions.add("doc");
        supportedExtensions.add("docx");
        supportedExtensions.add("xls");
        supportedExtensions.add("xlsx");
        supportedExtensions.add("ppt");
        supportedExtensions.add("pptx");
        supportedExtensions.add("vsd");
        supportedExtensions.add("vxd");
        supportedExtensions.add("mpp");

        // showFiles refills this list in place and then notifies the adapter it was given to, so
        // the field is not reassigned after this point.
        fileList = new ArrayList<>();
        fileAdapter = new FileListAdapter(getContext(), fileList);
        // fileListView must already have been set by initView, because it is not assigned anywhere
        // else.
        fileListView.setAdapter(fileAdapter);
        // 获取SD卡根目录路径
        rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // rootPath is the reference for both the root check in goBackDirectory and the visibility
        // of the recent-files entry.
        navigateToDirectory(rootPath);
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

    /**
     * The root check is an exact string comparison. For example, at rootPath + "/Download" it
     * loads rootPath, and at rootPath it hands back to the activity's goBack, which pops a screen
     * or closes the activity.
     */
    public void goBackDirectory() {
        // 检查当前路径是否为根目录
        if (currentPath.equals(rootPath)) {
            // 当前已在根目录，交由Activity返回
            ((DocumentPrintActivity) getActivity()).goBack();
        } else {
            // 获取当前文件/目录的父目录路径
            File currentFile = new File(currentPath);
            String parentPath = currentFile.getParent();

            // 导航到父目录
            navigateToDirectory(parentPath);
        }
    }

    /**
     * Every folder change goes through here: the recent-files entry is shown only when the path
     * equals rootPath, and currentPath is stored so that back navigation knows where it is.
     */
    private void navigateToDirectory(String path) {
        //设置“近期文件入口”的显示与否，只有在根目录的时候才显示
        latelyLayout.setVisibility(path.equals(rootPath) ? View.VISIBLE : View.GONE);
        currentPath = path;
        presenter.loadFiles(supportedExtensions,path);
    }

    @Override
    protected FileListPresenter createPresenter() {
        return new FileListPresenter(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Swaps the list contents and redraws. An empty result leaves the tv_empty view showing,
     * because it is registered as the list's empty view.
     */
    @Override
    public void showFiles(List<File> files) {
        fileList.clear();
        fileList.addAll(files);
        fileAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                goBackDirectory();
                break;
            case R.id.lin_lately:
                loadRecentFiles();
                break;
        }
    }

    /**
     * Merges four fixed download folders into one list through a single loadFiles call.
     * currentPath is set to a folder that is none of the four and sits directly under rootPath, so
     * one back press loads rootPath and shows the entry again.
     */
    private void loadRecentFiles() {
        //加载最近文件
        latelyLayout.setVisibility(View.GONE);
        currentPath = rootPath + "/tencent";
        String qqRecentPath = rootPath + "/tencent/QQfile_recv";
        String wxRecentPath = rootPath + "/tencent/MicroMsg/Download";
        String wxAtRecentPath = rootPath + "/Android/data/com.tencent.mm/MicroMsg/Download";
        String qqAtRecentPath = rootPath + "/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv";
        presenter.loadFiles(supportedExtensions,qqRecentPath, wxRecentPath, wxAtRecentPath, qqAtRecentPath);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes fileList directly, and selectedFile keeps the last tapped entry.
        selectedFile = fileList.get(position);
        // Folders open in place inside this fragment, while files are turned into file URIs and
        // pushed as a preview screen by the activity.
        if (selectedFile.isDirectory()) {
            // 点击了文件夹，则展开文件夹并显示其中的文件和文件夹
            navigateToDirectory(selectedFile.getAbsolutePath());
        } else {
            // 点击了文件，则打开文件预览
            ((DocumentPrintActivity) getActivity()).showFilePreview(Uri.fromFile(selectedFile));
        }
    }
}
