/*
 * Tests the label creation form. Each test signs in, opens the main label screen, taps create and
 * fills name, width, height and corner radius through form() before pressing OK. A valid form must
 * POST a JSON body to /api/labels and open the editor on the new label. The height up button must
 * lift a too-small height to 15, and out-of-range or empty sizes must be refused by toast without
 * any request.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.elable;

import android.content.Intent;
import android.widget.EditText;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.bean.LableInfo;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.create.CreateLableActivity;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.create.EditLableActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.zalvobex.jolimark_inkjct.activity.file.FilesTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ElableCreateTest extends ElableTestBase {

    /**
     * Returns the form before OK is pressed, so each test can press it or change a field first;
     * sizes are passed as the strings a user would type.
     */
    private CreateLableActivity form(String name, String w, String h, String r) {
        ELableMainActivity main = launch(ELableMainActivity.class, null);
        main.findViewById(R.id.ib_create).performClick();
        // next() takes the activity that main has just started, here the create form.
        CreateLableActivity create = next(main, CreateLableActivity.class);
        ((EditText) create.findViewById(R.id.et_name)).setText(name);
        ((EditText) create.findViewById(R.id.et_width)).setText(w);
        ((EditText) create.findViewById(R.id.et_height)).setText(h);
        ((EditText) create.findViewById(R.id.et_fillet)).setText(r);
        return create;
    }

    @Test
    public void createdLabelIsPostedAndOpensInTheEditor() throws Exception {
        signIn();
        CreateLableActivity create = form("Shelf", "60", "40", "2");
        create.findViewById(R.id.bt_ok).performClick();
        waitFor(() -> shadowOf(create).peekNextStartedActivity() != null);
        // The whole JSON body is recorded under the empty key; width typed as "60" must arrive as
        // the number 60.
        JSONObject sent = new JSONObject(cloud.last("POST", "/api/labels").params.get(""));
        assertEquals("Shelf", sent.getString("name"));
        assertEquals(60, sent.getInt("width"));
        Intent edit = shadowOf(create).getNextStartedActivity();
        assertEquals(EditLableActivity.class.getName(), edit.getComponent().getClassName());
        // The editor receives the new label as the parcelable "e_lable"; its id must match the
        // only label the cloud holds, and its radius the 2 typed in the form.
        LableInfo opened = edit.getParcelableExtra("e_lable");
        assertEquals(cloud.labels.keySet().iterator().next().intValue(), opened.getId());
        assertEquals(2, opened.getRadius());
    }

    @Test
    public void theSmallestHeightTheButtonsGiveIsAccepted() throws Exception {
        signIn();
        // Height 3 is below the minimum; one press of the up button must give 15, the smallest
        // height accepted, as 14 is refused in the next test.
        CreateLableActivity create = form("Tag", "30", "3", "0");
        create.findViewById(R.id.ib_h_jia).performClick();
        assertEquals("15", ((EditText) create.findViewById(R.id.et_height)).getText().toString());
        create.findViewById(R.id.bt_ok).performClick();
        waitFor(() -> cloud.last("POST", "/api/labels") != null);
        assertEquals(15, new JSONObject(cloud.last("POST", "/api/labels").params.get("")).getInt("height"));
    }

    @Test
    public void widthOutOfRangeOrEmptyIsRefusedWithoutARequest() throws Exception {
        signIn();
        // 111 is one over the 110 mm width limit.
        CreateLableActivity create = form("Tag", "111", "20", "0");
        create.findViewById(R.id.bt_ok).performClick();
        assertEquals("标签宽度不能超过110毫米", ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.et_width)).setText("");
        create.findViewById(R.id.bt_ok).performClick();
        assertEquals("标签宽度不正确", ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.et_width)).setText("50");
        ((EditText) create.findViewById(R.id.et_height)).setText("14");
        create.findViewById(R.id.bt_ok).performClick();
        assertEquals("标签高度不能小于15毫米", ShadowToast.getTextOfLatestToast());
        // None of the three refused presses may reach the server.
        assertNull(cloud.last("POST", "/api/labels"));
    }
}
