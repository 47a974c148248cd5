/*
 * Checks that the first item in the developer screen's list starts off and that clicking it stores
 * the hidden-float-window setting. It also checks that a newly built activity shows the stored
 * value as on.
 */
package com.alsato.boost.batterysaver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.alsato.boost.R;
import com.alsato.boost.batterysaver.business.BatterySaverSettings;
import com.alsato.boost.batterysaver.ui.activity.HibernateDeveloperActivity;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkToggleButton;
import com.welvelix.common.ui.thinklist.ToggleItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HibernateDeveloperActivityTest {

    @Test
    public void toggleHidesTheFloatingWindowAndShowsTheStoredState() {
        HibernateDeveloperActivity activity = Robolectric.buildActivity(HibernateDeveloperActivity.class).setup().get();
        ToggleItem toggle = (ToggleItem) ((ThinkList) activity.findViewById(R.id.sh)).getChildAt(0);
        assertFalse(isOn(toggle));

        toggle.performClick();

        assertTrue(BatterySaverSettings.isFloatWindowHidden(activity));
        // A second instance has to read the setting again, so the on state it shows comes from
        // storage and not from the first activity's views.
        HibernateDeveloperActivity reopened = Robolectric.buildActivity(HibernateDeveloperActivity.class).setup().get();
        assertTrue(isOn(((ThinkList) reopened.findViewById(R.id.sh)).getChildAt(0)));
    }

    /**
     * The on state is read from the ThinkToggleButton that is the first child of the item's end
     * container. The cast fails if that layout changes.
     */
    private static boolean isOn(View item) {
        ViewGroup end = item.findViewById(com.welvelix.common.ui.R.id.th_v_list_item_end);
        return ((ThinkToggleButton) end.getChildAt(0)).isOn();
    }
}
