/*
 * Lists the blocked calls and lets the user pick rows to delete. Rows are toggled in and out of a
 * set of selected records, and the adapter redraws each row's icon from that set. The delete
 * button passes a copy of the selection to the presenter. When the presenter sends a fresh list
 * through showHistory, selections that are no longer in it are dropped and the list is shown
 * again.
 */
package com.alsato.boost.callassistant.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.R;
import com.alsato.boost.callassistant.model.BlockedCallRecord;
import com.alsato.boost.callassistant.ui.adapter.ContactListAdapter;
import com.alsato.boost.callassistant.ui.contract.CallBlockHistoryContract;
import com.alsato.boost.callassistant.ui.presenter.CallBlockHistoryPresenter;
import com.welvelix.common.ui.mvp.annotation.PresenterBinding;
import com.welvelix.common.ui.view.TitleBar;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The blocked calls, newest first; the button deletes the selected records.
 */
@PresenterBinding(value = CallBlockHistoryPresenter.class)
public class CallBlockHistoryActivity extends CallAssistantBaseActivity<CallBlockHistoryContract.Presenter>
        implements CallBlockHistoryContract.View2 {

    /**
     * The records the user has picked. HashSet lookups depend on BlockedCallRecord's equals and
     * hashCode, so a record from a reloaded list matches an old one only if those say so.
     */
    final Set<BlockedCallRecord> selected = new HashSet<>();
    private final ContactListAdapter<BlockedCallRecord> adapter = new ContactListAdapter<BlockedCallRecord>() {
        @Override
        protected void bind(RowHolder holder, BlockedCallRecord item) {
            // TextUtils.isEmpty is true for both null and "", so a record without a name shows its
            // phone number instead.
            holder.title.setText(TextUtils.isEmpty(item.name) ? item.phoneNumber : item.name);
            holder.subtitle.setText(DateFormat.format("yyyy-MM-dd HH:mm", item.blockTime));
            // The icon is the only sign on screen that a row is selected, which is why each toggle
            // redraws the list.
            holder.icon.setImageResource(selected.contains(item) ? R.drawable.dk : R.drawable.ej);
        }

        @Override
        protected void onRowClick(BlockedCallRecord item) {
            // The set works as a toggle: remove returns false when the item was not selected, and
            // only then is it added.
            if (!selected.remove(item)) {
                selected.add(item);
            }
            // All rows are rebound, not just this one, so every icon is recomputed from the set.
            notifyDataSetChanged();
        }

        @Override
        protected void onIconClick(BlockedCallRecord item) {
            // A tap on the icon does the same as a tap on the row, so both toggle the selection.
            onRowClick(item);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.callassistant_list);
        ((TitleBar) findViewById(R.id.sa)).getConfigure().setTitle(TitleBar.TitleMode.View, R.string.callassistant_history)
                .setBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).apply();
        RecyclerView listView = findViewById(R.id.ol);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(adapter);
        Button deleteButton = findViewById(R.id.ar);
        deleteButton.setText(R.string.callassistant_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A copy is passed so that later taps, and the retainAll in showHistory, cannot
                // change the set the presenter is working on.
                getPresenter().blockHistory(new HashSet<>(selected));
            }
        });
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void showHistory(List<BlockedCallRecord> historyList) {
        // Keeps only records that are still listed, for example ones just deleted are dropped, so
        // the next delete does not send them again.
        selected.retainAll(historyList);
        // The adapter keeps the given list itself rather than a copy.
        adapter.items = historyList;
        adapter.notifyDataSetChanged();
    }
}
