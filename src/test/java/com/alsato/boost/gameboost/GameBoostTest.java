/*
 * Drives the game boost screens, the boost launch and the package receivers under Robolectric
 * against the shared GameAppDatabase. Apps are installed through GameBoostTestEnv and either
 * stored in the database or left out. Each test then works a screen, a launch or a broadcast and
 * checks the stored list. setUp resets the singletons before every test, so each test gets a fresh
 * database instance rather than one left by an earlier test. The screens load their lists on
 * background tasks, so the tests wait with GameBoostTestEnv.waitFor before they touch any rows.
 */
package com.alsato.boost.gameboost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.R;
import com.alsato.boost.common.receiver.PackageChangeReceiver;
import com.alsato.boost.common.receiver.ReceiverRegistry;
import com.alsato.boost.gameboost.business.GameAppDatabase;
import com.alsato.boost.gameboost.core.GameBoostSyncReceiver;
import com.alsato.boost.gameboost.model.GameApp;
import com.alsato.boost.gameboost.ui.activity.AddGameActivity;
import com.alsato.boost.gameboost.ui.activity.GameBoostAnimActivity;
import com.alsato.boost.gameboost.ui.activity.RemoveGameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class GameBoostTest {
    private Context context;
    private GameAppDatabase database;

    @Before
    public void setUp() {
        context = GameBoostTestEnv.setUp();
        database = GameAppDatabase.getInstance(context);
    }

    @Test
    public void addScreenListsCandidatesAndAddsOne() throws Exception {
        // Racer and Chess carry the game category and Notes does not. Chess is already stored, so
        // the screen starts with two rows and drops to one once Racer has been added.
        final GameApp game = GameBoostTestEnv.install("com.example.racer", "Racer", true);
        GameBoostTestEnv.install("com.example.notes", "Notes", false);
        database.addGameApp(GameBoostTestEnv.install("com.example.chess", "Chess", true));

        AddGameActivity activity = Robolectric.buildActivity(AddGameActivity.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.ol);
        // The adapter is filled off the main thread, so the test waits for the count before
        // reading it.
        GameBoostTestEnv.waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(2, list.getAdapter().getItemCount());

        // Gives the list a fixed 1000 by 2000 size so its rows are bound as child views before
        // they are searched.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            // Picks the row by its label text rather than its position, then presses that row's
            // own add button.
            if (((android.widget.TextView) holder.itemView.findViewById(R.id.vk)).getText().toString().equals("Racer")) {
                ((Button) holder.itemView.findViewById(R.id.ar)).performClick();
            }
        }
        // The add is written to the database and the row leaves the candidate list in the same
        // step.
        assertTrue(database.getGameApps().contains(game));
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void removeScreenRemovesTheSelectedGames() throws Exception {
        GameApp first = GameBoostTestEnv.install("com.example.racer", "Racer", true);
        GameApp second = GameBoostTestEnv.install("com.example.chess", "Chess", true);
        database.addGameApp(first);
        database.addGameApp(second);

        ActivityController<RemoveGameActivity> controller = Robolectric.buildActivity(RemoveGameActivity.class).setup();
        RemoveGameActivity activity = controller.get();
        final RecyclerView list = activity.findViewById(R.id.ol);
        GameBoostTestEnv.waitFor(() -> list.getAdapter().getItemCount() == 2);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        Button remove = activity.findViewById(R.id.bp);
        // The remove button stays disabled while no row is selected.
        assertFalse(remove.isEnabled());

        // The first row holds Racer, the first game stored, as the final check shows. The button
        // is enabled only after the main looper has run the selection update.
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(remove.isEnabled());
        remove.performClick();
        // The removal finishes the screen once it is done, so the test waits on isFinishing rather
        // than on the database.
        GameBoostTestEnv.waitFor(activity::isFinishing);

        assertTrue(activity.isFinishing());
        assertEquals(Collections.singletonList(second), database.getGameApps());
    }

    @Test
    public void boostLaunchesTheGameAndDropsOneThatCannotStart() throws Exception {
        GameApp game = GameBoostTestEnv.install("com.example.racer", "Racer", true);
        // This game is stored without being installed, so no activity resolves for its class.
        GameApp gone = new GameApp("com.example.gone", "com.example.gone.MainActivity");
        database.addGameApp(game);
        database.addGameApp(gone);

        // The first launch must name the game's activity class and start it in a new task.
        GameBoostAnimActivity activity = startAnim(game);
        Intent launched = shadowOf(activity).getNextStartedActivity();
        assertEquals(game.className, launched.getComponent().getClassName());
        assertTrue((launched.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // From here Robolectric fails any startActivity whose intent resolves to no activity, so
        // launching the uninstalled game throws the way it would on a device.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).checkActivities(true);
        startAnim(gone);
        // The failed launch removes that game from the database in the background, which leaves
        // only Racer stored.
        GameBoostTestEnv.waitFor(() -> database.getGameApps().size() == 1);
        assertEquals(Collections.singletonList(game), database.getGameApps());
    }

    /**
     * Starts the boost animation for one game passed as the start_game_app extra. It then advances
     * the main looper 2.1 s, long enough in these tests for the animation to end and the game
     * launch to be attempted.
     */
    private GameBoostAnimActivity startAnim(GameApp game) {
        Intent intent = new Intent(context, GameBoostAnimActivity.class).putExtra("start_game_app", game);
        GameBoostAnimActivity activity = Robolectric.buildActivity(GameBoostAnimActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        return activity;
    }

    @Test
    public void updatingListedAppsKeepsThemAndMarksNoNewGame() {
        GameApp game = GameBoostTestEnv.install("com.example.racer", "Racer", true);
        GameApp notes = GameBoostTestEnv.install("com.example.notes", "Notes", false);
        database.addGameApp(game);
        database.addGameApp(notes);
        GameBoostSyncReceiver receiver = new GameBoostSyncReceiver();
        // Each app gets a removal and then an add, both marked EXTRA_REPLACING, in the order an
        // app update sends them. The stored list must survive unchanged and no new-game mark may
        // appear.
        for (String action : Arrays.asList(Intent.ACTION_PACKAGE_REMOVED, Intent.ACTION_PACKAGE_ADDED)) {
            for (GameApp app : Arrays.asList(game, notes)) {
                receiver.onReceive(context, new Intent(action, Uri.parse("package:" + app.packageName))
                        .putExtra(Intent.EXTRA_REPLACING, true));
            }
        }

        assertEquals(Arrays.asList(game, notes), database.getGameApps());
        assertFalse(GameBoostHelper.hasNewGames(context));
    }

    @Test
    public void installingAGameAddsItAndMarksNewGames() {
        GameBoostSyncReceiver syncReceiver = new GameBoostSyncReceiver();
        // PackageChangeReceiver passes broadcasts on to the receivers held by the singleton
        // ReceiverRegistry. The game sync receiver is added only for these broadcasts and removed
        // afterwards so that later tests never receive it.
        ReceiverRegistry.getInstance().receivers.add(syncReceiver);
        GameApp game = GameBoostTestEnv.install("com.example.racer", "Racer", true);
        GameBoostTestEnv.install("com.example.notes", "Notes", false);
        PackageChangeReceiver receiver = new PackageChangeReceiver();
        // Only Racer carries the game category, so of the two installs only it is stored and sets
        // the new-games mark.
        for (String pkg : Arrays.asList("com.example.notes", "com.example.racer")) {
            receiver.onReceive(context, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        }
        ReceiverRegistry.getInstance().receivers.remove(syncReceiver);

        assertTrue(GameBoostHelper.hasNewGames(context));
        assertEquals(Collections.singletonList(game), database.getGameApps());
        // Setting the enter flag to false is what clears the new-games mark again.
        GameBoostHelper.setEnterFlag(context, false);
        assertFalse(GameBoostHelper.hasNewGames(context));
    }
}
