/*
 * MVP view whose presenter, AntivirusIgnoreListMainPresenter, is attached by @PresenterBinding.
 * onCreate wires the list and its adapter, sends remove clicks to the presenter's
 * removeIgnoredItem, and then asks the presenter to loadIgnoredItems. The presenter answers
 * through showIgnoredItems, which swaps the adapter's list and redraws it.
 */
package com.alsato.boost.antivirus.ui.activity;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alsato.boost.R;
import com.alsato.boost.antivirus.model.ThreatItem;
import com.alsato.boost.antivirus.ui.adapter.AntivirusResultAdapter;
import com.alsato.boost.antivirus.ui.contract.AntivirusIgnoreListContract;
import com.alsato.boost.antivirus.ui.presenter.AntivirusIgnoreListMainPresenter;
import com.welvelix.common.ui.activity.MvpActivity;
import com.welvelix.common.ui.mvp.annotation.PresenterBinding;
import com.welvelix.common.ui.view.ThinkRecyclerView;
import com.welvelix.common.ui.view.TitleBar;

import java.util.List;

/**
 * The ignore list: ignored and whitelisted threats, each with a button that puts it back.
 */
@PresenterBinding(value = AntivirusIgnoreListMainPresenter.class)
public class AntivirusIgnoreListActivity extends MvpActivity<AntivirusIgnoreListContract.Presenter> implements AntivirusIgnoreListContract.View {
    /**
     * Set in onCreate before the first load, because showIgnoredItems writes straight into it.
     */
    private AntivirusResultAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.antivirus_ignore_list);
        ((TitleBar) findViewById(R.id.sa)).getConfigure().setTitle(TitleBar.TitleMode.View, R.string.antivirus_ignore_list)
                .setBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).apply();
        ThinkRecyclerView listView = findViewById(R.id.antivirus_ignore_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AntivirusResultAdapter();
        // The listener is set before any row is bound, so every remove button reaches the
        // presenter.
        adapter.listener = new AntivirusResultAdapter.Listener() {
            @Override
            public void onRemoveClicked(ThreatItem item) {
                presenterDelegate.getPresenter().removeIgnoredItem(item);
            }
        };
        listView.setAdapter(adapter);
        listView.setEmptyView(findViewById(R.id.antivirus_ignore_list_empty));
        // Loading comes last, once the adapter exists to receive the list.
        presenterDelegate.getPresenter().loadIgnoredItems();
    }

    @Override
    public void showIgnoredItems(List<ThreatItem> items) {
        // Replaces the whole list reference. notifyDataSetChanged then rebinds every row.
        adapter.items = items;
        adapter.notifyDataSetChanged();
    }
}
