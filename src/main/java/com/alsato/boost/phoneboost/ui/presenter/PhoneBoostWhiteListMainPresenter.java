package com.alsato.boost.phoneboost.ui.presenter;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.alsato.boost.phoneboost.PhoneBoostController;
import com.alsato.boost.phoneboost.model.RunningApp;
import com.alsato.boost.phoneboost.ui.contract.PhoneBoostWhiteListContract;
import com.welvelix.common.ui.mvp.presenter.BasePresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the whitelisted apps; a click takes the app off the whitelist.
 */
public class PhoneBoostWhiteListMainPresenter extends BasePresenter<PhoneBoostWhiteListContract.View> implements PhoneBoostWhiteListContract.Presenter {

    @Override
    public final void loadApps() {
        PhoneBoostWhiteListContract.View view = attachedView;
        if (view == null) {
            return;
        }
        PackageManager packageManager = view.getContext().getPackageManager();
        List<RunningApp> apps = new ArrayList<>();
        for (String packageName : PhoneBoostController.getInstance(view.getContext()).getWhiteList()) {
            try {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
                apps.add(new RunningApp(packageName, packageManager.getApplicationLabel(applicationInfo).toString()));
            } catch (PackageManager.NameNotFoundException e) {
                // Uninstalled since it was added.
            }
        }
        view.showApps(apps);
    }

    @Override
    public final void onAppClicked(RunningApp app) {
        PhoneBoostWhiteListContract.View view = attachedView;
        if (view == null) {
            return;
        }
        PhoneBoostController.getInstance(view.getContext()).removeFromWhiteList(app.packageName);
        loadApps();
    }
}
