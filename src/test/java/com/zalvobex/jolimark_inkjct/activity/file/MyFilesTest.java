package com.zalvobex.jolimark_inkjct.activity.file;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.init.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static com.zalvobex.jolimark_inkjct.activity.file.FilesTestSupport.*;
import static org.junit.Assert.assertEquals;

/** The files tab of the main screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyFilesTest {
    private File root;

    @Before
    public void setUp() {
        root = freshStore();
    }

    @Test
    public void filesTabListsScannedFolder() {
        jpeg(new File(root, "文件2026121701"), "a.jpg", 60, 80, true);
        MainActivity main = openFilesTab();
        RecyclerView list = main.findViewById(R.id.rv_file);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        TextView title = main.findViewById(R.id.tv_title);
        assertEquals("全部文件(1)", title.getText().toString());
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals("文件2026121701", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
    }
}
