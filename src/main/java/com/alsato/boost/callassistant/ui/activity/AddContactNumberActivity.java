/*
 * Shows candidate contacts from the presenter and lets the user tick any number of them. The add
 * button hands the ticked set and the list type from the intent to the presenter, and the screen
 * closes when the presenter reports the save complete. Rows are ticked by phone number, since
 * ContactInfo equality compares numbers.
 */
package com.alsato.boost.callassistant.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.R;
import com.alsato.boost.callassistant.model.ContactInfo;
import com.alsato.boost.callassistant.ui.adapter.ContactListAdapter;
import com.alsato.boost.callassistant.ui.contract.AddContactNumberContract;
import com.alsato.boost.callassistant.ui.presenter.AddContactNumberPresenter;
import com.welvelix.common.ui.mvp.annotation.PresenterBinding;
import com.welvelix.common.ui.view.TitleBar;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lists the contacts on neither list; the chosen ones go to the list the screen was opened for.
 */
@PresenterBinding(value = AddContactNumberPresenter.class)
public class AddContactNumberActivity extends CallAssistantBaseActivity<AddContactNumberContract.Presenter>
        implements AddContactNumberContract.View2 {
    private static final String EXTRA_LIST_TYPE = "list_type";

    /**
     * The selection is keyed by phone number, so two loaded rows with one number show as ticked
     * together.
     */
    final Set<ContactInfo> selected = new HashSet<>();
    private final ContactListAdapter<ContactInfo> adapter = new ContactListAdapter<ContactInfo>() {
        @Override
        protected void bind(RowHolder holder, ContactInfo item) {
            holder.title.setText(TextUtils.isEmpty(item.name) ? item.phoneNumber : item.name);
            holder.subtitle.setText(item.phoneNumber);
            // The icon shows dk for a ticked row and ej otherwise.
            holder.icon.setImageResource(selected.contains(item) ? R.drawable.dk : R.drawable.ej);
        }

        @Override
        protected void onRowClick(ContactInfo item) {
            // remove returns false when the item was not ticked, so one tap toggles: an unticked
            // row is added and a ticked row is removed.
            if (!selected.remove(item)) {
                selected.add(item);
            }
            // Redraws the whole list, because only the item, not its position, is known here.
            notifyDataSetChanged();
        }

        @Override
        protected void onIconClick(ContactInfo item) {
            // Tapping the icon acts like tapping the row.
            onRowClick(item);
        }
    };

    public enum ListType {
        /**
         * 1 and 2 are the values BlackWhiteListManager stores as LIST_BLACK and LIST_WHITE.
         */
        BLACKLIST(1), WHITELIST(2);

        public final int value;

        ListType(int value) {
            this.value = value;
        }
    }

    public static void start(Context context, ListType listType) {
        context.startActivity(new Intent(context, AddContactNumberActivity.class).putExtra(EXTRA_LIST_TYPE, listType.value));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.callassistant_list);
        // A missing extra falls back to the block list.
        final int listType = getIntent().getIntExtra(EXTRA_LIST_TYPE, ListType.BLACKLIST.value);
        ((TitleBar) findViewById(R.id.sa)).getConfigure().setTitle(TitleBar.TitleMode.View,
                listType == ListType.BLACKLIST.value ? R.string.callassistant_block_list : R.string.callassistant_allow_list)
                .setBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).apply();
        RecyclerView listView = findViewById(R.id.ol);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(adapter);
        View addButton = findViewById(R.id.ar);
        ((android.widget.Button) addButton).setText(R.string.callassistant_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the live set; with nothing ticked, the presenter gets an empty set.
                getPresenter().saveContacts(selected, listType);
            }
        });
        // Loading starts once per creation, and the list stays empty until showContacts is called.
        getPresenter().loadContacts();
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
    public void onSaveCompleted() {
        // Returns to the screen that opened this one; the main screen reloads both lists in
        // onStart.
        finish();
    }
}
