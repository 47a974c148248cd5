/*
 * Declares the two sides of the antivirus scan screen. The presenter calls the view in scan order:
 * startScanning and startScanProgress once, then per-item updates for the first, second and third
 * stage, each closed by its finish or refresh call, then showScanResult. The presenter methods
 * resolve threats by type, and the uninstall methods form a loop with the view.
 */
package com.alsato.boost.antivirus.ui.contract;

import com.alsato.boost.antivirus.model.ScanResult;
import com.alsato.boost.antivirus.model.ThreatItem;
import com.alsato.boost.antivirus.ui.adapter.ThreatCategory;
import com.welvelix.common.ui.mvp.presenter.MvpPresenter;
import com.welvelix.common.ui.mvp.view.MvpView;

import java.util.List;

public interface AntivirusMainContract {
    interface View extends MvpView {
        void startScanning();

        void startScanProgress();

        /**
         * Called only after an item added a threat, with the result's two counts at that point.
         */
        void applyCardColor(int firstCount, int secondCount);

        void updateFirstCategory(int progress);

        void finishFirstCategory(int num);

        void startSecondCategory();

        void updateSecondCategory(int progress);

        void finishSecondCategory(int num);

        void startThirdCategory();

        void updateThirdCategory(int progress);

        void refreshThirdCategory(int num);

        /**
         * 0 to 100.
         */
        void updateScanProgress(int progress);

        void setCurrentScanPath(String path);

        void showScanResult(ScanResult result);

        void onResultReady(boolean isRecall);

        void uninstallBatchItem(ThreatItem item);

        void uninstallSingleItem(ThreatItem item);

        void removeResultItem(ThreatItem item);
    }

    interface Presenter extends MvpPresenter {
        void startScan();

        /**
         * An app: uninstall it.
         */
        void handleTypeZeroThreat(ThreatItem item);

        /**
         * A file: delete it.
         */
        void handleTypeOneThreat(ThreatItem item);

        /**
         * A process: stop it.
         */
        void handleTypeTwoThreat(ThreatItem item);

        /**
         * A system setting: open its settings page.
         */
        void handleTypeThreeThreat(ThreatItem item);

        void ignoreThreat(ThreatItem item);

        void addToWhitelist(ThreatItem item);

        void resolveAllThreats(List<ThreatCategory> categories);

        /**
         * Tests whether the app last handed to the view for uninstall is gone.
         */
        void checkUninstallResult();

        void continueBatchUninstall();
    }
}
