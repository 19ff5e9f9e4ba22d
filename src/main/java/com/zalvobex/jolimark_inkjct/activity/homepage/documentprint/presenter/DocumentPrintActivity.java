/*
 * Hosts the document-printing flow as a stack of fragments in R.id.content and gives those
 * fragments navigation methods to call. A first start either previews a file or image passed in
 * the launching intent or shows the print-type chooser. Later screens are pushed with a replace
 * plus a back stack entry, so going back pops them, and goBack closes the activity once the stack
 * is empty. printData is kept across recreation through the saved-state bundle. Back presses go to
 * the file browser first while it is visible, and key presses go to the print settings screen
 * first.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.documentprint.presenter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.homepage.contract.ImageInfo;
import com.zalvobex.jolimark_inkjct.base.mvp.BasePresenter2;
import com.zalvobex.jolimark_inkjct.base.mvp.BaseView;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterActivity;

import app.util.FileUtils;
import app.util.SystemUtils;

public class DocumentPrintActivity extends PresenterActivity<BasePresenter2> implements BaseView {

    /**
     * The most recently shown print settings screen; onKeyDown offers it keys before default
     * handling.
     */
    private PrintPreviewFragment settingsFragment;
    /**
     * Set when the in-app browser is pushed, and looked up again by its "chooseFile" tag after
     * recreation, so that onBackPressed can route back presses to it.
     */
    private ChooseFileFragment chooseFileFragment;

    private ImageInfo printData;
    /**
     * Marks that the activity was launched with a data URI. It is set in handleIncomingUri and
     * rebuilt from the intent on recreation.
     */
    protected boolean uriPending = false;
    /**
     * Created as a field initializer so that registration happens before the activity starts. Only
     * RESULT_OK is handled: a cancel does nothing, a missing intent or URI shows a toast, and a
     * URI opens the file preview.
     */
    androidx.activity.result.ActivityResultLauncher<Intent> filePickerLauncher = registerForActivityResult(
            new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
            new androidx.activity.result.ActivityResultCallback<androidx.activity.result.ActivityResult>() {
                @Override
                public void onActivityResult(androidx.activity.result.ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        if (data == null) {
                            SystemUtils.showToast(DocumentPrintActivity.this, "文件获取失败");
                            return;
                        }
                        Uri uri = data.getData();
                        if (uri != null) {
                            showFilePreview(uri);
                        } else {
                            SystemUtils.showToast(DocumentPrintActivity.this, "文件解析失败");
                        }
                    }
                }
            }
    );

    @Override
    public int getLayoutId() {
        return R.layout.activity_fragment_layout;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        Intent intent = getIntent();
        // An incoming URI wins and returns early. On recreation the intent still carries the URI,
        // so this branch only runs on a first start.
        if (intent != null && savedInstanceState == null) {
            Uri uri = intent.getData();
            if (uri != null) {
                handleIncomingUri(uri);
                return;
            }
        }

        if (savedInstanceState == null) {
            Fragment fragment = ChoosePrintTypeFragment.newInstance();
            replaceFragment(fragment);
        } else {
            // On recreation the fragment manager restores the fragments itself, so no fragment is
            // added here and only the flag and the browser reference are rebuilt.
            uriPending = intent != null && intent.getData() != null;
            chooseFileFragment = (ChooseFileFragment) getSupportFragmentManager().findFragmentByTag("chooseFile");
        }
    }

    /**
     * Adds the fragment without a back stack entry, so the first screen sits at the bottom and
     * goBack from it finishes the activity.
     */
    protected void replaceFragment(Fragment fragment) {
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.content, fragment);
        transaction.commit();
    }

    /**
     * 返回上一级Fragment,如果只有一个Fragment则
     * 回到Activity的上一级
     */
    protected void goBack() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    protected void openFilePicker() {
        // Above API 29 this pops the top screen and opens the system picker. Below that, it pops
        // back to the entry named "choose" without removing that entry.
        if (Build.VERSION.SDK_INT > 29) {
            getSupportFragmentManager().popBackStack();
            openSystemFilePicker();
        } else {
            getSupportFragmentManager().popBackStack("choose", 0);
        }
    }

    protected void showChooseFragment(){
        // Flag 0 keeps the "choose" entry itself, so everything pushed above the in-app browser or
        // image chooser is removed.
        getSupportFragmentManager().popBackStack("choose", 0);
    }

    public ImageInfo getPrintData() {
        return printData;
    }

    @Override
    protected BasePresenter2 createPresenter() {
        return new BasePresenter2(this);
    }

    protected void showFragmentById(int id) {
        Fragment fragment = PrintResultFragment.newInstance(id);
        addFragment(fragment);
    }

    protected void addFragment(Fragment fragment) {
        addFragmentWithAnim(fragment, null, null);
    }

    protected void addFragmentWithTag(Fragment fragment, String tag) {
        addFragmentWithAnim(fragment, null, tag);
    }

    /**
     * addTag becomes the fragment tag, and removeTag becomes the back stack entry name that
     * popBackStack("choose", 0) searches for. For example, the browser is added with tag
     * "chooseFile" and entry name "choose".
     */
    protected void addFragmentWithAnim(Fragment fragment, String addTag, String removeTag) {
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // 设置动画
        transaction.setCustomAnimations(R.anim.activity_right_in,
                R.anim.activity_left_out,
                R.anim.activity_left_in,
                R.anim.activity_right_out);
        if (TextUtils.isEmpty(addTag)) {
            transaction.replace(R.id.content, fragment);
        } else {
            transaction.replace(R.id.content, fragment, addTag);
        }
        // Every screen pushed here gets a back stack entry, so the back stack count in goBack is
        // above zero while any such screen is showing.
        transaction.addToBackStack(removeTag);
        transaction.commit();
    }

    public void setPrintData(ImageInfo printData) {
        this.printData = printData;
    }

    private void handleIncomingUri(Uri uri) {
        uriPending = true;
        Fragment fragment;
        // Images are checked before other supported files, and a URI matching neither closes the
        // activity after a toast.
        if (FileUtils.isImageUri(this, uri)) {
            //显示照片
            fragment = ImagePreviewFragment.newInstance(uri, 0, false);
        } else if (FileUtils.isSupportedFileUri(this, uri)) {
            //显示文件
            fragment = PrintFileFragment.newInstance(uri);
        } else {
            SystemUtils.showToast(this, "不支持该格式文件");
            finish();
            return;
        }
        replaceFragment(fragment);
    }

    protected void openSystemFilePicker() {
        // API levels above 29 use the system document picker filtered by office MIME types, while
        // older levels push the in-app storage browser instead.
        if (Build.VERSION.SDK_INT > 29) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.putExtra(Intent.EXTRA_MIME_TYPES, FileUtils.getOfficeMimeTypes());
            // The broad type lets EXTRA_MIME_TYPES narrow the selectable files.
            intent.setType("*/*"); // 初始filter
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // filePickerLauncher is registered when the activity is constructed.
            filePickerLauncher.launch(intent);
        } else {
            chooseFileFragment = ChooseFileFragment.newInstance();
            addFragmentWithAnim(chooseFileFragment, "chooseFile", "choose");
        }
    }

    protected void openImageChooser() {
        Fragment fragment = ImageChooserFragment.newInstance();
        addFragmentWithTag(fragment, "choose");
    }

    protected void showImagePreview(Uri uri) {
        Fragment fragment = PdfPreviewFragment.newInstance(uri);
        addFragment(fragment);
    }

    protected void showFilePreview(Uri uri) {
        Fragment fragment = PrintFileFragment.newInstance(uri);
        addFragment(fragment);
    }

    protected void openWebPrint() {
        Fragment fragment = PrintWebSettingsFragment.newInstance();
        addFragment(fragment);
    }

    public void showPrintSettings(String path, int degree, int sizeIndex, int layoutIndex, int directIndex, int paperTypeIndex, int duplex) {
        settingsFragment = PrintPreviewFragment.newInstance(path, degree, sizeIndex, layoutIndex, directIndex, paperTypeIndex, duplex);
        addFragment(settingsFragment);
    }

    @Override
    public void onBackPressed() {
        // While the browser is visible, back moves up one folder instead of popping the screen;
        // the browser calls goBack itself once it reaches the root.
        if (chooseFileFragment != null && chooseFileFragment.isVisible()) {
            chooseFileFragment.goBackDirectory();
        } else {
            goBack();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When handleKeyDown returns true the key is consumed; otherwise default handling runs.
        if (settingsFragment != null && settingsFragment.handleKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reads the same "data" key written in onSaveInstanceState, and the value is null if no
        // print data was ever set.
        this.printData = savedInstanceState.getParcelable("data");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the current print data so that onRestoreInstanceState can put it back after the
        // activity is recreated.
        outState.putParcelable("data", printData);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
