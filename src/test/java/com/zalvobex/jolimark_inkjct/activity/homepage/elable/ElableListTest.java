/*
 * Drives the label list pages of the main e-label screen against the cloud stub and checks both
 * the requests the app sends and the rows it shows. Each test seeds labels with cloud.addLabel,
 * signs in, then opens the main activity through myLabels, which waits for the first list request.
 * The tests tap toolbar and page buttons, then wait until the stub has recorded the expected
 * request or the adapter reaches the expected count. The first tab requests category 1 and the
 * drafts tab requests category 2. laidOut must run before any row is read, since nothing lays the
 * list out on its own.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.elable;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.create.EditLableActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.zalvobex.jolimark_inkjct.activity.file.FilesTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ElableListTest extends ElableTestBase {

    /**
     * Set by myLabels; labelPage and the toolbar lookups read it, so myLabels must run first in
     * every test.
     */
    private ELableMainActivity main;

    private View myLabels() throws Exception {
        main = launch(ELableMainActivity.class, null);
        // Returns only once the stub has seen a list request and the page's refresh layout is
        // visible, so the first page of results has been requested before any assertion.
        waitFor(() -> cloud.last("GET", "/api/labels") != null && ((View) labelPage()).findViewById(R.id.swipeRefreshLayout).getVisibility() == View.VISIBLE);
        return labelPage();
    }

    /**
     * Returns the view of the first LableListFragment attached to the activity, or null if none is
     * attached yet.
     */
    private View labelPage() {
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof com.zalvobex.jolimark_inkjct.activity.homepage.elable.list.LableListFragment) return f.getView();
        return null;
    }

    /**
     * Measures and lays the list out at a fixed 1080 by 2000 pixels so the adapter binds child
     * rows; calling it again after the data changes re-binds the rows before they are read.
     */
    private RecyclerView laidOut(View page) {
        RecyclerView rv = page.findViewById(R.id.recyclerView);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 2000);
        return rv;
    }

    /**
     * Row i must already be laid out, otherwise getChildAt returns null; rows read as name plus
     * width*height, e.g. "Box(40*30)".
     */
    private static String name(RecyclerView rv, int i) {
        return ((TextView) rv.getChildAt(i).findViewById(R.id.tv_name)).getText().toString();
    }

    @Test
    public void myLabelsAreListedWithTheBearerToken() throws Exception {
        String token = signIn();
        cloud.addLabel("Box", 40, 30, 1, null);
        cloud.addLabel("Draft", 50, 20, 2, null);
        View page = myLabels();
        // The token written by signIn is sent as a bearer authorization header on the list
        // request.
        assertEquals("Bearer " + token, cloud.last("GET", "/api/labels").headers.get("authorization"));
        assertEquals("1", cloud.last("GET", "/api/labels").params.get("category"));
        assertEquals("Box(40*30)", name(laidOut(page), 0));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ib_search).getVisibility());
    }

    @Test
    public void searchSendsTheKeywordAndShowsTheMatches() throws Exception {
        signIn();
        cloud.addLabel("Box", 40, 30, 1, null);
        cloud.addLabel("Price", 40, 30, 1, null);
        View page = myLabels();
        main.findViewById(R.id.ib_search).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.lin_search).getVisibility());
        ((EditText) page.findViewById(R.id.et_search)).setText("Pri");
        page.findViewById(R.id.tv_search).performClick();
        // The adapter count is one more than the matching labels, so the single match "Price"
        // gives a count of 2.
        waitFor(() -> "Pri".equals(cloud.last("GET", "/api/labels").params.get("query")) && laidOut(page).getAdapter().getItemCount() == 2);
        assertEquals("Price(40*30)", name(laidOut(page), 0));
    }

    @Test
    public void deleteAllAfterConfirmLeavesTheEmptyPage() throws Exception {
        signIn();
        cloud.addLabel("Box", 40, 30, 1, null);
        cloud.addLabel("Price", 40, 30, 1, null);
        View page = myLabels();
        main.findViewById(R.id.ib_edit).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.lin_edit).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.bt_cancel).getVisibility());
        page.findViewById(R.id.tv_select_all).performClick();
        page.findViewById(R.id.tv_del).performClick();
        // Delete first asks for confirmation in a dialog; only the confirm button sends the
        // request.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.bt_confirm).performClick();
        waitFor(() -> page.findViewById(R.id.lin_empty).getVisibility() == View.VISIBLE);
        // Both seeded labels are selected by select-all and sent in one request, their ids joined
        // by a comma.
        assertEquals("1,2", cloud.last("DELETE", "/api/labels").params.get("ids"));
        assertTrue(cloud.labels.isEmpty());
    }

    @Test
    public void deleteWithNothingChosenAsksForAChoice() throws Exception {
        signIn();
        cloud.addLabel("Box", 40, 30, 1, null);
        View page = myLabels();
        main.findViewById(R.id.ib_edit).performClick();
        page.findViewById(R.id.tv_del).performClick();
        // With nothing selected, delete only shows a toast and sends no request, so the stub still
        // holds the label.
        assertEquals("请选择需要删除的标签", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(cloud.labels.isEmpty());
    }

    @Test
    public void theDraftsTabListsTheDraftsAndSearchesThem() throws Exception {
        signIn();
        cloud.addLabel("Box", 40, 30, 1, null);
        cloud.addLabel("Draft A", 50, 20, 2, null);
        cloud.addLabel("Draft B", 50, 20, 2, null);
        myLabels();
        ((com.flyco.tablayout.SlidingTabLayout) main.findViewById(R.id.tab_layout)).getChildAt(1).performClick();
        // A one-element array so the waiting lambda can hand back the drafts view, which appears
        // only after the tab switch has attached its fragment.
        View[] drafts = new View[1];
        waitFor(() -> {
            for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments())
                if (f instanceof com.zalvobex.jolimark_inkjct.activity.homepage.elable.list.MyLableFragment) drafts[0] = f.getView();
            // Two drafts plus the one extra adapter item give 3; the category 1 label "Box" is not
            // counted.
            return drafts[0] != null && laidOut(drafts[0]).getAdapter().getItemCount() == 3;
        });
        assertEquals("2", cloud.last("GET", "/api/labels").params.get("category"));
        assertEquals("Draft A(50*20)", name(laidOut(drafts[0]), 0));
        main.findViewById(R.id.ib_search).performClick();
        ((EditText) drafts[0].findViewById(R.id.et_search)).setText("B");
        drafts[0].findViewById(R.id.tv_search).performClick();
        // The query "B" matches only "Draft B", so the count falls to 1 plus the extra item.
        waitFor(() -> laidOut(drafts[0]).getAdapter().getItemCount() == 2);
        assertEquals("Draft B(50*20)", name(laidOut(drafts[0]), 0));
    }

    @Test
    public void aFullPageOfTwentyLoadsTheNextPageAtTheEnd() throws Exception {
        signIn();
        for (int i = 0; i < 21; i++) cloud.addLabel("L" + i, 40, 30, 1, null);
        View page = myLabels();
        RecyclerView rv = laidOut(page);
        // 21 labels are seeded but the first page holds 20, shown as 20 rows plus the extra item.
        assertEquals(20 + 1, rv.getAdapter().getItemCount());
        rv.smoothScrollBy(0, 20000);
        // Runs the main looper for a second so the smooth scroll completes and reaches the end of
        // the list, which starts the next page load.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        waitFor(() -> laidOut(page).getAdapter().getItemCount() == 21 + 1);
        // The next page skips the 20 labels already loaded, leaving the 21st, so the count becomes
        // 21 plus the extra item.
        assertEquals("20", cloud.last("GET", "/api/labels").params.get("skip"));
    }
}
