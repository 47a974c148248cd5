/*
 * Lists apps in a three-column grid so the user can pick some, then checks overlay and
 * accessibility permissions before passing the picked set to HibernateAppActivity. An annotation
 * binds the presenter that drives showLoading and showAppList. The adapter's selected set is state
 * shared by the count label, the action button and both nested dialog fragments. Tapping the
 * action button sets waitingForPermissions, so each later onStart runs the check again after the
 * user returns from system settings. Overlay permission is checked first, then accessibility; with
 * both granted the activity starts hibernation, logs an event and finishes. Both dialogs also
 * offer a temporary hibernation that goes ahead without the missing permission.
 */
package com.alsato.boost.batterysaver.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.R;
import com.alsato.boost.batterysaver.model.BatterySaverAppInfo;
import com.alsato.boost.batterysaver.ui.adapter.BatterySaverAppAdapter;
import com.alsato.boost.batterysaver.ui.contract.BatterySaverMainContract;
import com.alsato.boost.batterysaver.ui.presenter.BatterySaverMainPresenter;
import com.alsato.boost.common.FeatureLaunchTracker;
import com.alsato.boost.common.PermissionGuideHelper;
import com.alsato.boost.common.config.AdConfigStrings;
import com.alsato.boost.common.ui.activity.FinishOnStopActivity;
import com.alsato.boost.common.ui.adapter.DeferredUpdateAdapter;
import com.alsato.boost.main.business.MainNavigator;
import com.welvelix.common.Logger2;
import com.welvelix.common.track.AnalyticsTracker;
import com.welvelix.common.permissionguide.PermissionGuideManager;
import com.welvelix.common.ui.mvp.annotation.PresenterBinding;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@PresenterBinding(BatterySaverMainPresenter.class)
public class BatterySaverMainActivity extends FinishOnStopActivity<BatterySaverMainContract.Presenter>
        implements View.OnClickListener, BatterySaverMainContract.MainView {
    private static final Logger2 log = Logger2.createLogger(BatterySaverMainActivity.class);
    private TextView selectedCountText;
    private TextView totalCountText;
    private RecyclerView appRecyclerView;
    private ProgressBar loadingProgressBar;
    private Button actionButton;
    private BatterySaverAppAdapter adapter;
    /**
     * Set on the first click and never cleared in this class; from then on, every onStart repeats
     * the permission check.
     */
    private boolean waitingForPermissions = false;

    private final BatterySaverAppAdapter.ItemClickListener itemClickListener = new BatterySaverAppAdapter.ItemClickListener() {
        @Override
        public final void onItemClick(BatterySaverAppAdapter adapter, int position) {
            // Flips the selection of the tapped item in the adapter's selected set.
            adapter.toggleItem(position);
        }
    };
    private final DeferredUpdateAdapter.UpdateListener dataChangeListener = new DeferredUpdateAdapter.UpdateListener() {
        @Override
        public final void onUpdated() {
            // Recomputed from the adapter's selection. With 3 apps picked, the button shows
            // R.string.c9 formatted with 3 and is enabled. With 0 picked, it shows R.string.c8 and
            // is disabled, so hibernation cannot start with nothing selected.
            final int selectedCount = adapter.selectedApps.size();
            selectedCountText.setText(String.valueOf(selectedCount));
            if (selectedCount > 0) {
                actionButton.setText(getString(R.string.c9, selectedCount));
                actionButton.setEnabled(true);
            } else {
                actionButton.setText(R.string.c8);
                actionButton.setEnabled(false);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ak);
        selectedCountText = findViewById(R.id.vf);
        totalCountText = findViewById(R.id.tr);
        appRecyclerView = findViewById(R.id.ol);
        loadingProgressBar = findViewById(R.id.dd);
        actionButton = findViewById(R.id.bc);
        actionButton.setOnClickListener(this);
        adapter = new BatterySaverAppAdapter(this);
        adapter.setup();
        adapter.listener = dataChangeListener;
        adapter.itemClickListener = itemClickListener;
        // Three items per row.
        appRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        appRecyclerView.setHasFixedSize(true);
        appRecyclerView.setAdapter(adapter);

        // Title Bar
        TitleBar titleBar = findViewById(R.id.sa);
        final ArrayList<TitleBar.TitleButtonItem> buttonItems = new ArrayList<>();
        TitleBar.TitleMode titleMode = TitleBar.TitleMode.View;
        // The back button only finishes the activity, and the empty item list adds no extra
        // title-bar buttons.
        titleBar.getConfigure().setTitle(titleMode, R.string.z9).setBackButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).setButtonItems(buttonItems).apply();
        FeatureLaunchTracker.getInstance().onFeatureLaunched();
        MainNavigator.getInstance(this).markFeatureUsed(3);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is repeated on every start, not just once in onCreate.
        PermissionGuideManager.register(this);
        // Resumes the flow after the user has left for a settings screen and come back.
        if (waitingForPermissions) {
            checkPermissionsAndRun();
        }
    }

    @Override
    public final void showLoading() {
        loadingProgressBar.setVisibility(View.VISIBLE);
        appRecyclerView.setVisibility(View.GONE);
    }

    @Override
    public final void showAppList(List<BatterySaverAppInfo> allApps, Set<BatterySaverAppInfo> autoAppsToHibernate) {
        // Swaps the spinner for the list and reveals the action button, which may be hidden until
        // a list arrives.
        loadingProgressBar.setVisibility(View.GONE);
        appRecyclerView.setVisibility(View.VISIBLE);
        actionButton.setVisibility(View.VISIBLE);
        adapter.appInfos = allApps;
        // Selections from any earlier list are cleared before the new list is shown, so only
        // autoAppsToHibernate end up selected.
        adapter.selectedApps.clear();
        adapter.notifyDataSetChanged();
        adapter.selectApps(autoAppsToHibernate);
        // The total label shows a slash and the count, e.g. 12 apps gives "/12"; a null list gives
        // "/0".
        if (allApps != null) {
            totalCountText.setText("/" + allApps.size());
        } else {
            totalCountText.setText("/0");
        }
        int selectedSize = adapter.selectedApps.size();
        // Only the count label is set here; the action button's text and enabled state are left to
        // dataChangeListener.
        selectedCountText.setText(String.valueOf(selectedSize));
    }

    @Override
    public void onClick(View view) {
        // The flag is set before the id check, so a click on any view routed here arms the recheck
        // in onStart.
        waitingForPermissions = true;
        int id = view.getId();
        if (id == R.id.bc) {
            checkPermissionsAndRun();
        }
    }

    private void checkPermissionsAndRun() {
        log.debug("==> checkRequiredPermissionsToRun");
        // Overlay permission is handled first; returning early keeps the accessibility dialog from
        // appearing while overlay is still missing.
        if (!PermissionGuideHelper.isOverlayPermissionGranted(this)) {
            checkFloatWindowPermission();
            return;
        }
        checkAccessibilityPermission();
    }

    private void checkAccessibilityPermission() {
        if (!PermissionGuideHelper.isAccessibilityPermissionGranted(this)) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("GrantAccessibilityDialogFragment");
            // Looks the dialog up by tag so repeated checks from onStart do not stack a second
            // copy.
            if (fragment == null || !fragment.isAdded()) {
                GrantAccessibilityDialogFragment.newInstance().showSafely(this, "GrantAccessibilityDialogFragment");
            }
            return;
        }
        hibernateAndFinish();
    }

    private void hibernateAndFinish() {
        Set<BatterySaverAppInfo> selectedApps = adapter.selectedApps;
        // The same selected set is passed to HibernateAppActivity and counted for the analytics
        // event below.
        HibernateAppActivity.startHibernateBatterySaverApps(this, selectedApps);
        // The selected count is passed through AdConfigStrings.getCountLabel before it is logged.
        AnalyticsTracker.getInstance().sendEvent("do_battery_saver",
                AnalyticsTracker.EventParams.create(AdConfigStrings.getCountLabel(selectedApps.size())));
        // Closing here means that returning from the hibernation screen does not land back on this
        // list.
        finish();
    }

    private void checkFloatWindowPermission() {
        log.debug("==> getFloatWindowPermission");
        // Repeats the overlay check so the dialog appears only while the permission is still
        // missing.
        if (!PermissionGuideHelper.isOverlayPermissionGranted((Context) this)) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("GrantFloatWindowDialogFragment");
            if (fragment == null || !fragment.isAdded()) {
                GrantFloatWindowDialogFragment.newInstance().showSafely(this, "GrantFloatWindowDialogFragment");
            }
        }
    }

    @Override
    public final Context getContext2() {
        // Gives the presenter this activity as its Context.
        return this;
    }

    public static final class GrantAccessibilityDialogFragment extends BaseDialogFragment<BatterySaverMainActivity> {
        public static GrantAccessibilityDialogFragment newInstance() {
            final GrantAccessibilityDialogFragment dialog = new GrantAccessibilityDialogFragment();
            // Not cancelable, so the user must choose either the positive or the negative button.
            dialog.setCancelable(false);
            final Bundle bundle = new Bundle();
            bundle.putBoolean("show_negative_button", true);
            dialog.setArguments(bundle);
            return dialog;
        }

        @Override
        public final void onStart() {
            super.onStart();
            final Context context = getContext();
            if (context != null) {
                // AlertDialog buttons exist only once the dialog is shown, so the negative button
                // is recolored here in onStart rather than in onCreateDialog.
                final AlertDialog dialog = (AlertDialog) getDialog();
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context, R.color.hh));
            }
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            BaseDialogFragment.Builder tb1 = new BaseDialogFragment.Builder(getContext()).setTitle(R.string.jx);
            tb1.messageResId = R.string.ja;
            BaseDialogFragment.Builder tb2 = tb1.setPositiveButton(R.string.rs, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    final BatterySaverMainActivity activity = (BatterySaverMainActivity) getActivity();
                    if (activity != null) {
                        // Checks again on tap: if the user has already granted access, hibernation
                        // proceeds at once. Otherwise the guide opens and the dialog is dismissed,
                        // so the next onStart can show it again.
                        if (PermissionGuideHelper.isAccessibilityPermissionGranted(activity)) {
                            activity.hibernateAndFinish();
                        } else {
                            PermissionGuideHelper.guideAccessibilityPermission(activity);
                            GrantAccessibilityDialogFragment.this.dismissSafely(activity);
                        }
                    }
                }
            });
            tb2.setNegativeButton(R.string.r_, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    final BatterySaverMainActivity activity = (BatterySaverMainActivity) getActivity();
                    if (activity != null) {
                        // Starts a temporary hibernation of the selected apps without
                        // accessibility permission, then closes the list screen.
                        HibernateAppActivity.startTempHibernate(activity, activity.adapter.selectedApps);
                        activity.finish();
                    }
                }
            });
            return tb2.create();
        }
    }

    public static final class GrantFloatWindowDialogFragment extends BaseDialogFragment<BatterySaverMainActivity> {
        public static GrantFloatWindowDialogFragment newInstance() {
            return new GrantFloatWindowDialogFragment();
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            final Context context = getContext();
            // The dialog uses a custom view, and the builder hides the standard title below.
            final View contentView = View.inflate(context, R.layout.db, null);
            ((ImageView) contentView.findViewById(R.id.jc)).setImageResource(R.drawable.gy);
            ((ImageView) contentView.findViewById(R.id.gw)).setVisibility(View.GONE);
            ((TextView) contentView.findViewById(R.id.uq)).setText(R.string.jb);
            final Button hibernateButton = contentView.findViewById(R.id.bj);
            hibernateButton.setText(R.string.r_);
            hibernateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    final BatterySaverMainActivity activity = (BatterySaverMainActivity) getActivity();
                    if (activity != null) {
                        // Skips the overlay permission and starts temporary hibernation with the
                        // current selection, then finishes the activity and dismisses this dialog.
                        HibernateAppActivity.startTempHibernate(activity, activity.adapter.selectedApps);
                        activity.finish();
                        dismissSafely(activity);
                    }
                }
            });
            final Button grantButton = contentView.findViewById(R.id.bn);
            grantButton.setText(R.string.yc);
            grantButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    final BatterySaverMainActivity activity = (BatterySaverMainActivity) getActivity();
                    // If overlay was granted while the dialog was open, the flow continues to the
                    // accessibility step; otherwise the overlay guide opens. The dialog is
                    // dismissed either way.
                    if (PermissionGuideHelper.isOverlayPermissionGranted(activity)) {
                        activity.checkAccessibilityPermission();
                    } else {
                        PermissionGuideHelper.guideOverlayPermission(activity);
                    }
                    dismissSafely(activity);
                }
            });
            final BaseDialogFragment.Builder builder = new BaseDialogFragment.Builder(context);
            // The builder's title is hidden, leaving the inflated view as the dialog's only
            // content.
            builder.titleVisibility = View.GONE;
            builder.customView = contentView;
            return builder.create();
        }
    }

}
