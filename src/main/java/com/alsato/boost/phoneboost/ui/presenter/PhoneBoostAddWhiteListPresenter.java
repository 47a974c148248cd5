package com.alsato.boost.phoneboost.ui.presenter;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.alsato.boost.phoneboost.PhoneBoostController;
import com.alsato.boost.phoneboost.model.RunningApp;
import com.alsato.boost.phoneboost.ui.contract.PhoneBoostWhiteListContract;
import com.welvelix.common.ui.mvp.presenter.BasePresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Lists the installed user apps that are not whitelisted yet; a click adds the app.
 */
public class PhoneBoostAddWhiteListPresenter extends BasePresenter<PhoneBoostWhiteListContract.View> implements PhoneBoostWhiteListContract.Presenter {

    @Override
    public final void loadApps() {
        PhoneBoostWhiteListContract.View view = attachedView;
        if (view == null) {
            return;
        }
        PackageManager packageManager = view.getContext().getPackageManager();
        Set<String> whiteList = PhoneBoostController.getInstance(view.getContext()).getWhiteList();
        List<RunningApp> apps = new ArrayList<>();
        for (ApplicationInfo applicationInfo : packageManager.getInstalledApplications(0)) {
            if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                    || applicationInfo.packageName.equals(view.getContext().getPackageName())
                    || whiteList.contains(applicationInfo.packageName)) {
                continue;
            }
            apps.add(new RunningApp(applicationInfo.packageName, packageManager.getApplicationLabel(applicationInfo).toString()));
        }
        view.showApps(apps);
    }

    @Override
    public final void onAppClicked(RunningApp app) {
        PhoneBoostWhiteListContract.View view = attachedView;
        if (view == null) {
            return;
        }
        PhoneBoostController.getInstance(view.getContext()).addToWhiteList(app.packageName);
        loadApps();
    }
}
