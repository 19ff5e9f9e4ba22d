// Stand-in for the phone's media store (the "media" content provider): it answers image queries
// with the files the run adds, newest first, so the photo picker sees them as it would on a
// phone. Register with Robolectric.setupContentProvider(MediaStoreStandIn.class, "media").
package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MediaStoreStandIn extends ContentProvider {
    /** Paths of the images on the "phone", oldest first. */
    public static final List<String> images = Collections.synchronizedList(new ArrayList<>());

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String[] columns = projection != null ? projection : new String[]{MediaStore.Images.Media.DATA};
        MatrixCursor cursor = new MatrixCursor(columns);
        List<String> newestFirst = new ArrayList<>(images);
        Collections.reverse(newestFirst);
        for (String path : newestFirst) {
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = MediaStore.Images.Media.DATA.equals(columns[i]) ? path : null;
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        images.add(values.getAsString(MediaStore.Images.Media.DATA));
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
