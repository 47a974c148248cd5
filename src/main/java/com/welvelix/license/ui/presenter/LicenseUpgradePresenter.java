/*
 * Runs the upgrade screen's flows: loadUpgradeOptions picks a product JSON from the config source,
 * parses it, asks a new BillingInventoryHelper for Play details and then shows the options;
 * purchase and restorePurchase run a billing flow and turn its outcome into a license stored
 * through LicenseController plus a message on the view. Each public call first reads attachedView
 * and returns at once if no view is attached. Billing callbacks reach the view only through
 * onView, which posts to the main thread and reads attachedView again there. Purchase and restore
 * failures share one mapping from InventoryError to a dialog or toast in showError.
 */
package com.welvelix.license.ui.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.welvelix.common.Logger2;
import com.welvelix.common.ui.mvp.presenter.BasePresenter;
import com.welvelix.common.util.NetworkUtils;
import com.welvelix.license.R;
import com.welvelix.license.core.BillingInventoryHelper;
import com.welvelix.license.core.LicenseConfig;
import com.welvelix.license.core.LicenseController;
import com.welvelix.license.core.billing.InventoryResult;
import com.welvelix.license.core.model.UpgradeOption;
import com.welvelix.license.ui.contract.LicenseUpgradeContract;

import java.util.Iterator;
import java.util.List;

/**
 * Loads the products of the app's product JSON with their Play prices, and runs the purchase and
 * restore flows. Billing answers come back on the main thread before they reach the view.
 */
public class LicenseUpgradePresenter extends BasePresenter<LicenseUpgradeContract.View2> implements LicenseUpgradeContract.Presenter {
    private static final Logger2 logger = Logger2.createLogger("LicenseUpgradePresenter");

    /**
     * Mode values for loadUpgradeOptions; only REMOVE_ADS is tested for, so DEFAULT or any other
     * int loads the regular product list and keeps options that have no price.
     */
    public static final class UpgradeMode {
        public static final int DEFAULT = 0;
        public static final int REMOVE_ADS = 1;
    }

