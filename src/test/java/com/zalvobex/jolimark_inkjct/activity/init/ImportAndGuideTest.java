/*
 * Robolectric tests that drive three screens from start to finish. In the first, MainActivity
 * receives a PDF shared by another app, copies it into the PDF folder and hands it on to
 * DocumentPrintActivity. The second walks the three-fragment picture guide of SetGuideActivity,
 * and the third checks the page dots of StartGuideActivity on rendered pixels. @Before commits an
 * "isFirst1" value of false, and the dot test sets it back to true so MainActivity starts the
 * start guide.
 */
package com.zalvobex.jolimark_inkjct.activity.init;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.homepage.documentprint.presenter.DocumentPrintActivity;
import com.zalvobex.jolimark_inkjct.activity.init.blueset.GuideThreeFragment;
import com.zalvobex.jolimark_inkjct.activity.init.blueset.GuideTwoFragment;
import com.zalvobex.jolimark_inkjct.activity.init.blueset.SetGuideActivity;
import com.zalvobex.jolimark_inkjct.activity.init.guide.StartGuideActivity;
import com.zalvobex.jolimark_inkjct.bean.MyConstants;
import com.zalvobex.jolimark_inkjct.server.file.FolderManager;
import com.zalvobex.jolimark_inkjct.server.file.FolderType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import app.util.SharedPrefs;

import static com.zalvobex.jolimark_inkjct.activity.file.FilesTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Files other apps share with the app (MainActivity -> FileImportPresenter) and the printer's picture guide. */
@RunWith(RobolectricTestRunner.class)
public class ImportAndGuideTest {

    @Before
    public void notFirstRun() {
        // commit rather than apply, so the flag is stored before any activity reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("isFirst1", false).commit();
        // The new instance is not kept here; the tests reach it later through
        // SharedPrefs.getInstance.
        new SharedPrefs(RuntimeEnvironment.getApplication());
    }

    @Test
    public void sharedPdfIsCopiedIntoThePdfFolderAndOpensOnThePrintScreen() throws Exception {
        File shared = new File(RuntimeEnvironment.getApplication().getCacheDir(), "report.pdf");
        byte[] bytes = "%PDF-1.4 shared".getBytes();
        Files.write(shared.toPath(), bytes);
        Intent send = new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, send).setup().get();
        File copy = new File(FolderManager.getInstance("0000").getFtpFolder(FolderType.PDF), "report.pdf");
        // The copy can finish after setup returns, so the test polls until the file exists instead
        // of checking once.
        waitFor(copy::exists);
        assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));
        // The toast gives the number of files taken in; one shared stream gives a count of 1.
        assertEquals("已导入1个文件", ShadowToast.getTextOfLatestToast());
        // Set before DocumentPrintActivity is built, so that screen opens for a signed-in user.
        SharedPrefs.getInstance().putString(MyConstants.ACCESSTOKEN, "token"); // signed in
        Intent print = shadowOf(main).getNextStartedActivity();
        assertEquals(Uri.fromFile(copy), print.getData()); // printed from the PDF folder as it is
        DocumentPrintActivity screen = Robolectric.buildActivity(DocumentPrintActivity.class, print).setup().get();
        // Lets fragment transactions posted during setup commit before the content fragment is
        // looked up.
        ShadowLooper.idleMainLooper();
        Fragment file = screen.getSupportFragmentManager().findFragmentById(R.id.content);
        assertEquals("report.pdf", ((TextView) file.requireView().findViewById(R.id.tv_file_name)).getText().toString());
    }

    @Test
    public void pictureGuideWalksToTheEndAndCloses() {
        SetGuideActivity guide = Robolectric.buildActivity(SetGuideActivity.class).setup().get();
        shown(guide).requireView().findViewById(R.id.ib_look).performClick();
        assertTrue(shown(guide) instanceof GuideTwoFragment);
        shown(guide).requireView().findViewById(R.id.bt_next).performClick();
        assertTrue(shown(guide) instanceof GuideThreeFragment);
        shown(guide).requireView().findViewById(R.id.bt_next).performClick(); // the last page's button ends the guide
        assertTrue(guide.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void startGuideDotMarksTheCurrentPage() {
        // Overrides the @Before value, so MainActivity starts StartGuideActivity, whose intent is
        // taken next.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("isFirst1", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StartGuideActivity guide = Robolectric.buildActivity(StartGuideActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((ViewPager) guide.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        // The pager was just moved to index 1, the second page, without a smooth scroll, so the
        // change is immediate.
        View dots = guide.findViewById(R.id.guideView);
        // NATIVE graphics mode makes draw write real pixels into this bitmap. Pixels are sampled
        // along the vertical middle, where the test expects the first dot at one third of the
        // width and the second at the centre.
        Bitmap shot = Bitmap.createBitmap(dots.getWidth(), dots.getHeight(), Bitmap.Config.ARGB_8888);
        dots.draw(new Canvas(shot));
        int y = dots.getHeight() / 2;
        assertEquals(0xffbdbdbd, shot.getPixel(dots.getWidth() / 3, y)); // page 1's dot: grey
        assertEquals(0xff1e88e5, shot.getPixel(dots.getWidth() / 2, y)); // page 2's dot, the current one: blue
    }

    /**
     * Idles the looper first, so a fragment swapped in by a click has committed before it is read.
     * The cast limits this helper to SetGuideActivity; any other activity throws
     * ClassCastException.
     */
    private static Fragment shown(Activity a) {
        ShadowLooper.idleMainLooper();
        return ((SetGuideActivity) a).getSupportFragmentManager().findFragmentById(R.id.content);
    }
}
