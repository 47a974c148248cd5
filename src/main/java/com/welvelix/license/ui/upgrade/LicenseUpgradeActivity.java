/*
 * Base screen for buying an upgrade, driven by a presenter bound through the PresenterBinding
 * annotation. onCreate inflates the layout, requires an initialized LicenseController, builds the
 * title bar and the option list, and then asks the presenter to load upgrade options. The
 * presenter answers through the View2 methods, which toggle the loading, status and options views,
 * fill the adapter, and show toasts or dialogs. Each progress dialog is shown and dismissed under
 * one shared fragment tag. Subclasses can swap the layout, presenter mode, title bar and views
 * through the protected hooks.
 */
package com.welvelix.license.ui.upgrade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.welvelix.common.Logger2;
import com.welvelix.common.ui.activity.MvpActivity;
import com.welvelix.common.ui.dialog.ProgressDialogFragment;
import com.welvelix.common.ui.mvp.annotation.PresenterBinding;
import com.welvelix.common.ui.view.ThinkRecyclerView;
import com.welvelix.common.ui.view.TitleBar;
import com.welvelix.common.util.DimensionUtils;
import com.welvelix.license.R;
import com.welvelix.license.core.LicenseConfig;
import com.welvelix.license.core.LicenseController;
import com.welvelix.license.core.model.UpgradeOption;
import com.welvelix.license.ui.adapter.BaseUpgradeOptionsAdapter;
import com.welvelix.license.ui.adapter.SpacingItemDecoration;
import com.welvelix.license.ui.adapter.UpgradeOptionsAdapter;
import com.welvelix.license.ui.contract.LicenseUpgradeContract;
import com.welvelix.license.ui.dialog.LicenseDialogs;
import com.welvelix.license.ui.presenter.LicenseUpgradePresenter;

import java.util.ArrayList;
import java.util.List;

