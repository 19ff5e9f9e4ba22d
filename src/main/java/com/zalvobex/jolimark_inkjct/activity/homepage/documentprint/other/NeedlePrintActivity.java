/*
 * Hosts the needle-print flow as a stack of fragments in R.id.content: choose a print type, pick a
 * document or image, preview it, then the print-file screen. Fragments call back into its
 * protected methods. addFragmentWithAnim pushes screens onto the back stack, and goBack pops them
 * and closes the activity when none are left. The back-stack name choose marks the picker screen
 * so later screens can return to it. A Uri in the launching intent skips the choosers and opens
 * the matching screen directly.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.documentprint.other;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.util.FileUtils;
import app.util.SystemUtils;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.homepage.contract.ImageInfo;
import com.zalvobex.jolimark_inkjct.base.mvp.BasePresenter2;
import com.zalvobex.jolimark_inkjct.base.mvp.BaseView;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterActivity;

public class NeedlePrintActivity extends PresenterActivity<BasePresenter2> implements BaseView {

    /**
     * Saved and restored under the key data with the instance state.
     */
    private ImageInfo printDataInfo;
    ActivityResultLauncher<Intent> fileChooserLauncher;

    private ChooseFileFragment chooseFileFragment;
    /**
     * True when a file came with the launching intent, both on a fresh start and after a restore.
     */
    protected boolean hasPickedFile = false;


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
        if(intent != null){
            // 获取外部文件
            Uri data = intent.getData();
            // The incoming Uri is handled only on a fresh start; after recreation the fragment
            // manager restores the screens itself.
            if(data != null && savedInstanceState == null) {
                handleIncomingUri(data);
                return;
            }

        }
        if(savedInstanceState == null){
            replaceFragment(ChoosePrintTypeFragment.newInstance());
        }else {
            hasPickedFile = intent != null && intent.getData() != null;
            // Finds the restored file browser by its tag, so onBackPressed can keep routing Back
            // into directory navigation.
            chooseFileFragment = (ChooseFileFragment) getSupportFragmentManager().findFragmentByTag("chooseFile");
        }
    }

    private void handleIncomingUri(Uri uri) {
        hasPickedFile = true;

        // Images go to the preview page with isPreview false, so OK continues to printing. Other
        // supported files open the print-file screen directly, and anything else closes the
        // activity with a toast.
        if (FileUtils.isImageUri(this, uri)) {
            replaceFragment(ImagePreviewFragment.newInstance(uri,0,false));
        } else if (FileUtils.isSupportedFileUri(this, uri)) {
            replaceFragment(NeedlePrintFileFragment.newInstance(uri));
        } else {
            SystemUtils.showToast(this, "不支持该格式文件");
            finish();
        }
    }

    protected void replaceFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Adds without a back-stack entry, so this screen is the base: goBack on it finds zero
        // entries and finishes the activity.
        transaction.add(R.id.content, fragment);
        transaction.commit();
    }

    /**
     * When getSupportFragmentManager().getBackStackEntryCount() is zero the activity itself closes.
     */
    protected void goBack() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();   //  直接出栈到下一个栈顶
        } else {
            finish();
        }
    }

    protected void openFileChooser() {
        // Above Android 10 the top entry is popped and the system picker opened again. Otherwise
        // flag 0 pops every entry above the choose entry and leaves the in-app file browser on
        // top.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.Q) {
            getSupportFragmentManager().popBackStack();
            openDocumentPicker();
        } else {
            getSupportFragmentManager().popBackStack("choose", 0);

        }
    }

    protected void showChooseFragment(){
        // Returns to whichever chooser was pushed under the name choose and keeps it on screen.
        getSupportFragmentManager().popBackStack("choose", 0);
    }

    @Override
    protected BasePresenter2 createPresenter() {
        return new BasePresenter2(this);
    }

    protected void addFragmentByKey(int type, String key) {
        PrintResultFragment fragment = PrintResultFragment.newInstance(type, key);
        addFragment(fragment);
    }

    protected void addFragment(Fragment fragment) {
        addFragmentWithAnim(fragment, null, null);
    }

    protected void addFragmentWithTag(Fragment fragment, String tag) {
        addFragmentWithAnim(fragment, null, tag);
    }

    /**
     * The second argument becomes the fragment tag only when it is non-empty. The third is passed
     * to transaction.g as given. addFragmentWithTag passes its tag in that third slot, and this is
     * how "choose" reaches the same key used by getSupportFragmentManager().W0.
     */
    protected void addFragmentWithAnim(Fragment fragment, String tag, String backKey) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.activity_right_in,
                        R.anim.activity_left_out,
                        R.anim.activity_left_in,
                        R.anim.activity_right_out);
        if (TextUtils.isEmpty(tag)) {
            transaction.replace(R.id.content, fragment);
        } else {
            transaction.replace(R.id.content, fragment, tag);
        }
        // A null backKey still records an unnamed entry, which goBack pops like any other.
        transaction.addToBackStack(backKey);
        transaction.commit();
    }

    protected void openDocumentPicker() {
        // On API levels after Q the storage browser is replaced by the system picker, limited to
        // office MIME types. The result comes back through fileChooserLauncher, which onStart must
        // already have registered.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            Intent it = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            it.addCategory(Intent.CATEGORY_OPENABLE);
            it.putExtra(Intent.EXTRA_MIME_TYPES, FileUtils.getOfficeMimeTypes());
            it.setType("*/*");
            it.addCategory(Intent.CATEGORY_OPENABLE);
            fileChooserLauncher.launch(it);
        } else {
            chooseFileFragment = ChooseFileFragment.newInstance();
            // The tag chooseFile lets initData find this fragment after recreation; the name
            // choose is the entry openFileChooser returns to.
            addFragmentWithAnim(chooseFileFragment, "chooseFile", "choose");
        }
    }

    protected void showImageChooser(){
        addFragmentWithTag(ChooseImageFragment.newInstance2(), "choose");
    }

    protected void showImagePreview(Uri uri) {
        PdfPreviewFragment fragment = PdfPreviewFragment.newInstance(uri);
        addFragment(fragment);
    }

    protected void showPdfPreview(Uri uri) {
        // File browser taps, the image preview's OK and system picker results all lead here.
        NeedlePrintFileFragment fragment = NeedlePrintFileFragment.newInstance(uri);
        addFragment(fragment);
    }


    @Override
    public void onBackPressed() {
        // While chooseFileFragment.isVisible() is true, Back moves up one directory instead of leaving
        // the screen.
        if (chooseFileFragment != null && chooseFileFragment.isVisible()) {
            chooseFileFragment.goBackDirectory();
            return;
        }
        goBack();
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
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reads back what onSaveInstanceState stored; it is null if printDataInfo was never set.
        printDataInfo = (ImageInfo) savedInstanceState.getParcelable("data");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("data", printDataInfo);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registers only once, so later onStart calls reuse the same launcher.
        if (fileChooserLauncher != null) {
            return;
        }
        fileChooserLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // Only a result.getResultCode() equal to RESULT_OK is handled, and other results are
                        // dropped silently. A missing Intent and a missing Uri show different
                        // toasts.
                        if (result.getResultCode() == RESULT_OK) {
                            Intent data = result.getData();
                            if (data != null) {
                                Uri uri = data.getData();
                                if (uri != null) {
                                    showPdfPreview(uri);
                                } else {
                                    SystemUtils.showToast(NeedlePrintActivity.this, "文件解析失败");
                                }
                            } else {
                                SystemUtils.showToast(NeedlePrintActivity.this, "文件获取失败");
                            }
                        }
                    }
                });
    }
}
