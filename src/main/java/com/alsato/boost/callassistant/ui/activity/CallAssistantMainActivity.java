/*
 * Builds two list pages, the block list at index 0 and the allow list at index 1, each a Page that
 * serves as the view of its own presenter. currentPage records which page is visible and decides
 * which list the add and number dialogs target. Both presenters reload in onStart so changes made
 * on other screens appear on return, and both are detached and destroyed in onDestroy. An intent
 * carrying the block history action also opens the history screen on first creation.
 */
package com.alsato.boost.callassistant.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.R;
import com.alsato.boost.callassistant.core.CallAssistantConfig;
import com.alsato.boost.callassistant.model.ContactInfo;
import com.alsato.boost.callassistant.ui.adapter.ContactListAdapter;
import com.alsato.boost.callassistant.ui.contract.CallAssistantBlackOrWhiteContract;
import com.alsato.boost.callassistant.ui.dialog.ContactActionDialog;
import com.alsato.boost.callassistant.ui.dialog.ContactNumberInputDialog;
import com.alsato.boost.callassistant.ui.dialog.SelectListTypeDialog;
import com.alsato.boost.callassistant.ui.presenter.BlacklistPresenter;
import com.alsato.boost.callassistant.ui.presenter.CallAssistantBlackOrWhitePresenter;
import com.alsato.boost.callassistant.ui.presenter.WhitelistPresenter;
import com.welvelix.common.ui.mvp.presenter.Presenter;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Call assistant's main screen: the block list and the allow list pages, each with its own
 * presenter. The title bar opens the block history and adds contacts to a list; the button below
 * adds a typed number to the page shown.
 */
