/*
 * Follows the start flow under Robolectric and checks the main screen's tab bar. The first test
 * starts with no saved preferences. MainActivity finishes and starts the guide; skipping the guide
 * finishes it and starts MainActivity, which then stays open with its tab bar visible. The second
 * test presets the guide flag and switches pages from the tab bar. It then checks that edit mode
 * hides the bar and that leaving edit mode shows it again.
 */
package com.zalvobex.jolimark_inkjct;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import com.zalvobex.jolimark_inkjct.activity.init.MainActivity;
import com.zalvobex.jolimark_inkjct.activity.init.guide.StartGuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunShowsGuideThenMainScreen() {
        // No guide flag is stored yet, so this instance redirects instead of showing its tabs.
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(first.isFinishing());
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(StartGuideActivity.class.getName(), next.getComponent().getClassName());

        // Built from the started intent, as the system would deliver it.
        StartGuideActivity guide = Robolectric.buildActivity(StartGuideActivity.class, next).setup().get();
        guide.findViewById(R.id.bt_skip).performClick();
        assertTrue(guide.isFinishing());
        Intent main = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        // Built from the guide's intent; this time MainActivity keeps running.
        MainActivity later = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertFalse(later.isFinishing());
        assertEquals(View.VISIBLE, later.findViewById(R.id.rg_tab).getVisibility());
    }

    @Test
    public void tabBarSwitchesPagesAndHidesWhileEditing() {
        // isFirst1 set to false is the flag freshStore also sets for a finished guide; without it
        // MainActivity would finish and redirect.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("isFirst1", false).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // rb_my selects page index 2 of the ViewPager.
        main.findViewById(R.id.rb_my).performClick();
        assertEquals(2, ((androidx.viewpager.widget.ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        // false hides the tab bar and true shows it, as the two asserts trace.
        main.switchEditMode(false);
        assertEquals(View.GONE, main.findViewById(R.id.rg_tab).getVisibility());
        main.switchEditMode(true);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rg_tab).getVisibility());
    }
}
