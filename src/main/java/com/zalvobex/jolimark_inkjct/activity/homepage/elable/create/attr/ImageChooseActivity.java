/*
 * Lets the user pick one image and hands its absolute file path back to the caller as the "e_data"
 * extra with RESULT_OK, either from a four-column grid of device images or from a new camera shot.
 * loadImagePaths fills imagePaths before the adapter is built on that list, with a camera entry
 * first and device images after it, newest first. Tapping cell 0 starts the camera with request
 * code 1, writing to a temporary file whose path onActivityResult returns. The OK button instead
 * returns the adapter's selected item.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.elable.create.attr;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.create.attr.choose.ImageGridAdapter;
import com.zalvobex.jolimark_inkjct.base.mvp.BaseView;
import com.zalvobex.jolimark_inkjct.base.mvp.CommonPresenter;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterActivity;
import com.zalvobex.jolimark_inkjct.view.recycler.OnItemClickListener;
import com.zalvobex.jolimark_inkjct.view.recycler.SpaceItemDecoration;

import app.util.FileUtils;
import app.util.SystemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageChooseActivity extends PresenterActivity<CommonPresenter> implements BaseView{

    private RecyclerView imageRecycler;
    private ImageGridAdapter imageAdapter;
    /**
     * Set by openCamera and read by onActivityResult to return the captured file's path.
     */
    private File cameraFile;

    /**
     * Backing list for the grid; after loadImagePaths, index 0 is the "camera" entry, so grid
     * positions and list indices line up.
     */
    private List<String> imagePaths = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_choose_image;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        findViewById(R.id.ib_back).setOnClickListener(this);
        findViewById(R.id.bt_ok).setOnClickListener(this);

        imageRecycler = findViewById(R.id.rv_image);
    }

    @Override
    protected void initView() {
        loadImagePaths();

        imageRecycler.setLayoutManager(new GridLayoutManager(this, 4));
        imageRecycler.addItemDecoration(new SpaceItemDecoration(SystemUtils.dpToPx(this, 5), 4));

        imageAdapter = new ImageGridAdapter(this, imagePaths);
        imageRecycler.setAdapter(imageAdapter);

        imageAdapter.setListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if(position == 0)
                    openCamera();
            }
        });
    }

    private void loadImagePaths() {
        imagePaths.clear();
        // first grid cell opens the camera
        imagePaths.add("camera");

        // Asks MediaStore for only the file path column of external images, sorted by date added,
        // newest first; a null cursor leaves just the camera entry.
        Cursor cursor = getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{ MediaStore.Images.Media.DATA},
                "",
                null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");

        if(cursor == null)return;

        int i = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        while (cursor.moveToNext()){
            String path = cursor.getString(i);
            // Rows whose file no longer exists, or whose path FileUtils does not accept as an
            // image, are skipped.
            if(new File(path).exists() && FileUtils.isImagePath(path))
            imagePaths.add(path);
        }
        cursor.close();
    }

    @Override
    protected CommonPresenter createPresenter() {
        return new CommonPresenter(this);
    }

    /**
     * Every shot reuses tempCamera.jpg in the presenter's image directory, so a new capture
     * overwrites the previous one.
     */
    public void openCamera() {
        String cameraDir = getPresenter().getImageDirPath();
        cameraFile = new File(cameraDir, "tempCamera.jpg");
        Uri outPutFileUri = Uri.fromFile(cameraFile);
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");

        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            outPutFileUri = FileProvider.getUriForFile(getBaseContext(), "com.zalvobex.jolimark_inkjct.provider", cameraFile);
        }

        intent.putExtra(MediaStore.EXTRA_OUTPUT, outPutFileUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("autofocus", true);
        intent.putExtra("fullScreen", false);
        intent.putExtra("showActionIcons", false);

        // If no app handles the capture intent, the launch throws and a toast is shown instead.
        try {
            startActivityForResult(intent, 1);
        } catch (Exception ex) {
            SystemUtils.showToast(this, "不支持该功能");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is the value of RESULT_OK, and 1 matches the request code from openCamera; a
        // cancelled capture leaves this screen open.
        if(requestCode == 1 && resultCode == -1){
            Intent backData = new Intent();
            backData.putExtra("e_data", cameraFile.getAbsolutePath());
            setResult(RESULT_OK, backData);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Back finishes without setting a result, so the caller gets the default RESULT_CANCELED;
        // OK returns the selected path; other views return early and do not finish.
        switch (v.getId()){
            case R.id.ib_back:
                break;
            case R.id.bt_ok:
                File file = new File(imageAdapter.getSelectedItem());
                Intent data = new Intent();
                data.putExtra("e_data", file.getAbsolutePath());
                setResult(RESULT_OK, data);
                break;
            default:
                return;
        }
        finish();
    }
}
