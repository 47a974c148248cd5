/*
 * Lists ringtones for the user to preview and pick, and hands the choice back to the activity that
 * started it. onCreate wires a RecyclerView adapter and asks the presenter to load ringtones;
 * onRingtonesLoaded fills the adapter and marks the row matching the URI passed in
 * "current_ringtone_uri". Taps play or stop the tapped sound, stop the previously selected one and
 * record its URI. finish returns that URI as result data with RESULT_OK, or RESULT_CANCELED if
 * nothing was tapped.
 */
package com.alsato.boost.chargemonitor.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alsato.boost.R;
import com.alsato.boost.chargemonitor.model.RingtoneItem;
import com.alsato.boost.chargemonitor.ui.adapter.ChargeAppAdapter;
import com.alsato.boost.chargemonitor.ui.contract.ChooseRingtoneContract.ChooseRingtonePresenterContract;
import com.alsato.boost.chargemonitor.ui.contract.ChooseRingtoneContract.ChooseRingtoneView;
import com.alsato.boost.chargemonitor.ui.presenter.ChooseRingtonePresenter;
import com.alsato.boost.common.ui.activity.FinishOnStopActivity;
import com.welvelix.common.util.NetworkUtils;
import com.welvelix.common.ui.mvp.annotation.PresenterBinding;
import com.welvelix.common.ui.view.ThinkRecyclerView;
import com.welvelix.common.ui.view.TitleBar;

import java.util.List;

@PresenterBinding(value = ChooseRingtonePresenter.class)
public class ChooseRingtoneActivity extends FinishOnStopActivity<ChooseRingtonePresenterContract> implements ChooseRingtoneView {
    private View loadingView;
    private ChargeAppAdapter adapter;
    /**
     * Becomes true on the first tap of any row, even the row that was already marked, and decides
     * the result code in finish.
     */
    private boolean ringtoneChanged = false;
    /**
     * Starts as the caller's current ringtone URI and is replaced by the URI of each tapped row.
     */
    private Uri selectedUri;
    private RingtoneItem selectedItem = null;
    private ChargeAppAdapter.OnItemSelectedListener ringtoneSelectListener = new ChargeAppAdapter.OnItemSelectedListener() {


        @Override
        public final void onItemSelected(int position, RingtoneItem ringtoneItem) {
            // A different previously tapped item has its sound stopped first, so this listener
            // keeps at most one preview playing.
            if (selectedItem != null) {
                if (selectedItem != ringtoneItem) {
                    if (selectedItem.ringtone != null) {
                        selectedItem.ringtone.stop();
                    }
                }
            }
            Ringtone ringtone = ringtoneItem.ringtone;
            if (ringtone != null) {
                // A second tap on the same row stops its sound instead of restarting it. Starting
                // playback also checks the ringtone volume and shows a long toast when it is 0 or
                // lower.
                if (ringtone.isPlaying()) {
                    ringtone.stop();
                } else {
                    ringtone.play();

                    if (NetworkUtils.getRingtoneVolume(ChooseRingtoneActivity.this) <= 0.0F) {
                        Toast.makeText(ChooseRingtoneActivity.this, ChooseRingtoneActivity.this.getString(R.string.no), Toast.LENGTH_LONG).show();
                    }
                }
            }

            selectedItem = ringtoneItem;
            adapter.selectedPosition = position;
            adapter.notifyDataSetChanged();

            ringtoneChanged = true;
            selectedUri = ringtoneItem.uri;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b1);
        ((TitleBar) findViewById(R.id.sa)).getConfigure().setTitle(TitleBar.TitleMode.View, R.string.d8).setBackButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseRingtoneActivity.this.onBackPressed();
            }
        }).apply();

        loadingView = findViewById(R.id.n2);
        ThinkRecyclerView ringtoneRecyclerView = findViewById(R.id.p2);
        ringtoneRecyclerView.setHasFixedSize(true);
        ringtoneRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        ringtoneRecyclerView.setEmptyView(findViewById(R.id.v2));
        adapter = new ChargeAppAdapter(this);
        adapter.listener = ringtoneSelectListener;
        ringtoneRecyclerView.setAdapter(adapter);
        selectedUri = (Uri) getIntent().getParcelableExtra("current_ringtone_uri");
        presenterDelegate.getPresenter().loadRingtones();
    }

    @Override
    public void onDestroy() {
        if (adapter != null) {
            adapter.items = null;
        }
        if (selectedItem != null) {
            Ringtone ringtone = selectedItem.ringtone;
            if (ringtone != null) {
                if (ringtone.isPlaying()) {
                    ringtone.stop();
                }
            }
            selectedItem = null;
        }
        super.onDestroy();
    }

    @Override
    public final void onRingtonesLoaded(List<RingtoneItem> ringtoneItems) {
        if (adapter == null) {
            return;
        }
        adapter.items = ringtoneItems;
        Uri currentUri = selectedUri;
        int index = 0;
        // Stays -1 when no item's URI equals the passed URI. A match at list index i gives i + 1,
        // so a match on the first item marks position 1.
        int selectedPosition = -1;
        for (RingtoneItem ringtoneItem : adapter.items) {
            if (ringtoneItem.uri.equals(currentUri)) {
                selectedPosition = index + 1;
                break;
            }
            index++;
        }
        adapter.selectedPosition = selectedPosition;
        adapter.notifyDataSetChanged();
        // The loading view is hidden once items arrive and shown again by showLoading.
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void finish() {
        if (ringtoneChanged) {
            Intent intent = new Intent();
            // The data URI is whatever row was last tapped, which the settings screen's
            // onActivityResult passes to its presenter.
            intent.setData(selectedUri);
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED, null);
        }
        super.finish();
    }

    @Override
    public final void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final Context getContext() {
        return this;
    }
}
