/*
 * Lists the device's external images in a four-column grid, newest first, lets the user pick one,
 * and opens it in ImagePreviewFragment. A CursorLoader queries MediaStore, and onLoadFinished
 * turns each row's _ID into a content URI inside imageUris before notifying the adapter. The
 * selected index is kept in selectedPosition and saved in the state bundle under the key "data".
 * initData uses recyclerView, which is only assigned in initView, so initView has to run first.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.documentprint.presenter;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.homepage.contract.PictureGridAdapter;
import com.zalvobex.jolimark_inkjct.base.mvp.BasePresenter2;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterFragment;
import com.zalvobex.jolimark_inkjct.view.recycler.SpaceItemDecoration;

import app.util.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public class ImageChooserFragment extends PresenterFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Handed to the adapter in initData; onLoadFinished empties and refills this list in place,
     * then notifies the adapter, so the adapter is never rebuilt.
     */
    private List<Uri> imageUris = new ArrayList<>();
    protected PictureGridAdapter imageAdapter;
    private RecyclerView recyclerView;
    /**
     * Defaults to 0, the first and newest image, when no saved state exists.
     */
    protected int selectedPosition = 0;

    public static ImageChooserFragment newInstance() {
        ImageChooserFragment imageChooserFragment = new ImageChooserFragment();
        Bundle bundle = new Bundle();
        imageChooserFragment.setArguments(bundle);
        return imageChooserFragment;
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        selectedPosition = savedInstanceState.getInt("data", 0);
        imageAdapter.setSelectedIndex(selectedPosition);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // The adapter may not exist yet if state is saved before initData has run, in which case
        // the last stored selectedPosition is written instead.
        if (imageAdapter != null) {
            selectedPosition = imageAdapter.getSelectedIndex();
        }
        outState.putInt("data", selectedPosition);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_choose_image;
    }

    @Override
    protected void initData() {
        // The span count of 4 here and the 4 given to SpaceItemDecoration describe the same grid,
        // so they must be changed together; the 5dp gap is converted to pixels first.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        recyclerView.addItemDecoration(new SpaceItemDecoration(SystemUtils.dpToPx(getContext(), 5), 4));

        imageAdapter = new PictureGridAdapter(getContext(), imageUris);
        recyclerView.setAdapter(imageAdapter);
        // Reapplies the kept selection to the new adapter when the view is rebuilt.
        imageAdapter.setSelectedIndex(selectedPosition);
        // Loader id 0; if a loader with this id already exists, LoaderManager reuses it and
        // delivers its last cursor again rather than running a new query.
        LoaderManager.getInstance(this).initLoader(0, null, this);

    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        view.findViewById(R.id.ib_back).setOnClickListener(this);
        view.findViewById(R.id.bt_preview).setOnClickListener(this);
        recyclerView = view.findViewById(R.id.rv_image);

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // No selection or arguments, so every external image row is returned, sorted by DATE_ADDED
        // descending.
        return new CursorLoader(getContext(),
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA},
                null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A null cursor leaves the current list and grid unchanged.
        if (data == null) {
            return;
        }
        imageUris.clear();
        // Looked up once outside the loop; getColumnIndexOrThrow throws IllegalArgumentException
        // if the cursor has no _ID column.
        int id = data.getColumnIndexOrThrow(MediaStore.MediaColumns._ID);
        if (data.moveToFirst()) {
            do {
                long imageId = data.getLong(id);
                // For example, a row with _ID 42 becomes EXTERNAL_CONTENT_URI with "/42" appended.
                Uri contentUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId);
                imageUris.add(contentUri);
            } while (data.moveToNext());
        }
        imageAdapter.notifyDataSetChanged();
    }


    @Override
    protected BasePresenter2 createPresenter() {
        return new BasePresenter2(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Only URIs built from the cursor are kept, never the cursor itself, so nothing here refers to
     * the cursor being reset.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_back:
                ((DocumentPrintActivity) getActivity()).goBack();
                break;
            case R.id.bt_preview:
                // Recording the index keeps the choice if state is saved while the preview is
                // shown. Orientation 0 and isPreview false are passed so that confirming in the
                // preview goes on to print settings.
                selectedPosition = imageAdapter.getSelectedIndex();
                ((DocumentPrintActivity) getActivity()).addFragment(ImagePreviewFragment.newInstance(imageAdapter.getSelectedUri(), 0, false));
                break;

        }
    }
}
