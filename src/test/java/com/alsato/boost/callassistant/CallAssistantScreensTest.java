/*
 * Exercises the call assistant screens against a fake contacts provider that holds Ann, Bob and
 * Cid. The tests add contacts and typed numbers to the block and allow lists, remove a block-list
 * entry, delete from the blocked-call history, and use the call and text actions of the contact
 * dialog. Data shows up asynchronously, so each step uses CallAssistantTestEnv.waitFor until the
 * adapter count or the manager data reaches the expected value. RecyclerViews are measured and
 * laid out by hand so that their rows exist as child views to click. Dialogs are shown under
 * fragment tags, and their views are looked up by tag after the main looper idles.
 */
package com.alsato.boost.callassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.R;
import com.alsato.boost.callassistant.core.BlackWhiteListManager;
import com.alsato.boost.callassistant.model.BlockedCallRecord;
import com.alsato.boost.callassistant.model.ContactInfo;
import com.alsato.boost.callassistant.ui.activity.AddContactNumberActivity;
import com.alsato.boost.callassistant.ui.activity.CallAssistantMainActivity;
import com.alsato.boost.callassistant.ui.activity.CallBlockHistoryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallAssistantScreensTest {
    private Context context;
    private BlackWhiteListManager manager;

    @Before
    public void setUp() {
        // Each row is a name followed by a number. The same setUp also clears the manager,
        // database and block-manager singletons.
        context = CallAssistantTestEnv.setUp(new String[]{"Ann", "555-0101"}, new String[]{"Bob", "555-0102"},
                new String[]{"Cid", "555-0103"});
        manager = BlackWhiteListManager.getInstance(context);
    }

    @Test
    public void contactsAndTypedNumbersGoOnTheListsAndRemovingTakesThemOff() throws Exception {
        // Cid starts on the allow list, so the add screen for the block list should offer only Ann
        // and Bob.
        manager.addContactsToWhitelist(Arrays.asList(new ContactInfo("Cid", "555-0103", null)));
        ActivityController<CallAssistantMainActivity> mainController = Robolectric.buildActivity(CallAssistantMainActivity.class).setup();
        CallAssistantMainActivity main = mainController.get();

        // Title "Add", block list picked: the add screen lists the contacts on neither list.
        CallAssistantMainActivity.SelectListDialogFragment.newInstance(true).showSafely(main, "select");
        shadowOf(Looper.getMainLooper()).idle();
        dialogView(main, "select").findViewById(R.id.kx).performClick();
        // The started intent is captured and passed to buildActivity, so the add screen receives
        // whatever extras the dialog put on it.
        Intent addIntent = shadowOf(main).getNextStartedActivity();
        AddContactNumberActivity add = Robolectric.buildActivity(AddContactNumberActivity.class, addIntent).setup().get();
        final RecyclerView addList = add.findViewById(R.id.ol);
        // Expects 2 rows: the 3 contacts minus Cid, who is already on a list.
        CallAssistantTestEnv.waitFor(() -> addList.getAdapter().getItemCount() == 2);
        assertEquals(2, addList.getAdapter().getItemCount());
        // The layout call must come before getChildAt, because a RecyclerView that has not been
        // laid out has no child rows. Going by the asserted result, row 1 is Bob.
        layout(addList).getChildAt(1).performClick();
        // Confirming finishes the screen and writes the picked contact to the block list, which
        // getContacts(true) returns.
        add.findViewById(R.id.ar).performClick();
        assertTrue(add.isFinishing());
        assertEquals(Arrays.asList("Bob"), names(manager.getContacts(true)));

        // A typed number goes on the allow list when that page is shown.
        main.findViewById(R.id.kv).performClick();
        main.findViewById(R.id.ar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View input = dialogView(main, "ContactNumberInputDialog");
        ((EditText) input.findViewById(R.id.w8)).setText("555-0200");
        input.findViewById(R.id.ar).performClick();
        CallAssistantTestEnv.waitFor(() -> manager.getContacts(false).size() == 2);
        // The number is stored with its dash removed: "555-0200" is looked up as 5550200.
        assertEquals(BlackWhiteListManager.LIST_WHITE, manager.getListType("5550200"));

        // Back on the block list page, the row's icon removes the contact.
        mainController.pause().stop().restart().start().resume();
        main.findViewById(R.id.kx).performClick();
        final RecyclerView blockList = main.findViewById(R.id.ol);
        CallAssistantTestEnv.waitFor(() -> blockList.getAdapter().getItemCount() == 1);
        // R.id.h_ is the delete icon inside row 0. After it is clicked, both the adapter and the
        // manager must hold no block-list contacts.
        layout(blockList).getChildAt(0).findViewById(R.id.h_).performClick();
        CallAssistantTestEnv.waitFor(() -> blockList.getAdapter().getItemCount() == 0);
        assertEquals(0, manager.getContacts(true).size());
        assertEquals(0, blockList.getAdapter().getItemCount());
    }

    @Test
    public void historyListsBlockedCallsAndDeletesTheSelected() throws Exception {
        // Spam is on the block list, so one record has a contact name and the other, 555-0177, has
        // none. With times 1000 and 2000, row 1 after layout is the 555-0100 record, since
        // deleting it leaves only 5550177.
        manager.addContactsToBlacklist(Arrays.asList(new ContactInfo("Spam", "555-0100", null)));
        manager.addBlockRecord("555-0100", 1000);
        manager.addBlockRecord("555-0177", 2000);
        ActivityController<CallBlockHistoryActivity> controller = Robolectric.buildActivity(CallBlockHistoryActivity.class).setup();
        final RecyclerView list = controller.get().findViewById(R.id.ol);
        CallAssistantTestEnv.waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(2, list.getAdapter().getItemCount());

        // Clicking a row selects it, and R.id.ar deletes the selection. The remaining record's
        // number is stored without its dash.
        layout(list).getChildAt(1).performClick();
        controller.get().findViewById(R.id.ar).performClick();
        CallAssistantTestEnv.waitFor(() -> list.getAdapter().getItemCount() == 1);
        List<BlockedCallRecord> history = manager.getBlockHistory();
        assertEquals(1, history.size());
        assertEquals("5550177", history.get(0).phoneNumber);
    }

    @Test
    public void contactDialogCallsAndTexts() {
        CallAssistantMainActivity main = Robolectric.buildActivity(CallAssistantMainActivity.class).setup().get();
        ContactInfo contact = new ContactInfo("Ann", "555-0101", null);
        // Two rounds share one loop. Round 0 shows a dialog tagged contact0 and clicks R.id.kh;
        // round 1 shows contact1 and clicks R.id.kz. Each round captures the activity it starts.
        Intent[] sent = new Intent[2];
        int[] ids = {R.id.kh, R.id.kz};
        for (int i = 0; i < 2; i++) {
            CallAssistantMainActivity.ContactActionDialogFragment.newInstance(contact).showSafely(main, "contact" + i);
            shadowOf(Looper.getMainLooper()).idle();
            dialogView(main, "contact" + i).findViewById(ids[i]).performClick();
            // Idles again after the click so that work the dialog posts runs before the started
            // intent is read.
            shadowOf(Looper.getMainLooper()).idle();
            sent[i] = shadowOf(main).getNextStartedActivity();
        }
        Intent call = sent[0];
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:555-0101", call.getDataString());
        Intent sms = sent[1];
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:555-0101", sms.getDataString());
    }

    /**
     * Returns the decor view of the dialog in the fragment with this tag. A missing tag or a
     * dialog not yet created ends in a NullPointerException.
     */
    private static View dialogView(CallAssistantMainActivity activity, String tag) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return dialog.getDialog().getWindow().getDecorView();
    }

    /**
     * Exact specs of 1000 by 2000 pixels give the list room for every row these tests create.
     * Because nothing scrolls, getChildAt indexes match adapter positions.
     */
    private static RecyclerView layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    /**
     * Keeps the order getContacts returns, so an equality check on the result also checks the
     * order.
     */
    private static List<String> names(List<ContactInfo> contacts) {
        List<String> names = new ArrayList<>();
        for (ContactInfo contact : contacts) {
            names.add(contact.name);
        }
        return names;
    }
}
