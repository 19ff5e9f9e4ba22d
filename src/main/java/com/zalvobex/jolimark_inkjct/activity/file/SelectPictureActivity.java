/*
 * Lets the user pick up to maxCount images from the device's media store, browse them by folder,
 * and return the chosen file paths to the caller. Intent extras seed the limit and an earlier
 * selection, which fills a pseudo-folder of selected images. Once storage read permission is held,
 * scanImages fills an "all images" pseudo-folder and one folder per directory. GridAdapter shows
 * the photos of currentFolder, and CheckClickListener toggles a photo in selectedPaths and
 * selectedFolder.photos together so both stay in step. finishWithResult hands back "fileList" and
 * "position", either from the done button or right after a camera capture.
 */
package com.zalvobex.jolimark_inkjct.activity.file;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.base.BaseActivity;
import com.zalvobex.jolimark_inkjct.base.mvp.BasePresenter2;
import com.zalvobex.jolimark_inkjct.base.mvp.BaseView;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterActivity;

import app.util.FileUtils;
import app.util.ImageLoader;
import app.util.PermissionUtil;
import app.util.SystemUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Ties the presenter type to BasePresenter2, whose getSavePath is used by scanImages to leave the
 * app's own output directory out of the listing.
 */
public class SelectPictureActivity extends PresenterActivity<BasePresenter2> implements BaseView {
    /**
     * Default limit, replaced by the "fileMax" extra; it is checked before each add by the check
     * box and before each camera capture.
     */
    private int maxCount = 9;
    private ListView dirListView;
    private Button bt_done, bt_select, bt_camera;
    private RelativeLayout bottomLayout;
    /**
     * Maps a directory's absolute path to its index in folders, so each directory gets one
     * ImageFolder during a scan; it is set to null once scanImages finishes.
     */
    private HashMap<String, Integer> folderIndexMap = new HashMap<String, Integer>();
    /**
     * Index 0 is selectedFolder and index 1 is allFolder, followed by one entry per directory in
     * the order the scan first meets it; FolderAdapter and the list click handler both index this
     * list by position.
     */
    private ArrayList<ImageFolder> folders = new ArrayList<SelectPictureActivity.ImageFolder>();

    private ContentResolver resolver;
    private GridAdapter gridAdapter;
    private FolderAdapter dirAdapter;
    private ArrayList<String> initialPaths;//初始化看到的图片
    /**
     * currentFolder is always one of the entries in folders and is compared by identity in
     * FolderAdapter to place the check marker.
     */
    private ImageFolder selectedFolder, allFolder, currentFolder;//选中的文件夹，所有图片的文件夹,当前展示的文件夹

    /**
     * Holds paths in the order they were chosen and mirrors selectedFolder.photos; this list is
     * returned as "fileList".
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();//存在选择的文件的路径
    /**
     * Set by createCameraUri each time a capture starts and read when the camera result arrives.
     */
    private String cameraImagePath = null;//保存点击拍照后返回的路径
    private boolean allowCamera = true;//是否允许调用相机
    /**
     * Echoed back unchanged in the result so the caller can tell which slot the selection belongs
     * to.
     */
    private int position;

    @Override
    public int getLayoutId() {
        return R.layout.activity_select_picture;
    }

