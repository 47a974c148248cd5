/*
 * Checks TitleBar's view and search modes as built through its configure chain. showTitleBar sets
 * a title, a back listener, three right buttons and search listeners, and every listener appends
 * to events so a test can assert what fired and in what order. Buttons that do not fit the right
 * slots go into an overflow menu held in titleBar.popupWindow, which the test reads directly and
 * expects null once an item is picked. A separate test measures a bar without right buttons.
 */
package com.welvelix.common.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alsato.boost.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TitleBarTest {
    private final List<String> events = new ArrayList<>();

    /**
     * Every item has the same icon and fires by appending its own name, so the log tells them
     * apart.
     */
    private TitleBar.TitleButtonItem button(final String name) {
        return new TitleBar.TitleButtonItem(new TitleBar.IconSource(R.drawable.th_ic_vector_more),
                new TitleBar.TitleSource(name), () -> events.add(name));
    }

    private TitleBar showTitleBar() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TitleBar titleBar = new TitleBar(activity);
        activity.setContentView(titleBar);
        titleBar.getConfigure()
                .setTitle(TitleBar.TitleMode.View, "Settings")
                .setBackButtonClickListener(v -> events.add("back"))
                .setButtonItems(Arrays.asList(button("share"), button("sort"), button("help")))
                .setOnSearchTextListener(text -> events.add("search:" + text))
                .setSearchBackClickListener(v -> events.add("search back"))
                .apply();
        return titleBar;
    }

    @Test
    public void showsTitleBackButtonRightButtonsAndOverflowMenu() {
        TitleBar titleBar = showTitleBar();
        View viewMode = titleBar.findViewById(R.id.mode_view);

        assertEquals("Settings", ((TextView) viewMode.findViewById(R.id.th_tv_title)).getText().toString());
        viewMode.findViewById(R.id.th_btn_title_left_button).performClick();

        // Two slots for three items: one button, and the more button holding the other two.
        ViewGroup buttons = viewMode.findViewById(R.id.ll_right_button_container);
        assertEquals(2, buttons.getChildCount());
        // The first slot fires share directly.
        buttons.getChildAt(0).findViewById(R.id.ib_right_button).performClick();
        // The second slot is the more button; it opens the popup and logs no event.
        buttons.getChildAt(1).findViewById(R.id.ib_right_button).performClick();

        ViewGroup menu = (ViewGroup) titleBar.popupWindow.getContentView();
        // Two entries, sort at 0 and help at 1: the items that did not fit.
        assertEquals(2, menu.getChildCount());
        assertEquals("help", ((TextView) menu.getChildAt(1).findViewById(R.id.tv_menu_item_name)).getText().toString());
        menu.getChildAt(1).performClick();

        // Picking an entry fires it and dismisses the menu, which also clears the field.
        assertNull(titleBar.popupWindow);
        // No sort entry: only the items actually clicked fire.
        assertEquals("[back, share, help]", events.toString());
    }

    @Test
    public void titleBarWithoutRightButtonsKeepsTheTitleBarHeight() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TitleBar titleBar = new TitleBar(activity);
        titleBar.getConfigure().setTitle(TitleBar.TitleMode.View, "Clipboard").apply();
        // A screen's layout gives the bar wrap_content.
        titleBar.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        // A bar with an empty right container must still measure to this dimension under AT_MOST,
        // not shrink to its content.
        int height = activity.getResources().getDimensionPixelSize(R.dimen.th_title_bar_height);
        assertEquals(height, titleBar.getMeasuredHeight());
        // The title row fills the bar, so its title is centred in it.
        assertEquals(height, titleBar.findViewById(R.id.mode_view).getMeasuredHeight());
    }

    @Test
    public void searchModeReportsTextAndExitsToViewMode() {
        TitleBar titleBar = showTitleBar();
        titleBar.setTitleMode(TitleBar.TitleMode.Search);
        View searchMode = titleBar.findViewById(R.id.mode_search);
        assertEquals(View.VISIBLE, searchMode.getVisibility());

        ((EditText) searchMode.findViewById(R.id.th_et_search)).setText("cam");
        // By this point the text listener has reported "cam". The exit button fires the
        // search-back listener and returns the bar to view mode.
        searchMode.findViewById(R.id.th_btn_exit).performClick();

        assertEquals(TitleBar.TitleMode.View, titleBar.getTitleMode());
        assertEquals("[search:cam, search back]", events.toString());
    }
}
