/*
 * Loads today's app usage off the main thread and hands it to the attached view. onTakeView loads
 * at once if usage access is granted. Otherwise it sets pendingLoad, so onStart can load once
 * access has been given. loadUsageData reads from AppDiaryFeature on an io thread, delivers the
 * result on the main thread only if a view is still attached, and keeps the subscription so
 * onDropView can cancel it.
 */
package com.alsato.boost.appdiary.ui.presenter;

import com.alsato.boost.appdiary.business.AppDiaryFeature;
import com.alsato.boost.appdiary.model.AppUsageData;
import com.alsato.boost.appdiary.ui.contract.AppDiaryContract;
import com.alsato.boost.common.PermissionGuideHelper;
import com.welvelix.common.ui.mvp.presenter.BasePresenter;
import com.welvelix.common.ui.mvp.view.MvpView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class TodayAppUsagePresenter extends BasePresenter implements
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
        // onStart can run with no view attached; then nothing happens and pendingLoad stays set
        // for a later start.
        final AppDiaryContract.AppDiaryView view = (AppDiaryContract.AppDiaryView) this.attachedView;
        if (view == null) {
            return;
        }

        // pendingLoad is cleared before loading, so one deferred load runs once and later onStarts
        // do nothing.
        if (pendingLoad && PermissionGuideHelper.isUsagePermissionGranted(view.getContext())) {
            pendingLoad = false;
            loadUsageData();
        }
    }

    @Override
    public final void onDropView() {
        // Cancels a load still in flight when the view goes away; a finished one needs nothing.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
    }

    private void loadUsageData() {
        final AppDiaryContract.AppDiaryView view = (AppDiaryContract.AppDiaryView) this.attachedView;
        if (view == null) {
            return;
        }

        // The subscription is stored so onDropView can dispose it.
        disposable = Observable.create(new ObservableOnSubscribe<AppUsageData>() {
            @Override
            public void subscribe(ObservableEmitter<AppUsageData> emitter) {
                // Runs on an io thread and uses the view captured when loading began.
                AppDiaryFeature appDiaryFeature = AppDiaryFeature.getInstance(view.getContext());
                AppUsageData usageData = appDiaryFeature.getTodayUsageData();
                emitter.onNext(usageData);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<AppUsageData>() {
            @Override
            public void accept(AppUsageData usageData) throws Exception {
                // Reads attachedView again because the view may have been dropped while loading;
                // then the result is thrown away.
                AppDiaryContract.AppDiaryView view = (AppDiaryContract.AppDiaryView) TodayAppUsagePresenter.this.attachedView;
                if (view != null) {
                    view.showUsageData(usageData);
                }
            }
        });
    }
}