    @Override
    protected void initView() {
        // A missing "fileList" extra becomes an empty list, so the later code never has to check
        // for null.
        initialPaths = getIntent().getStringArrayListExtra("fileList");
        if (initialPaths == null) {
            initialPaths = new ArrayList<>();
        }
        maxCount = getIntent().getIntExtra("fileMax", maxCount);
        position = getIntent().getIntExtra("position", 0);//获取文件的位置
        allowCamera = getIntent().getBooleanExtra("userCamera", true);
        resolver = getContentResolver();
        // Uses bt_done, bt_select and bt_camera, which initData assigns, so initData must already
        // have run when initView is called.
        bt_done.setText("完成0/" + maxCount);
        selectedFolder = new ImageFolder();
        selectedFolder.setPath("已选择的图片");
        folders.add(selectedFolder);
        allFolder = new ImageFolder();
        allFolder.setPath("所有图片");
        folders.add(allFolder);
        // With a prior selection the activity opens on the selected pseudo-folder; otherwise it
        // opens on all images.
        if (initialPaths.size() == 0) {
            currentFolder = allFolder;
            bt_select.setText("所有图片");
        } else {
            currentFolder = selectedFolder;
            bt_select.setText("已选择的图片");
        }
        loadInitialPhotos();
        // Repeated after loadInitialPhotos so the counter includes the earlier selection, e.g. 3
        // paths passed in with fileMax 5 shows "完成3/5".
        bt_done.setText("完成" + selectedPaths.size() + "/" + maxCount);
        if (!allowCamera) {
            bt_camera.setVisibility(View.INVISIBLE);
        }
        // Images are scanned only once READ_EXTERNAL_STORAGE is actually held; otherwise a toast
        // is shown and the app's permission settings are opened.
        requestPermission(new BaseActivity.PermissionCallback() {
            @Override
            public void onGranted() {
                if (PermissionUtil.hasPermission(SelectPictureActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    scanImages();
                } else {
                    SystemUtils.showToast(SelectPictureActivity.this, "请在权限管理设置中开启文件读写权限");
                    PermissionUtil.openPermissionSettings(SelectPictureActivity.this);
                }
            }
        }, R.string.permiss_tip, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        bt_done = findViewById(R.id.bt_done);
        bt_select = findViewById(R.id.bt_select);
        bt_camera = findViewById(R.id.bt_camera);
        bottomLayout = findViewById(R.id.bottom);

        GridView gridView = findViewById(R.id.gridview);
        gridView.setAdapter(gridAdapter = new GridAdapter());
        dirListView = findViewById(R.id.lv_file_path);
        dirListView.setAdapter(dirAdapter = new FolderAdapter());
        dirListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes folders directly, which works because FolderAdapter
                // lists folders in the same order.
                currentFolder = folders.get(position);
                hideDirList();
                gridAdapter.notifyDataSetChanged();
                bt_select.setText(currentFolder.getName());
            }
        });
    }

    /**
     * Creates the "Night" folder under the public Pictures directory and returns null if it cannot
     * be created, in which case cameraImagePath is not updated.
     */
    protected Uri createCameraUri() {
        File photoDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "Night");
        if (!photoDir.exists()) {
            if (!photoDir.mkdirs()) {
                return null;
            }
        }
        // Produces names of the form IMG_<yyyyMMdd_HHmmss>.jpg from the current time.
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File photoFile = new File(photoDir.getPath() + File.separator + "IMG_" + name + ".jpg");
        cameraImagePath = photoFile.getAbsolutePath();
        // The path is recorded first because the camera result carries no path of its own; the
        // FileProvider content URI lets the camera app write into the file.
        return FileProvider.getUriForFile(this, SystemUtils.AUTHORITY, photoFile);
    }

    protected void openCamera() {
        // Counts the photo about to be taken, e.g. 9 selected with a limit of 9 gives 10 > 9 and
        // is refused.
        if (selectedPaths.size() + 1 > maxCount) {
            SystemUtils.showToast(this, "最多选择" + maxCount + "张");
            return;
        }
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, createCameraUri());
        // Request code 0x10 is matched in onActivityResult to tell a capture apart from a preview
        // return.
        startActivityForResult(cameraIntent, 0x10);
    }

    /**
     * 隐藏文件夹列表
     */
    public void hideDirList() {
        // Slides the list from its own position to one full height above, so it moves up out of
        // view over 200 ms.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1f);
        animation.setDuration(200);
        dirListView.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Visibility changes only when the animation ends, so the list stays VISIBLE while
                // it slides and back presses during that time still treat it as open.
                dirListView.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected BasePresenter2 createPresenter() {
        return new BasePresenter2(this);
    }

    /**
     * 展示文件夹列表
     */
    public void showDirList() {
        // The caller must make dirListView VISIBLE first, as onClick does; the list slides down
        // from one height above while the bottom bar is hidden at once.
        bottomLayout.setVisibility(View.GONE);
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1f,
                Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(200);
        dirListView.startAnimation(animation);
    }

    //文件夹bean
    class ImageFolder {
        private String path;//文件夹的路径
        private String coverPath;//文件夹封面对应的路径
        private String name;//文件夹的名字
        public List<Photo> photos = new ArrayList<Photo>();//图片的集合

        public String getCoverPath() {
            return coverPath;
        }

        public String getName() {
            return name;
        }

        /**
         * Derives the name from the text after the last '/', e.g. "/sdcard/DCIM/Camera" gives
         * "Camera"; a path with no slash gives lastIndexOf -1 + 1 = 0, so the whole string becomes
         * the name, as with the two pseudo-folders.
         */
        public void setPath(String path) {
            this.path = path;
            int lastIndexOf = path.lastIndexOf("/") + 1;
            this.name = this.path.substring(lastIndexOf);
        }

        public void setCoverPath(String coverPath) {
            this.coverPath = coverPath;
        }

    }

    /**
     * Each folder holds its own Photo objects, so code matches photos by path string, not by
     * object identity.
     */
    class Photo {
        String path;//照片路径

        public Photo(String path) {
            this.path = path;
        }
    }

    /**
     * 拍照或预览页返回后调用的方法
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful capture is added to the selection and the activity finishes at once,
        // returning it along with any earlier picks.
        if (resultCode == RESULT_OK && requestCode == 0x10) {
            if (cameraImagePath != null) {
                selectedPaths.add(cameraImagePath);
                finishWithResult();
            }
        } else if (resultCode == RESULT_OK && requestCode == 1) {
            //从图片预览页返回
            selectedPaths = data.getStringArrayListExtra("photoPaths");
            selectedFolder.photos.clear();
            for (int i = 0; i < selectedPaths.size(); i++) {
                selectedFolder.photos.add(new Photo(selectedPaths.get(i)));
            }
            bt_done.setText("完成" + selectedPaths.size() + "/" + maxCount);
            gridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 完成选择文件，传递数据
     */
    private void finishWithResult() {
        Intent data = new Intent();
        // Extras mirror the ones read in initView, so the caller reads "position" and "fileList"
        // back under the same keys.
        data.putExtra("position", position);//图片的位置
        data.putStringArrayListExtra("fileList", selectedPaths); //intent传递数据
        setResult(RESULT_OK, data);
        // Hiding the list directly makes onBackPressed take the finish branch instead of only
        // animating the list away.
        dirListView.setVisibility(View.GONE);
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open folder list, and only a second back leaves the activity.
        if (dirListView.getVisibility() == View.VISIBLE) {
            hideDirList();
        } else {
            // The image cache is cleared 500 ms after finish is requested, on a Handler tied to
            // the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ImageLoader.clearImageCache(SelectPictureActivity.this);
                    System.gc();
                }
            }, 500);
            finish();
        }
    }

    /**
     * 顶部完成按钮
     * 顶部相机按钮
     * 预览按钮
     * 左侧返回按钮
     * 左下文件夹切换按钮
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_done:
                // Finishing needs at least one selected path.
                if (selectedPaths == null || selectedPaths.size() < 1) {
                    SystemUtils.showToast(this, "请选择图片");
                    return;
                }
                finishWithResult();
                break;
            case R.id.bt_camera:
                openCamera();
                break;
            case R.id.bt_preview:
                if (selectedPaths == null || selectedPaths.size() < 1) {
                    return;
                }
                // Opens the preview with request code 1 and the checkable flag so the user can
                // deselect there, and onActivityResult applies the returned list.
                Intent skip = new Intent(SelectPictureActivity.this, PhotoPreviewActivity.class);
                skip.putStringArrayListExtra("photoPaths", selectedPaths);
                skip.putExtra("photoCanChecked", true);
                startActivityForResult(skip, 1);
                break;
            case R.id.ib_back:
                onBackPressed();
                break;
            case R.id.bt_select:
                if (dirListView.getVisibility() == View.VISIBLE) {
                    hideDirList();
                } else {
                    // The list is made visible before the slide-in starts; the adapter refresh
                    // updates photo counts and which folder shows the check marker.
                    dirListView.setVisibility(View.VISIBLE);
                    showDirList();
                    dirAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * 加载之前选择的图片
     */
    private void loadInitialPhotos() {
        for (int i = 0; i < initialPaths.size(); i++) {
            // Both collections grow together, keeping selectedFolder.photos and selectedPaths in
            // the same order.
            selectedFolder.photos.add(new Photo(initialPaths.get(i)));
            selectedPaths.add(initialPaths.get(i));
        }
    }

    /**
     * 加载所有图片数据
     */
    private void scanImages() {
        // Takes the directory part of the save path, e.g. "/a/b/out.png" gives "/a/b"; any media
        // path containing it is skipped.
        String savePath = getPresenter().getSavePath();
        final String substring = savePath.substring(0, savePath.lastIndexOf("/"));
        // Fetches only the file path column, newest first by date added, so each folder's first
        // photo is its most recent one.
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media.DATA}, "", null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            do {
                String path = cursor.getString(columnIndex);
                if (path.contains(substring)) {
                    continue;
                }
                // Media store rows whose file no longer exists on disk are skipped.
                if (!new File(path).exists()) continue;
                // Only the all-images list is filtered by FileUtils.isImagePath; the per-directory
                // folders take every path that passed the earlier checks.
                if (FileUtils.isImagePath(path))
                    allFolder.photos.add(new Photo(path));
                File parentFile = new File(path).getParentFile();
                if (parentFile == null) continue;
                String dirPath = parentFile.getAbsolutePath();
                ImageFolder imageFolder = null;
                // The first time a directory is seen it gets a new folder whose cover is this
                // photo, the newest one in that directory because of the sort order.
                if (!folderIndexMap.containsKey(dirPath)) {
                    //初始化
                    imageFolder = new ImageFolder();
                    imageFolder.setPath(dirPath);
                    imageFolder.setCoverPath(path);
                    folders.add(imageFolder);
                    // The folder was just appended, so indexOf returns the last index,
                    // folders.size() - 1.
                    folderIndexMap.put(dirPath, folders.indexOf(imageFolder));
                } else {
                    imageFolder = folders.get(folderIndexMap.get(dirPath));
                }
                imageFolder.photos.add(new Photo(path));
            } while (cursor.moveToNext());
        }
        cursor.close();
        folderIndexMap = null;
        // Both adapters are refreshed after the scan, since the grid may be showing allFolder and
        // the folder list now has new entries and counts.
        gridAdapter.notifyDataSetChanged();
        dirAdapter.notifyDataSetChanged();
    }

    /**
     * 文件列表的gridView适配器
     */
    class GridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Reports zero items while no folder is current.
            return currentFolder == null ? 0 : currentFolder.photos.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridViewHolder viewHolder;
            if (convertView == null) {
                convertView = View.inflate(
                        SelectPictureActivity.this,
                        R.layout.list_item_select_picture_grid,
                        null);
                viewHolder = new GridViewHolder();
                viewHolder.imageView = convertView.findViewById(R.id.iv);
                viewHolder.checkView = convertView.findViewById(R.id.check);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (GridViewHolder) convertView.getTag();
            }
            // The check box is shown on every cell, and its selected state is set further down
            // from selectedPaths.
            viewHolder.checkView.setVisibility(View.VISIBLE);
            Photo photo = currentFolder.photos.get(position);
            ImageLoader.loadImageDefault(SelectPictureActivity.this, photo.path, viewHolder.imageView);
            // Recycled cells keep their old tint and check state, so both are set again on every
            // bind; a selected photo gets a gray multiply tint.
            boolean checked = selectedPaths.contains(photo.path);
            // A new listener is attached on each bind so a recycled cell acts on the photo it now
            // shows.
            viewHolder.checkView.setOnClickListener(new CheckClickListener(photo, viewHolder.imageView));
            if (selectedPaths.contains(photo.path)) {
                viewHolder.imageView.setDrawingCacheEnabled(true);
                viewHolder.imageView.buildDrawingCache();
                viewHolder.imageView.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
            } else {
                viewHolder.imageView.clearColorFilter();
            }

            viewHolder.checkView.setSelected(checked);
            return convertView;
        }
    }

    class FolderAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return folders.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FolderViewHolder viewHolder;
            if (convertView == null) {
                convertView = View.inflate(
                        SelectPictureActivity.this,
                        R.layout.list_item_image_dir_list,
                        null);
                viewHolder = new FolderViewHolder();
                viewHolder.coverView = convertView.findViewById(R.id.id_dir_item_image);
                viewHolder.nameView = convertView.findViewById(R.id.id_dir_item_name);
                viewHolder.countView = convertView.findViewById(R.id.id_dir_item_count);
                viewHolder.checkView = convertView.findViewById(R.id.choose);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (FolderViewHolder) convertView.getTag();
            }
            ImageFolder imageFolder = folders.get(position);
            ImageLoader.loadImageDefault(SelectPictureActivity.this, imageFolder.getCoverPath(), viewHolder.coverView);
            viewHolder.countView.setText(imageFolder.photos.size() + "张");
            viewHolder.nameView.setText(imageFolder.getName());
            // Only the folder that is currently shown displays the check marker; comparison is by
            // identity.
            int index = currentFolder == imageFolder ? View.VISIBLE : View.GONE;
            viewHolder.checkView.setVisibility(index);
            return convertView;
        }

    }

    //gridView的缓存类
    class GridViewHolder {
        ImageView imageView;//图片
        ImageView checkView;//选中
    }

    //文件夹选择的缓存类
    class FolderViewHolder {
        ImageView coverView;//封面
        ImageView checkView;//选中
        TextView countView;//承载数量的view
        TextView nameView;//承载文件夹名字的view
    }

    /**
     * 选择图片的点击事件
     */
    class CheckClickListener implements View.OnClickListener {
        private Photo photo;//该图片对于的bean对象
        private ImageView imageView;//该图片对于的view


        public CheckClickListener(Photo photo, ImageView iamgeView) {
            this.photo = photo;
            this.imageView = iamgeView;
        }

        @Override
        public void onClick(View v) {
            // The limit is checked only when adding, i.e. when the check view is not yet selected;
            // removing is always allowed.
            if (!v.isSelected()) {
                if (selectedPaths.size() + 1 > maxCount) {
                    SystemUtils.showToast(SelectPictureActivity.this, "最多选择" + maxCount + "张");
                    return;
                }
            }

            int selectPos = -1;//选中集合中该选中项的position
            // Removes the path from selectedPaths and the matching Photo from selectedFolder by
            // comparing paths, since the selected folder holds its own Photo copies.
            if (selectedPaths.contains(photo.path)) {
                selectedPaths.remove(photo.path);
                for (int i = 0; i < selectedFolder.photos.size(); i++) {
                    if (selectedFolder.photos.get(i).path.equals(photo.path)) {
                        selectPos = i;
                        break;
                    }
                }
                if (selectPos != -1) {
                    selectedFolder.photos.remove(selectPos);
                }
            } else {
                selectedPaths.add(photo.path);
                selectedFolder.photos.add(new Photo(photo.path));
            }
            bt_done.setText("完成" + selectedPaths.size() + "/" + maxCount);
            // When the grid is showing the selected folder its item count has just changed, so the
            // grid is rebuilt.
            if (currentFolder == selectedFolder) {
                gridAdapter.notifyDataSetChanged();
            }
            // The clicked view and its image are updated directly so the change shows without
            // rebuilding the whole grid.
            v.setSelected(selectedPaths.contains(photo.path));
            if (selectedPaths.contains(photo.path)) {
                imageView.setDrawingCacheEnabled(true);
                imageView.buildDrawingCache();
                imageView.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
            } else {
                imageView.clearColorFilter();
            }

        }
    }
}
