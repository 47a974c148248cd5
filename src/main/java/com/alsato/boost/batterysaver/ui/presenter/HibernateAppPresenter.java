/*
 * Each forceStop answer comes back through hibernateListener, which counts stopped apps, shows
 * progress and calls hibernateNext, so apps are handled one at a time in a chain. nextIndex is
 * advanced before each request, so the app in flight sits at nextIndex - 1. When the list is used
 * up, the view gets the count and the overlay is closed.
 */
package com.alsato.boost.batterysaver.ui.presenter;

import com.alsato.boost.batterysaver.core.FloatWindowHelper;
import com.alsato.boost.batterysaver.core.HibernateManager;
import com.alsato.boost.batterysaver.ui.activity.HibernateAppsHolder;
import com.alsato.boost.batterysaver.ui.contract.HibernateAppContract;
import com.alsato.boost.common.glide.AppItem;
import com.welvelix.common.Logger2;
import com.welvelix.common.ui.mvp.presenter.BasePresenter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Hibernates the apps left in HibernateAppsHolder one by one through HibernateManager. It starts
 * in onStart, since the activity fills the holder after its presenter is attached.
 */
public class HibernateAppPresenter extends BasePresenter<HibernateAppContract.View> implements HibernateAppContract.Presenter {
    private static final Logger2 logger = Logger2.createLogger(HibernateAppPresenter.class);

    private HibernateManager hibernateManager;
    private List<AppItem> apps;
    private int nextIndex;
    /**
     * Counts only the apps reported as stopped. Example: of 3 apps with one timing out, the finish
     * shows 2.
     */
    private int hibernatedCount;

    private final HibernateManager.HibernateListener hibernateListener = new HibernateManager.HibernateListener() {
        @Override
        public void onAppHibernated(String packageName, boolean stopped) {
            HibernateAppContract.View view = attachedView;
            if (view == null) {
                // With no view the chain stops here, and no further app is requested.
                return;
            }
            if (stopped) {
                hibernatedCount++;
                view.showHibernatingProgress(apps.get(nextIndex - 1));
            }
            hibernateNext(view);
        }
    };

    @Override
    public void onStart() {
        HibernateAppContract.View view = attachedView;
        if (view == null) {
            return;
        }
        HashSet<AppItem> selectedApps = HibernateAppsHolder.getInstance().takeApps();
        // takeApps empties the holder, so a second onStart finds null and does not rerun.
        if (selectedApps == null || selectedApps.isEmpty()) {
            return;
        }
        hibernateManager = HibernateManager.getInstance(view.getContext());
        // HashSet order is unspecified, so the order of hibernation is unspecified too.
        apps = new ArrayList<>(selectedApps);
        nextIndex = 0;
        hibernatedCount = 0;
        view.showHibernatingStart(apps.size());
        hibernateNext(view);
    }

    private void hibernateNext(HibernateAppContract.View view) {
        if (nextIndex < apps.size()) {
            AppItem app = apps.get(nextIndex++);
            hibernateManager.forceStop(app.getPackageName(), hibernateListener);
            return;
        }
        logger.debug("Hibernated " + hibernatedCount + " of " + apps.size());
        view.showHibernateFinished(hibernatedCount);
        // closeWindow does nothing when the overlay is not shown.
        FloatWindowHelper.getInstance(view.getContext()).closeWindow();
    }

    @Override
    public void onDestroy() {
        // The view is already dropped here, so the manager kept from the start is used.
        if (hibernateManager != null) {
            // Removes the timeout and drops the listener, so no callback follows.
            hibernateManager.cancel();
        }
    }
}
