/*
 * Shows today's app usage in a list. onCreateView sets up a RecyclerView backed by an
 * AppDiaryMinuteAdapter, and TodayAppUsagePresenter, bound through the annotation, later hands
 * loaded data in through showUsageData.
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
import com.alsato.boost.appdiary.ui.adapter.AppDiaryMinuteAdapter;
import com.alsato.boost.appdiary.ui.contract.AppDiaryContract;
import com.alsato.boost.appdiary.ui.presenter.TodayAppUsagePresenter;
import com.welvelix.common.ui.mvp.annotation.PresenterBinding;
import com.welvelix.common.ui.mvp.view.PresentableFragment;
import com.welvelix.common.ui.view.ThinkRecyclerView;

@PresenterBinding(value = TodayAppUsagePresenter.class)
public final class TodayAppUsageFragment extends PresentableFragment<AppDiaryContract.AppDiaryPresenter> implements AppDiaryContract.AppDiaryView {

    /**
     * Created in onCreateView; showUsageData writes to it, so data can only be shown after the
     * view exists.
     */
    private AppDiaryMinuteAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.e7, viewGroup, false);

        ThinkRecyclerView thinkRecyclerView = view.findViewById(R.id.ol);
        // Marks the RecyclerView as having a fixed size, so adapter changes are not expected to
        // change the list's own dimensions.
        thinkRecyclerView.setHasFixedSize(true);
        thinkRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        FragmentActivity context = getActivity();
        adapter = new AppDiaryMinuteAdapter(context);
        thinkRecyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void showUsageData(AppUsageData todayAppUsageData) {
        // The adapter reads summary directly. The whole data set is replaced, so the full list
        // is refreshed.
        adapter.summary = todayAppUsageData;
        adapter.notifyDataSetChanged();
    }
}
