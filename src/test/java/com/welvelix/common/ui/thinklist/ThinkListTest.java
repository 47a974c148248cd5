/*
 * Builds ThinkList rows on a plain Activity and checks their layout and listeners. A ClickableItem
 * with a value, a ToggleItem and a ValueItem go through ThinkListAdapter into a ThinkList, and
 * every click is logged as a string in events. The toggle listener is asked before the switch and
 * may refuse it. It refuses once "veto" is in the log, which the second test adds before clicking,
 * so the toggle keeps its off state and no switched entry follows.
 */
package com.welvelix.common.ui.thinklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvelix.common.ui.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThinkListTest {
    private final List<String> events = new ArrayList<>();
    private Activity activity;
    private ToggleItem toggleItem;

    private final ToggleItem.ToggleButtonClickListener toggleListener = new ToggleItem.ToggleButtonClickListener() {
        @Override
        public boolean onToggleButtonClicked(int id, boolean isOn) {
            events.add("ask " + id + " " + isOn);
            // Returning false refuses the switch; contains scans the whole log, so a veto added at
            // any earlier point is enough.
            return !events.contains("veto");
        }

        @Override
        public void onToggleButtonSwitched(int id, boolean isOn) {
            events.add("switched " + id + " " + isOn);
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Id 2, starting off; both tests click it once and expect "ask 2 false", the state before
        // the click.
        toggleItem = new ToggleItem(activity, 2, "Auto boost", false);
        toggleItem.setToggleButtonClickListener(toggleListener);
    }

    @Test
    public void showsClickableToggleAndValueRowsAndReportsClicksAndToggles() {
        ClickableItem language = new ClickableItem(activity, 1, "Language");
        language.setValue("English");
        language.setThinkItemClickListener((position, id) -> events.add("click " + position + " " + id));
        List<ThinkListItem> items = new ArrayList<>();
        items.add(language);
        items.add(toggleItem);
        items.add(new ValueItem(activity, "Build", "Release"));
        ThinkListAdapter adapter = new ThinkListAdapter(items);
        ThinkList list = new ThinkList(activity);
        activity.setContentView(list);
        list.setAdapter(adapter);

        // Three rows with a divider between each two.
        assertEquals(5, list.getChildCount());
        assertSame(language, list.getChildAt(0));
        assertEquals("English", text(language, R.id.th_tv_list_item_value));
        // Index 4 is the third row, after dividers at 1 and 3.
        assertEquals("Release", text(list.getChildAt(4), R.id.th_tv_list_item_value));
        assertSame(language, adapter.findItemById(1));

        language.performClick();
        toggleItem.performClick();

        // The click reports position 0 and id 1. The toggle asks with its current off state, then
        // reports the new on state.
        assertEquals("[click 0 1, ask 2 false, switched 2 true]", events.toString());
        assertTrue(isOn(toggleItem));
    }

    @Test
    public void toggleRefusedByTheListenerKeepsItsState() {
        events.add("veto");
        toggleItem.performClick();

        assertFalse(isOn(toggleItem));
        assertEquals("[veto, ask 2 false]", events.toString());
    }

    private static boolean isOn(ToggleItem item) {
        // The toggle button is the first child of the row's end container.
        return ((ThinkToggleButton) ((ViewGroup) item.findViewById(R.id.th_v_list_item_end)).getChildAt(0)).isOn();
    }

    private static String text(View row, int id) {
        TextView view = row.findViewById(id);
        assertEquals(View.VISIBLE, view.getVisibility());
        return view.getText().toString();
    }
}
