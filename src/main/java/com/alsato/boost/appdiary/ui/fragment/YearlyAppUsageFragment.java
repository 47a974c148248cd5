/*
 * Shows the past year's app usage in a list. onCreateView sets up a RecyclerView backed by an
 * AppDiaryHourAdapter, and YearlyAppUsagePresenter, bound through the annotation, hands loaded
 * data in through showUsageData.
 */
package com.alsato.boost.appdiary.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alsato.boost.R;
import com.alsato.boost.appdiary.model.AppUsageData;
import com.alsato.boost.appdiary.ui.adapter.AppDiaryHourAdapter;
import com.alsato.boost.appdiary.ui.contract.AppDiaryContract;
import com.alsato.boost.appdiary.ui.presenter.YearlyAppUsagePresenter;
import com.welvelix.common.ui.mvp.annotation.PresenterBinding;
import com.welvelix.common.ui.mvp.view.PresentableFragment;
import com.welvelix.common.ui.view.ThinkRecyclerView;

@PresenterBinding(value = YearlyAppUsagePresenter.class)
public final class YearlyAppUsageFragment extends PresentableFragment<AppDiaryContract.AppDiaryPresenter> implements AppDiaryContract.AppDiaryView {

    /**
     * Set in onCreateView and written by showUsageData, which therefore has to run after the view
     * is created.
     */
    private AppDiaryHourAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.e7, viewGroup, false);

        ThinkRecyclerView thinkRecyclerView = view.findViewById(R.id.ol);
        thinkRecyclerView.setHasFixedSize(true);
        thinkRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        FragmentActivity context = getActivity();
        adapter = new AppDiaryHourAdapter(context);
        thinkRecyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void showUsageData(AppUsageData todayAppUsageData) {
        // Swaps in the adapter's whole source of data, so every row is redrawn rather than only
        // changed ones.
        adapter.summary = todayAppUsageData;
        adapter.notifyDataSetChanged();
    }
}
