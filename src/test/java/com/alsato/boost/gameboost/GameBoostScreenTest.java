/*
 * Tests the game boost list. openList adds the given number of installed games to GameAppDatabase
 * and starts GameBoostMainActivity. It waits until the adapter has more than two items, then
 * measures and lays out the RecyclerView so that its child views exist and can be clicked. The
 * tests cover folding past six games and expanding through the footer, tapping a game to start the
 * boost animation, a tap ignored while the list refreshes, pinning a shortcut from the suggestion
 * dialog, and the new-game badge on the advanced tab.
 */
package com.alsato.boost.gameboost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.R;
import com.alsato.boost.gameboost.business.GameAppDatabase;
import com.alsato.boost.gameboost.core.GameBoostSyncReceiver;
import com.alsato.boost.gameboost.model.GameApp;
import com.alsato.boost.gameboost.ui.activity.GameBoostAnimActivity;
import com.alsato.boost.gameboost.ui.activity.GameBoostMainActivity;
import com.alsato.boost.main.ui.advanced.AdvancedFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameBoostScreenTest {
    private Context context;
    private GameAppDatabase database;

    @Before
    public void setUp() {
        // GameBoostTestEnv.setUp prepares the environment and returns the context that the
        // database and the other calls use.
        context = GameBoostTestEnv.setUp();
        database = GameAppDatabase.getInstance(context);
    }

    /**
     * Games are added before the activity starts, so its first load already contains them.
     */
    private RecyclerView openList(int games) throws Exception {
        for (int i = 0; i < games; i++) {
            database.addGameApp(GameBoostTestEnv.install("com.example.game" + i, "Game " + i, true));
        }
        GameBoostMainActivity activity = Robolectric.buildActivity(GameBoostMainActivity.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.os);
        // Adapter items load after setup, so the list is polled rather than read at once.
        GameBoostTestEnv.waitFor(() -> list.getAdapter().getItemCount() > 2);
        // A RecyclerView creates no children until it is measured and laid out; 1000 × 3000
        // exactly is tall enough for the rows these tests click.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        return list;
    }

    @Test
    public void listFoldsPastSixGamesAndTheFooterExpandsIt() throws Exception {
        RecyclerView list = openList(7);
        // Header, six games, footer.
        assertEquals(8, list.getAdapter().getItemCount());
        list.getChildAt(7).performClick();
        // Clicking the footer shows all seven games: header + 7 + footer = 9.
        assertEquals(9, list.getAdapter().getItemCount());
    }

    @Test
    public void tapBoostsTheGameThroughTheAnimation() throws Exception {
        RecyclerView list = openList(2);
        // Index 0 is the header, so child 1 is the first game, com.example.game0.
        list.getChildAt(1).performClick();
        Intent intent = shadowOf((android.app.Activity) list.getContext()).getNextStartedActivity();
        assertEquals(GameBoostAnimActivity.class.getName(), intent.getComponent().getClassName());
        // The tapped game travels to GameBoostAnimActivity as the parcelable extra start_game_app.
        assertEquals("com.example.game0", ((GameApp) intent.getParcelableExtra("start_game_app")).packageName);
    }

    @Test
    public void tapWhileTheListRefreshesDoesNothing() throws Exception {
        RecyclerView list = openList(2);
        // notifyDataSetChanged without a new layout leaves the holders without known adapter
        // positions, and a tap in that state must start nothing.
        list.getAdapter().notifyDataSetChanged();
        list.getChildAt(1).performClick();
        assertNull(shadowOf((android.app.Activity) list.getContext()).getNextStartedActivity());
    }

    @Test
    public void titleButtonPinsTheGameShortcut() throws Exception {
        RecyclerView list = openList(5);
        GameBoostMainActivity activity = (GameBoostMainActivity) list.getContext();
        // The dialog is shown under the tag "shortcut" so it can be looked up below.
        GameBoostMainActivity.SuggestCreateShortcutDialogFragment.newInstance(false).showSafely(activity, "shortcut");
        // Runs the main looper so the fragment transaction commits and the dialog exists.
        shadowOf(Looper.getMainLooper()).idle();
        androidx.fragment.app.DialogFragment dialog = (androidx.fragment.app.DialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("shortcut");
        dialog.getDialog().findViewById(R.id.b4).performClick();

        // The pinned shortcut must carry the action that jumps to the game boost page.
        List<ShortcutInfo> pinned = context.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals("action_jump_feature_page_game_boost", pinned.get(0).getIntent().getAction());
        // Once the shortcut is pinned, the suggestion is no longer offered.
        assertFalse(GameBoostHelper.shouldSuggestCreateShortcut(context));
    }

    @Test
    public void installedGameBadgesTheAdvancedTabUntilTheListIsEntered() throws Exception {
        GameBoostTestEnv.install("com.example.racer", "Racer", true);
        // A PACKAGE_ADDED intent with a package: URI makes the receiver treat the racer as a new
        // game.
        new GameBoostSyncReceiver().onReceive(context, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.racer")));
        assertTrue(new AdvancedFragment().shouldShowBadge(context));
        // Opening the list, even with no games added, clears the new-games flag that drives the
        // badge.
        assertNotNull(openList(0));
        assertFalse(GameBoostHelper.hasNewGames(context));
    }
}