@PresenterBinding(LicenseUpgradePresenter.class)
public abstract class LicenseUpgradeActivity extends MvpActivity<LicenseUpgradeContract.Presenter>
        implements LicenseUpgradeContract.View2 {

    private static final Logger2 logger = Logger2.createLogger("LicenseUpgradeActivity");

    protected View loadingView;
    protected View statusView;
    protected ThinkRecyclerView optionsView;

    private UpgradeOptionsAdapter adapter;
    /**
     * Clicks on an option row go straight to the presenter's purchase flow. The activity itself
     * does not track which option was chosen.
     */
    private final BaseUpgradeOptionsAdapter.OnUpgradeOptionListener adapterListener = new BaseUpgradeOptionsAdapter.OnUpgradeOptionListener() {
        @Override
        public final void onUpgradeOptionClicked(UpgradeOption option) {
            presenterDelegate.getPresenter().purchase(option);
        }
    };

    /**
     * A replacement layout must still contain every view id looked up in initTitleBar and
     * initViews, or those lookups return null and the setup fails.
     */
    protected int getLayoutResId() {
        return R.layout.activity_license_upgrade;
    }

    protected int getPresenterMode() {
        // This value is passed to loadUpgradeOptions and decides which upgrade options the
        // presenter loads.
        return LicenseUpgradePresenter.UpgradeMode.DEFAULT;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutResId());

        // This throws after setContentView but before any view is wired, so the screen cannot open
        // against an uninitialized controller.
        if (!LicenseController.getInstance(this).isInitialized()) {
            throw new IllegalStateException("ThinkLicenseController is not init");
        }

        initTitleBar();
        // The views must exist before the presenter is asked for options, because its callbacks
        // use loadingView and the adapter.
        initViews();

        // P requests
        presenterDelegate.getPresenter().loadUpgradeOptions(getPresenterMode());
    }

    protected void initTitleBar() {
        // The capacity is 1 because at most one button, the restore entry, is ever added.
        List<TitleBar.TitleButtonItem> buttonItemList = new ArrayList<>(1);

        LicenseController controller = LicenseController.getInstance(this);
        // The restore button is offered only to users who are not already pro.
        if (!controller.isPro()) {
            buttonItemList.add(new TitleBar.TitleButtonItem(
                    new TitleBar.IconSource(0),
                    new TitleBar.TitleSource(R.string.btn_restore_purchased),
                    new TitleBar.OnActionListener() {
                        @Override
                        public final void perform() {
                            presenterDelegate.getPresenter().restorePurchase(true);
                        }
                    }));
        }

        TitleBar titleBar = findViewById(R.id.title_bar);
        TitleBar.Configure titleConfigure = titleBar.getConfigure()
                .setButtonItems(buttonItemList)
                .setElevation(0.0F)
                .setBackgroundColor2(getResources().getColor(R.color.white));
        int primaryColor = ContextCompat.getColor(titleBar.getContext(), R.color.th_primary);
        // The background is reset before the primary color is applied, and the configure chain
        // takes effect only when apply() runs at its end.
        TitleBar.resetTitleBackground(titleBar);
        titleBar.setTitleBarBackgroundColor(primaryColor);
        titleBar.setTitleMode(TitleBar.TitleMode.View);
        titleConfigure
                .setBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        finish();
                    }
                }).apply();
    }

    protected void initViews() {
        ImageView eyeImageView = findViewById(R.id.iv_header);
        eyeImageView.setImageResource(R.drawable.img_vector_remove_ads);

        loadingView = findViewById(R.id.v_loading_price);
        statusView = findViewById(R.id.v_license_status);

        adapter = new UpgradeOptionsAdapter(this);
        adapter.listener = adapterListener;
        // Stable ids have to be enabled before setAdapter attaches the adapter, which is why this
        // comes first.
        adapter.setHasStableIds(true);

        optionsView = findViewById(R.id.rv_upgrade_options);
        optionsView.setHasFixedSize(true);
        // The layout manager refuses vertical scrolling, so the options list never scrolls itself.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this) {
            @Override
            public final boolean canScrollVertically() {
                return false;
            }
        };
        optionsView.setLayoutManager(layoutManager);
        // The 10 dp gap between items is converted to pixels, giving for example 20 px at a
        // density of 2.0.
        int spacePx = DimensionUtils.dpToPx(this, 10.0F);
        optionsView.addItemDecoration(new SpacingItemDecoration(spacePx));
        optionsView.setAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        presenterDelegate.getPresenter();
    }

    @Override
    public void showAlreadyProStatus() {
        // Used when the user already owns pro. Loading and options are hidden, the status view is
        // shown, and INVISIBLE keeps the features list's space in the layout where GONE would
        // collapse it.
        loadingView.setVisibility(View.GONE);
        statusView.setVisibility(View.VISIBLE);

        optionsView.setVisibility(View.GONE);

        findViewById(R.id.v_pro_features_list).setVisibility(View.INVISIBLE);
    }

    @Override
    public void showLicenseUpgraded() {
        logger.debug("==> showLicenseUpgraded");

        Toast.makeText(this,
                getString(R.string.dialog_message_license_upgraded),
                Toast.LENGTH_SHORT).show();

        // Passing null with a discount of 0 empties the options list after a successful upgrade,
        // leaving the status view in its place.
        adapter.setData(null, 0);
        adapter.notifyDataSetChanged();
        statusView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showUpgradeOptions(List<UpgradeOption> options, int discountPercent) {
        loadingView.setVisibility(View.GONE);
        // The discount percent goes to the adapter together with the options, and hiding
        // loadingView first swaps the spinner for the list.
        adapter.setData(options, discountPercent);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showLoadingPrice() {
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Dialog for a price load failure. Confirming it closes the hosting activity, since the screen
     * is of no use without prices.
     */
    public static final class PriceLoadFailedDialogFragment extends LicenseDialogs.CloseActivityDialogBase {
        public static PriceLoadFailedDialogFragment newInstance() {
            return new PriceLoadFailedDialogFragment();
        }

        @Override
        public final void onConfirm() {
            Activity activity = getActivity();
            // getActivity is null once the fragment is detached, and then there is nothing to
            // finish.
            if (activity == null) {
                return;
            }

            activity.finish();
        }
    }

    @Override
    public final void showNetworkError() {
        Toast.makeText(getApplicationContext(), getString(R.string.msg_network_error), Toast.LENGTH_LONG).show();
    }

    @Override
    public final void showPriceLoadFailedDialog() {
        PriceLoadFailedDialogFragment.newInstance().showSafely(this, "GPPriceLaidFailedDialogFragment");
    }

    public static final class GpUnavailableDialogFragment extends LicenseDialogs.GpUnavailableDialogBase {
        public static GpUnavailableDialogFragment newInstance() {
            return new GpUnavailableDialogFragment();
        }
    }

    public static final class GpBillingUnavailableDialogFragment extends LicenseDialogs.BillingUnavailableDialogBase {
        public static GpBillingUnavailableDialogFragment newInstance() {
            return new GpBillingUnavailableDialogFragment();
        }
    }

    /**
     * Confirming this dialog hands off to the app-wide LicenseConfig handler, but only when the
     * controller is initialized and a config instance exists. In any other case it does nothing.
     */
    public static final class AlreadyPurchasedDialogFragment extends LicenseDialogs.AlreadyPurchasedDialogBase {

        public static AlreadyPurchasedDialogFragment newInstance() {
            return new AlreadyPurchasedDialogFragment();
        }

        @Override
        public final void onConfirm() {
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }

            LicenseController controller = LicenseController.getInstance(activity);

            if (!controller.isInitialized()) {
                return;
            }

            if (LicenseConfig.hasInstance()) {
                LicenseConfig.instance.handleAlreadyPurchased(activity);
            }
        }
    }

    @Override
    public final void showGpUnavailableDialog() {
        GpUnavailableDialogFragment.newInstance().showSafely(this, "GPUnavailableDialogFragment");
    }

    @Override
    public final void showBillingUnavailableDialog() {
        GpBillingUnavailableDialogFragment.newInstance().showSafely(this, "GPBillingUnavailableDialogFragment");
    }

    @Override
    public final void showToast(String s) {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void showAlreadyPurchasedDialog() {
        AlreadyPurchasedDialogFragment.newInstance().showSafely(this, "AlreadyPurchasedPlayIabLicenseDialogFragment");
    }

    @Override
    public final void showLoadingForPurchase(String message) {
        // The tag given here is the same one hideLoadingForPurchase dismisses, so changing one
        // without the other would leave the dialog on screen.
        new ProgressDialogFragment.Builder(this)
                .setTitle(R.string.loading)
                .setMessage(message)
                .show(this, "loading_for_purchase_iab_pro");
    }

    @Override
    public final void hideLoadingForPurchase() {
        LicenseDialogs.dismissDialog(this, "loading_for_purchase_iab_pro");
    }

    @Override
    public final void showLoadingForRestore(String message) {
        // This is paired by tag with hideLoadingForRestore, in the same way as the purchase
        // dialog.
        new ProgressDialogFragment.Builder(this)
                .setTitle(R.string.loading)
                .setMessage(message)
                .show(this, "loading_for_restore_iab_pro");
    }

    @Override
    public final void hideLoadingForRestore() {
        LicenseDialogs.dismissDialog(this, "loading_for_restore_iab_pro");
    }

    @Override
    public final void showHandlingSubPurchaseQuery(String message) {
        // This is paired by tag with hideHandlingSubPurchaseQuery.
        new ProgressDialogFragment.Builder(this)
                .setTitle(R.string.loading)
                .setMessage(message)
                .show(this, "handling_iab_sub_purchase_query");
    }

    @Override
    public final void hideHandlingSubPurchaseQuery() {
        LicenseDialogs.dismissDialog(this, "handling_iab_sub_purchase_query");
    }

    @Override
    public final void showNoProPurchasedMessage() {
        Toast.makeText(getApplicationContext(), R.string.toast_no_pro_purchased, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void hideLoadingPrice() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public final Context getContext() {
        return this;
    }
}
