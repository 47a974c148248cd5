/*
 * Builds a CardResultItem with a title, a description, an action text, a click listener and five
 * apps, and sets hasMore. It hands the item to InfoView with setData and then draws it with bind.
 * The checks cover the title text, an app row that stops at three icons plus a "..." entry, and
 * the button's label. Clicking the button must call the listener once with the card view.
 */
package com.alsato.boost.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsato.boost.R;
import com.alsato.boost.applock.model.AppInfo;
import com.alsato.boost.common.taskresult.model.CardResultItem;
import com.alsato.boost.common.taskresult.model.ResultItem;
import com.alsato.boost.common.taskresult.view.InfoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * A feature card of the result list: its texts, at most three app icons and "..." for more, and
 * its button running the card's action.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultCardViewTest {

    @Test
    public void cardShowsItsAppsAndItsButtonRunsTheAction() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Collects the views passed to the listener; the list is final so the anonymous listener
        // can capture it.
        final List<View> clicked = new ArrayList<>();
        CardResultItem item = new CardResultItem();
        item.iconResId = R.drawable.f2;
        item.title = activity.getString(R.string.z6);
        item.description = "5 apps";
        item.actionText = activity.getString(R.string.cg);
        item.actionClickListener = new ResultItem.OnItemClickListener() {
            @Override
            public void onItemClick(View view) {
                clicked.add(view);
            }
        };
        item.appList = new ArrayList<>();
        // Five apps, all under this test app's own package name, are more than the row shows.
        for (int i = 0; i < 5; i++) {
            item.appList.add(new AppInfo(activity.getPackageName()));
        }
        // hasMore is set so the row ends with the "..." marker.
        item.hasMore = true;

        InfoView card = new InfoView(activity);
        card.setData(item);
        // setData only stores the item; bind is the call whose result the assertions below read.
        card.bind();

        assertEquals(activity.getString(R.string.z6), ((TextView) card.findViewById(R.id.xq)).getText().toString());
        LinearLayout apps = card.findViewById(R.id.gh);
        // Five apps over a cap of three give three icons plus one "..." view, four children in
        // all, with the marker at index 3.
        assertEquals(4, apps.getChildCount());
        assertEquals("...", ((TextView) apps.getChildAt(3)).getText().toString());
        Button button = card.findViewById(R.id.bn);
        assertEquals(activity.getString(R.string.cg), button.getText().toString());
        button.performClick();
        assertEquals(1, clicked.size());
        // The listener receives the card itself, not the button that was clicked.
        assertSame(card, clicked.get(0));
    }
}