public class CallAssistantMainActivity extends CallAssistantBaseActivity<Presenter> {
    /**
     * Filled in onCreate; index 0 is the block list and index 1 the allow list throughout.
     */
    final Page[] pages = new Page[2];
    /**
     * Starts at 0, so a dialog opened before any tab is tapped targets the block list.
     */
    int currentPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.callassistant_main);
        // Written on every creation, but only the first write changes the stored flag.
        CallAssistantConfig.setFeatureOpened(this);

        List<TitleBar.TitleButtonItem> buttonItems = new ArrayList<>();
        buttonItems.add(new TitleBar.TitleButtonItem(new TitleBar.IconSource(R.drawable.callassistant_ic_history), new TitleBar.TitleSource(R.string.callassistant_history), new TitleBar.OnActionListener() {
            @Override
            public void perform() {
                startActivity(new Intent(CallAssistantMainActivity.this, CallBlockHistoryActivity.class));
            }
        }));
        buttonItems.add(new TitleBar.TitleButtonItem(new TitleBar.IconSource(R.drawable.callassistant_ic_add), new TitleBar.TitleSource(R.string.callassistant_add), new TitleBar.OnActionListener() {
            @Override
            public void perform() {
                // currentPage == 0 tells the dialog that the block list page is shown.
                SelectListDialogFragment.newInstance(currentPage == 0).showSafely(CallAssistantMainActivity.this, "SelectListTypeDialog");
            }
        }));
        ((TitleBar) findViewById(R.id.sa)).getConfigure().setTitle(TitleBar.TitleMode.View, R.string.callassistant_title)
                .setButtonItems(buttonItems).setBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).apply();

        pages[0] = new Page(new BlacklistPresenter(), findViewById(R.id.ol));
        pages[1] = new Page(new WhitelistPresenter(), findViewById(R.id.os));
        // Tab kx shows page 0 and tab kv shows page 1.
        for (int i = 0; i < 2; i++) {
            final int index = i;
            findViewById(i == 0 ? R.id.kx : R.id.kv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPage(index);
                }
            });
        }
        findViewById(R.id.ar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode is captured now in the fragment's arguments, so switching pages later
                // does not change the target list.
                NumberInputDialogFragment.newInstance(currentPage == 0).showSafely(CallAssistantMainActivity.this, "ContactNumberInputDialog");
            }
        });

        // Checking savedInstanceState == null keeps a recreated screen, for example after
        // rotation, from opening the history again.
        if (savedInstanceState == null && "action_jump_feature_page_block_history".equals(getIntent().getAction())) {
            startActivity(new Intent(this, CallBlockHistoryActivity.class));
        }
    }

    void showPage(int index) {
        currentPage = index;
        // Index 0 shows the block list and hides the allow list, index 1 does the reverse, and any
        // other index hides both.
        pages[0].listView.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
        pages[1].listView.setVisibility(index == 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Contacts added on the add screen appear on return.
        for (Page page : pages) {
            // This also runs on the first start, so onCreate needs no separate load.
            page.presenter.loadContacts();
        }
    }

    @Override
    protected void onDestroy() {
        for (Page page : pages) {
            // Each view is dropped before its presenter is destroyed.
            page.presenter.dropView();
            page.presenter.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * One list page: the view of its presenter.
     */
    final class Page implements CallAssistantBlackOrWhiteContract.View2 {
        /**
         * The presenter takes this page as its view in the constructor, so it is bound as soon as
         * the page exists.
         */
        final CallAssistantBlackOrWhitePresenter presenter;
        final RecyclerView listView;
        final ContactListAdapter<ContactInfo> adapter = new ContactListAdapter<ContactInfo>() {
            @Override
            protected void bind(RowHolder holder, ContactInfo item) {
                holder.title.setText(TextUtils.isEmpty(item.name) ? item.phoneNumber : item.name);
                holder.subtitle.setText(item.phoneNumber);
                // Every listed row shows the same ej icon, and tapping it removes the contact.
                holder.icon.setImageResource(R.drawable.ej);
            }

            @Override
            protected void onRowClick(ContactInfo item) {
                ContactActionDialogFragment.newInstance(item).showSafely(CallAssistantMainActivity.this, "ContactActionDialog");
            }

            @Override
            protected void onIconClick(ContactInfo item) {
                // No confirmation is asked; the tap goes straight to the presenter.
                presenter.removeContact(item);
            }
        };

        Page(CallAssistantBlackOrWhitePresenter presenter, RecyclerView listView) {
            this.presenter = presenter;
            this.listView = listView;
            listView.setLayoutManager(new LinearLayoutManager(CallAssistantMainActivity.this));
            listView.setAdapter(adapter);
            presenter.takeView(this);
        }

        @Override
        public Context getContext() {
            // The activity serves as the context for both presenters.
            return CallAssistantMainActivity.this;
        }

        @Override
        public void showLoading() {
        }

        @Override
        public void showContacts(List<ContactInfo> contactInfos) {
            adapter.items = contactInfos;
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onContactRemoved(ContactInfo contactInfo) {
            // remove finds the row by phone number through ContactInfo equality; a number not
            // shown removes nothing.
            adapter.items.remove(contactInfo);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Picks the list that the add screen fills.
     */
    public static final class SelectListDialogFragment extends SelectListTypeDialog {

        public static SelectListDialogFragment newInstance(boolean blacklistMode) {
            SelectListDialogFragment fragment = new SelectListDialogFragment();
            Bundle args = new Bundle();
            args.putBoolean("blacklist_mode", blacklistMode);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        protected boolean isBlacklistMode() {
            // true when the main screen was on the block list page as the dialog opened.
            return getArguments().getBoolean("blacklist_mode");
        }

        @Override
        protected void onBlacklistSelected() {
            // Both choices open the add screen, and the choice sets which list its contacts go to.
            AddContactNumberActivity.start(getActivity(), AddContactNumberActivity.ListType.BLACKLIST);
        }

        @Override
        protected void onWhitelistSelected() {
            AddContactNumberActivity.start(getActivity(), AddContactNumberActivity.ListType.WHITELIST);
        }
    }

    /**
     * Adds a typed number to the page shown when the dialog opened.
     */
    public static final class NumberInputDialogFragment extends ContactNumberInputDialog {

        public static NumberInputDialogFragment newInstance(boolean blacklistMode) {
            NumberInputDialogFragment fragment = new NumberInputDialogFragment();
            Bundle args = new Bundle();
            args.putBoolean("blacklist_mode", blacklistMode);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        protected void onClearClicked() {
            // Nothing typed is kept, so closing the dialog clears it.
        }

        @Override
        protected void onNumberConfirmed(String num) {
            CallAssistantMainActivity activity = (CallAssistantMainActivity) getActivity();
            // Ignores an empty entry and a dialog that is no longer attached to the activity.
            if (activity != null && !TextUtils.isEmpty(num)) {
                // blacklist_mode true picks page 0, the block list, and false picks page 1; the
                // number is saved as typed, with no name or avatar.
                activity.pages[getArguments().getBoolean("blacklist_mode") ? 0 : 1].presenter
                        .saveContacts(Collections.singleton(new ContactInfo(null, num, null)));
            }
        }
    }

    /**
     * Calls, texts or shows a listed contact.
     */
    public static final class ContactActionDialogFragment extends ContactActionDialog {

        public static ContactActionDialogFragment newInstance(ContactInfo contactInfo) {
            ContactActionDialogFragment fragment = new ContactActionDialogFragment();
            Bundle args = new Bundle();
            // Passed as a Parcelable so the contact survives recreation of the fragment.
            args.putParcelable("args_contact_info", contactInfo);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        protected void onDetailsClicked() {
            // The tel: URI of the listed number lets the contacts app show a matching contact or
            // offer to create one.
            startActivity(new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, Uri.parse("tel:" + contactInfo.phoneNumber)));
            // Closes the action dialog after handing off to the contacts app.
            dismissSafely(getActivity());
        }
    }
}
