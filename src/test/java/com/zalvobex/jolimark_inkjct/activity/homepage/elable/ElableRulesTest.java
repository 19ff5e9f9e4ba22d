/*
 * Checks element rules of the label editor: serial-number stepping in LabelDrawTask, how the
 * barcode content and formats behave, and the bounds of text zoom. The editor tests open a blank
 * 40 by 30 label through the base class, tap a cell of the insert grid, and read the new element
 * back as the canvas's first child. Native graphics and a fixed screen size give the canvas real
 * pixel sizes, which the base class waits on before the editor counts as ready.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.elable;

import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.create.EditLableActivity;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.create.insert.LabelDrawTask;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.view.EBaseView;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.view.TextElementView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

/** The element rules the editor rests on: serial numbers, the barcode charset, the text size bounds. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class ElableRulesTest extends ElableTestBase {

    @Test
    public void serialNumbersStepByPageKeepTheirWidthAndStopAtZero() {
        // An empty element list is enough here, since offsetSerial works only on its arguments.
        LabelDrawTask task = new LabelDrawTask(new ArrayList<>(), 1f, 0, null);
        // The digit run 009 becomes 011 and keeps its three-digit width.
        assertEquals("AB011C", task.offsetSerial("AB009C", 1, 2, 1));
        // 005 would pass below zero, so it stops at 000 and keeps its width.
        assertEquals("NO.000", task.offsetSerial("NO.005", 7, 1, 2));
        // When the value needs more digits, 99 grows to 100.
        assertEquals("100", task.offsetSerial("99", 1, 1, 1));
        // With no digits there is nothing to step, so the text is returned unchanged.
        assertEquals("ABC", task.offsetSerial("ABC", 3, 1, 1));
    }

    @Test
    public void textZoomStaysWithinTwelveAndFortyEight() throws Exception {
        signIn();
        EditLableActivity edit = openBlank();
        insert(edit, 0);
        TextElementView text = (TextElementView) canvas(edit).getChildAt(0);
        edit.findViewById(R.id.ib_fd).performClick();
        edit.findViewById(R.id.ib_fd).performClick();
        // Two enlarge taps already reach the upper bound of 48.
        assertEquals(48, text.getTextSize());
        for (int i = 0; i < 3; i++) edit.findViewById(R.id.ib_sx).performClick();
        // Three shrink taps from 48 end at 12, not below.
        assertEquals(12, text.getTextSize());
    }

    @Test
    public void anItfBarcodeTakesDigitsOnly() throws Exception {
        EditLableActivity edit = barcodeInFormat(7);
        EditText content = edit.findViewById(R.id.et_content);
        content.setText("12ab-34");
        // In ITF format non-digits are dropped as the text is set, so "12ab-34" keeps only 1234.
        assertEquals("1234", content.getText().toString());
        EBaseView barcode = (EBaseView) canvas(edit).getChildAt(0);
        assertEquals("ITF", barcode.createViewInfo(EBaseView.ViewType.BAR_CODE).code);
        assertEquals("1234", barcode.createViewInfo(EBaseView.ViewType.BAR_CODE).v);
    }

    @Test
    public void anEan13FormatOnTheDefaultDigitsShowsNoBarcodeInsteadOfCrashing() throws Exception {
        EditLableActivity edit = barcodeInFormat(3);
        com.zalvobex.jolimark_inkjct.activity.homepage.elable.bean.ViewInfo info =
                ((EBaseView) canvas(edit).getChildAt(0)).createViewInfo(EBaseView.ViewType.BAR_CODE);
        assertEquals("EAN13", info.code);
        assertEquals("12345678", info.v);
        // The eight default digits are kept as the content, but no bitmap is produced for the
        // EAN13 format instead of an exception.
        assertEquals(null, info.bitmap);
    }

    /** A blank label with one barcode whose format is the given entry of the attribute panel's format list. */
    private EditLableActivity barcodeInFormat(int entry) throws Exception {
        signIn();
        EditLableActivity edit = openBlank();
        insert(edit, 1);
        ((com.flyco.tablayout.SlidingTabLayout) edit.findViewById(R.id.tab_layout)).getChildAt(1).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        edit.findViewById(R.id.tv_choose_bar_code).performClick();
        PopupWindow popup = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView formats = popup.getContentView().findViewById(R.id.recyclerView);
        // The popup's list is laid out by hand so its rows exist and the given entry can be
        // clicked.
        formats.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        formats.layout(0, 0, 400, 2000);
        formats.getChildAt(entry).performClick();
        return edit;
    }
}