    /**
     * Bound to the main looper, so each action posted by onView runs on the main thread in the
     * order it was posted, whatever thread the billing callback came on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private interface ViewAction {
        void run(LicenseUpgradeContract.View2 view);
    }

    /**
     * The view is read when the posted action runs, not when it is posted; if the view has
     * detached by then, the action is dropped without a trace, so no caller can count on it
     * running.
     */
    private void onView(final ViewAction action) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                LicenseUpgradeContract.View2 view = attachedView;
                if (view != null) {
                    action.run(view);
                }
            }
        });
    }

    /**
     * A new helper for each flow; restorePurchase keeps its instance so that applyPurchases runs
     * on the same helper that queried the inventory.
     */
    private BillingInventoryHelper createBillingHelper(Context context) {
        return new BillingInventoryHelper(context, LicenseConfig.getBillingKey(), LicenseConfig.getLicenseTag());
    }

    @Override
    public void loadUpgradeOptions(final int mode) {
        LicenseUpgradeContract.View2 view = attachedView;
        if (view == null) {
            return;
        }
        // A pro license ends the flow here, before any JSON is parsed or billing is queried.
        if (LicenseController.getInstance(view.getContext()).isPro()) {
            view.showAlreadyProStatus();
            return;
        }
        // REMOVE_ADS reads the promotion items; every other mode reads the regular product items.
        String json = mode == UpgradeMode.REMOVE_ADS ? LicenseConfig.instance.configSource.getPlayPromotionItems()
                : LicenseConfig.instance.configSource.getPlayProductItems();
        final List<UpgradeOption> options = BillingInventoryHelper.parseUpgradeOptions(json);
        // The spinner goes up before the query starts, and every outcome below hides it again.
        view.showLoadingPrice();
        createBillingHelper(view.getContext()).querySkuDetails(options, new BillingInventoryHelper.SkuDetailsCallback() {
            @Override
            public void onSuccess(List<SkuDetails> skuDetailsList) {
                // showOptions posts to the view itself, so this callback needs no onView wrapper.
                showOptions(options, mode);
            }

            @Override
            public void onError(final BillingInventoryHelper.InventoryError error) {
                logger.warn("Fail to load prices, " + error);
                // Every error but BillingUnavailable ends the load here with the failure dialog
                // and no options shown.
                if (error != BillingInventoryHelper.InventoryError.BillingUnavailable) {
                    onView(new ViewAction() {
                        @Override
                        public void run(LicenseUpgradeContract.View2 view) {
                            view.hideLoadingPrice();
                            view.showPriceLoadFailedDialog();
                        }
                    });
                    return;
                }
                // Unavailable billing gives no prices, but the products still come from the app's
                // JSON, and a purchase attempt tells the user why it fails.
                showOptions(options, mode);
            }
        });
    }

    /**
     * The remove-ads offer buys its first option at once, so it offers only options with a price.
     */
    private void showOptions(final List<UpgradeOption> options, int mode) {
        // Filters in place through the iterator, since removing through the list inside a for-each
        // loop would throw ConcurrentModificationException; for example options A with a price and
        // B with a null price leave only A in the list the view receives.
        if (mode == UpgradeMode.REMOVE_ADS) {
            for (Iterator<UpgradeOption> iterator = options.iterator(); iterator.hasNext(); ) {
                if (iterator.next().price == null) {
                    iterator.remove();
                }
            }
        }
        onView(new ViewAction() {
            @Override
            public void run(LicenseUpgradeContract.View2 view) {
                view.hideLoadingPrice();
                view.showUpgradeOptions(options, 0);
            }
        });
    }

    @Override
    public void purchase(final UpgradeOption option) {
        LicenseUpgradeContract.View2 view = attachedView;
        if (view == null) {
            return;
        }
        Context context = view.getContext();
        // Without a network, the purchase stops before onUpgradeStarted is called or any spinner
        // appears.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            view.showNetworkError();
            return;
        }
        // This call and the billing purchase both cast the view's context to Activity, so the view
        // must be hosted by an Activity or a ClassCastException is thrown here.
        LicenseConfig.instance.configSource.onUpgradeStarted((Activity) context);
        view.showLoadingForPurchase(context.getString(R.string.loading));
        createBillingHelper(context).purchase((Activity) context, option, new BillingInventoryHelper.PurchaseCallback() {
            @Override
            public void onPurchased(final Purchase purchase) {
                onView(new ViewAction() {
                    @Override
                    public void run(LicenseUpgradeContract.View2 view) {
                        // In both outcomes the purchase spinner is hidden first, before any
                        // license change or dialog.
                        view.hideLoadingForPurchase();
                        LicenseController controller = LicenseController.getInstance(view.getContext());
                        // Subscriptions and one-time products become different license infos; the
                        // subscription path wraps the store in its own show and hide pair, both
                        // run within this one main-thread action.
                        if (option.isSubscription()) {
                            view.showHandlingSubPurchaseQuery(view.getContext().getString(R.string.loading));
                            controller.setLicenseInfo(BillingInventoryHelper.createSubscriptionLicenseInfo(purchase));
                            view.hideHandlingSubPurchaseQuery();
                        } else {
                            controller.setLicenseInfo(BillingInventoryHelper.createProLicenseInfo(purchase));
                        }
                        // Both product kinds end with the same upgraded message.
                        view.showLicenseUpgraded();
                    }
                });
            }

            @Override
            public void onError(final BillingInventoryHelper.InventoryError error) {
                onView(new ViewAction() {
                    @Override
                    public void run(LicenseUpgradeContract.View2 view) {
                        view.hideLoadingForPurchase();
                        showError(view, error);
                    }
                });
            }
        });
    }

    /**
     * Shared by purchase and restore, whose callers hide their own spinner before calling it.
     */
    private static void showError(LicenseUpgradeContract.View2 view, BillingInventoryHelper.InventoryError error) {
        logger.warn("Billing error: " + error);
        switch (error) {
            case BillingUnavailable:
                view.showBillingUnavailableDialog();
                break;
            case ServiceUnavailable:
                view.showGpUnavailableDialog();
                break;
            case ItemAlreadyOwned:
                view.showAlreadyPurchasedDialog();
                break;
            // A cancel by the user is logged but shows nothing.
            case UserCanceled:
                break;
            // Every other error value gets the one generic billing toast.
            default:
                view.showToast(view.getContext().getString(R.string.msg_billing_error));
                break;
        }
    }

    @Override
    public void restorePurchase(final boolean showProgress) {
        LicenseUpgradeContract.View2 view = attachedView;
        if (view == null) {
            return;
        }
        if (showProgress) {
            view.showLoadingForRestore(view.getContext().getString(R.string.loading));
        }
        final BillingInventoryHelper billingHelper = createBillingHelper(view.getContext());
        billingHelper.queryInventory(new BillingInventoryHelper.InventoryCallback() {
            @Override
            public void onSuccess(final InventoryResult result) {
                onView(new ViewAction() {
                    @Override
                    public void run(LicenseUpgradeContract.View2 view) {
                        if (showProgress) {
                            view.hideLoadingForRestore();
                        }
                        // The result of applyPurchases picks the message: true gives the upgraded
                        // message, false the message that no pro purchase was found.
                        if (billingHelper.applyPurchases(result)) {
                            view.showLicenseUpgraded();
                        } else {
                            view.showNoProPurchasedMessage();
                        }
                    }
                });
            }

            @Override
            public void onError(final BillingInventoryHelper.InventoryError error) {
                onView(new ViewAction() {
                    @Override
                    public void run(LicenseUpgradeContract.View2 view) {
                        if (showProgress) {
                            view.hideLoadingForRestore();
                        }
                        showError(view, error);
                    }
                });
            }
        });
    }
}
