/*
 * Defines the contract between the upgrade screen's view and presenter. The presenter loads
 * options, starts purchases and restores, and drives View2. View2 shows the options and their
 * prices and has a show and hide pair for each progress indicator: price loading, purchase,
 * restore and subscription query. Its other methods report outcomes as dialogs, messages or
 * toasts.
 */
package com.welvelix.license.ui.contract;

import com.welvelix.common.ui.mvp.presenter.MvpPresenter;
import com.welvelix.common.ui.mvp.view.MvpView;
import com.welvelix.license.core.model.UpgradeOption;

import java.util.List;

public interface LicenseUpgradeContract {

    interface View2 extends MvpView {
        void showAlreadyProStatus();

        void showLicenseUpgraded();

        void showUpgradeOptions(List<UpgradeOption> options, int discountPercent);

        void showLoadingPrice();

        void hideLoadingPrice();

        void showNetworkError();

        void showPriceLoadFailedDialog();

        void showGpUnavailableDialog();

        void showBillingUnavailableDialog();

        void showToast(String message);

        void showAlreadyPurchasedDialog();

        void showLoadingForPurchase(String message);

        void hideLoadingForPurchase();

        void showLoadingForRestore(String message);

        void hideLoadingForRestore();

        void showHandlingSubPurchaseQuery(String message);

        void hideHandlingSubPurchaseQuery();

        void showNoProPurchasedMessage();
    }

    interface Presenter extends MvpPresenter {
        void loadUpgradeOptions(int mode);

        void purchase(UpgradeOption option);

        void restorePurchase(boolean showProgress);
    }
}
