/*
 * Loads the past year's app usage off the main thread and hands it to the attached view. It
 * follows the same flow as the today presenter: onTakeView loads at once or sets pendingLoad when
 * usage access is missing, onStart retries once access is granted, and onDropView disposes a
 * running load. The load asks UsageStatsManager for yearly-interval stats from one year ago up to
 * now, and AppDiaryFeature.collectUsageData fills a fresh AppUsageData from them. The result is
 * delivered on the main thread only if a view is still attached.
 */
package com.alsato.boost.appdiary.ui.presenter;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import com.alsato.boost.appdiary.business.AppDiaryFeature;
import com.alsato.boost.appdiary.model.AppUsageData;
import com.alsato.boost.appdiary.ui.contract.AppDiaryContract;
import com.alsato.boost.common.PermissionGuideHelper;
import com.welvelix.common.ui.mvp.presenter.BasePresenter;
import com.welvelix.common.ui.mvp.view.MvpView;

import java.util.Calendar;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class YearlyAppUsagePresenter extends BasePresenter implements
        AppDiaryContract.AppDiaryPresenter {

    private Disposable disposable;
    // Set when loading has to wait until usage access is granted
    private boolean pendingLoad = false;


    @Override
    public final void onTakeView(final MvpView view) {
        if (!PermissionGuideHelper.isUsagePermissionGranted(((AppDiaryContract.AppDiaryView) view).getContext())) {
            pendingLoad = true;
            return;
        }

        loadUsageData();
    }

    @Override
    public void onStart() {
        // With no attached view the method returns early and pendingLoad stays as it was.
        final AppDiaryContract.AppDiaryView view = (AppDiaryContract.AppDiaryView) this.attachedView;
        if (view == null) {
            return;
        }

        // A deferred load runs here once; clearing the flag first keeps later onStarts from
        // loading again.
        if (pendingLoad && PermissionGuideHelper.isUsagePermissionGranted(view.getContext())) {
            pendingLoad = false;
            loadUsageData();
        }
    }

    @Override
    public final void onDropView() {
        // Disposing stops delivery of a load that has not finished.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
    }

    private void loadUsageData() {
        // The load needs the view's Context, so with no view nothing starts and disposable keeps
        // its old value.
        final AppDiaryContract.AppDiaryView view = (AppDiaryContract.AppDiaryView) this.attachedView;
        if (view == null) {
            return;
        }

        // The subscription is stored so onDropView can dispose it.
        disposable = Observable.create(new ObservableOnSubscribe<AppUsageData>() {
            @Override
            public void subscribe(ObservableEmitter<AppUsageData> emitter) {
                AppDiaryFeature appDiaryFeature = AppDiaryFeature.getInstance(view.getContext());
                // Starts empty and is still emitted empty if the stats service cannot be reached,
                // so the view always receives a result.
                AppUsageData appUsageData = new AppUsageData();

                // The start time is the current moment moved back one year, so the query covers
                // the last twelve months up to now.
                Calendar beginCal = Calendar.getInstance();
                beginCal.add(Calendar.YEAR, -1);

                UsageStatsManager usageStatsManager = (UsageStatsManager) appDiaryFeature.context.getSystemService(Context.USAGE_STATS_SERVICE);
                // getSystemService can return null; that case is only logged and the empty data is
                // sent on.
                if (usageStatsManager == null) {
                    AppDiaryFeature.LOG.debug("Fail to get UsageStatsManager");
                } else {
                    // Asks for stats grouped in yearly intervals between the begin time and the
                    // current time.
                    List<UsageStats> usageStatsList = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_YEARLY, beginCal.getTimeInMillis(), System.currentTimeMillis());
                    // collectUsageData adds the stats from the list to appUsageData, the object
                    // emitted below.
                    appDiaryFeature.collectUsageData(appDiaryFeature.context, appUsageData, usageStatsList);
                }

                emitter.onNext(appUsageData);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<AppUsageData>() {
            @Override
            public void accept(AppUsageData usageData) throws Exception {
                // Reads attachedView again rather than the captured view, since it may have been
                // dropped during the query; then the data is discarded.
                AppDiaryContract.AppDiaryView view = (AppDiaryContract.AppDiaryView) YearlyAppUsagePresenter.this.attachedView;
                if (view != null) {
                    view.showUsageData(usageData);
                }
            }
        });
    }
}
