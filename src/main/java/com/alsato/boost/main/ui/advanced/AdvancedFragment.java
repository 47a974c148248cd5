/*
 * Builds the Advanced tab of the main screen: a grid of tool shortcuts and three lists (a
 * promoted-apps entry, feature items, and an entry for another app that appears only when its
 * package is installed). Each tap starts an activity or asks the host for a dialog. Grid taps are
 * routed by index through gridListener and list taps by item id through itemClickListener, so
 * every id given to a ClickableItem must have a matching case there. onCreateView finds the views
 * and registers the permission helper, onActivityCreated fills them, onStart refreshes the two
 * stored badges, and onDestroyView unregisters the helper.
 */
package com.alsato.boost.main.ui.advanced;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

import com.alsato.boost.R;
import com.alsato.boost.appdiary.business.AppDiaryFeature;
import com.alsato.boost.appdiary.ui.activity.AppDiaryActivity;
import com.alsato.boost.applock.AppLockController;
import com.alsato.boost.appmanager.ui.activity.AppManagerActivity;
import com.alsato.boost.callassistant.core.BlackWhiteListManager;
import com.alsato.boost.callassistant.core.CallAssistantConfig;
import com.alsato.boost.callassistant.ui.activity.CallAssistantMainActivity;
import com.alsato.boost.clipboardmanager.ui.activity.ClipboardManagerActivity;
import com.alsato.boost.common.EnterEventLogger;
import com.alsato.boost.common.PermissionGuideHelper;
import com.alsato.boost.common.glide.GlideRequests;
import com.alsato.boost.common.MemoryColorManager.ColorScheme;
import com.alsato.boost.common.ui.fragment.BaseTabFragment;
import com.alsato.boost.gameboost.GameBoostHelper;
import com.alsato.boost.gameboost.ui.activity.GameBoostMainActivity;
import com.alsato.boost.main.ui.contract.CleanContract;
import com.alsato.boost.main.ui.activity.MainActivity;
import com.alsato.boost.main.ui.presenter.AdvancedPresenter;
import com.alsato.boost.main.ui.view.AdvancedToolsGridView;
import com.alsato.boost.networkanalysis.ui.activity.NetworkAnalysisMainActivity;
import com.alsato.boost.notificationclean.core.NotificationCleanNotifier;
import com.alsato.boost.notificationclean.ui.activity.NotificationCleanMainActivity;
import com.alsato.boost.securebrowser.business.BrowserUtils;
import com.alsato.boost.securebrowser.ui.activity.WebBrowserActivity;
import com.alsato.boost.similarphoto.ui.activity.SimilarPhotoMainActivity;
import com.welvelix.common.ad.think.ui.ThinkAppWallActivity;
import com.welvelix.common.Logger2;
import com.welvelix.common.ui.mvp.annotation.PresenterBinding;
import com.welvelix.common.ui.thinklist.ClickableItem;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * The bound presenter calls setCleanListener and setCleanEnabled, which use titleBar and
 * toolsGridView, so those calls need onCreateView to have run first.
 */
@PresenterBinding(value = AdvancedPresenter.class)
public class AdvancedFragment extends BaseTabFragment<CleanContract.CleanPresenterContract>
        implements CleanContract.CleanViewContract {
    private static final Logger2 LOG = Logger2.createLogger(AdvancedFragment.class);

    /**
     * Created and registered in onCreateView and unregistered in onDestroyView, so each view
     * lifetime gets its own helper and the register and unregister calls stay paired.
     */
    private com.welvelix.common.runtimepermissionguide.business.RuntimePermissionHelper runtimePermissionGuide;

    private TitleBar titleBar;
    private AdvancedToolsGridView toolsGridView;
    private ThinkList adsList;
    private ThinkList toolsList;
    private ThinkList galleryVaultList;
    /**
     * Kept only so onStart can update its badge; it stays null when the call assistant is
     * unsupported, and onStart then skips it.
     */
    private ClickableItem callAssistantItem;
    /**
     * Set whenever onActivityCreated had a context, because the browser item is always added to
     * the tools list.
     */
    private ClickableItem browserItem;

    /**
     * API 21 (Lollipop) and later get one drawable pair and older versions another; the tag
     * "Advanced" identifies this tab.
     */
    public static com.welvelix.common.ui.activity.tabactivity.BaseTabActivity.TabInfo getTabIcon() {
        return new com.welvelix.common.ui.activity.tabactivity.BaseTabActivity.TabInfo() {
            @Override
            public final int getIconResId() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    return R.drawable.co;
                } else {
                    return R.drawable.m8;
                }
            }

            @Override
            public final int getSelectedIconResId() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    return R.drawable.cp;
                } else {
                    return R.drawable.m9;
                }
            }

            @Override
            public final String getTag() {
                return "Advanced";
            }
        };
    }

    /**
     * Maps grid indices 1 to 6 to tools, and any other index does nothing. After starting a tool,
     * each case logs an entry event with "AdvancedPage" as the source.
     */
    private final AdvancedToolsGridView.AdvancedToolsGridViewListener gridListener = new AdvancedToolsGridView.AdvancedToolsGridViewListener() {
        @Override
        public final void onToolClicked(int index) {
            switch (index) {
                case 1:
                    // getInstance is called before the static openAppLock, and its return value is
                    // not used here.
                    AppLockController.getInstance(getContext());
                    AppLockController.openAppLock(getActivity());
                    EnterEventLogger.logEnter("app_lock", "AdvancedPage");
                    break;

                case 2:
                    Intent intent2 = new Intent(getContext(), NetworkAnalysisMainActivity.class);
                    startActivity(intent2);
                    EnterEventLogger.logEnter("network_analysis", "AdvancedPage");
                    break;

                case 3:
                    Intent intent3 = new Intent(getContext(), SimilarPhotoMainActivity.class);
                    startActivity(intent3);
                    EnterEventLogger.logEnter("similar_photos", "AdvancedPage");
                    break;

                case 4:
                    Intent intent4 = new Intent(getContext(), AppManagerActivity.class);
                    startActivity(intent4);
                    EnterEventLogger.logEnter("app_manager", "AdvancedPage");
                    break;

                case 5:
                    Intent intent5 = new Intent(getContext(), GameBoostMainActivity.class);
                    startActivity(intent5);
                    EnterEventLogger.logEnter("game_boost", "AdvancedPage");
                    break;
                case 6:
                    // A pending reminder is cancelled only when notification permission is
                    // missing. With a null context the check is skipped, and the activity is still
                    // started.
                    if (getContext() != null && !PermissionGuideHelper.isNotificationPermissionGranted(getContext())) {
                        NotificationCleanNotifier notificationCleanNotifier = NotificationCleanNotifier.getInstance(getContext());
                        notificationCleanNotifier.cancelReminder();
                    }
                    Intent intent6 = new Intent(getContext(), NotificationCleanMainActivity.class);
                    startActivity(intent6);
                    EnterEventLogger.logEnter("notification_cleaner", "AdvancedPage");
                    break;
            }
        }
    };

    /**
     * Routes list taps by item id. Id 1 opens the app wall, 201 to 204 match the ids given to the
     * tools list items, and 301 the installed-app entry. A null context ends the tap with nothing
     * done.
     */
    private final com.welvelix.common.ui.thinklist.ThinkListItem.ThinkItemClickListener itemClickListener
            = new com.welvelix.common.ui.thinklist.ThinkListItem.ThinkItemClickListener() {
        @Override
        public final void onThinkItemClick(int groupPosition, int itemId) {
            final Context context = getContext();
            if (context == null) {
                return;
            }

            switch (itemId) {
                case 1:
                    Intent intent = new Intent(getContext(), ThinkAppWallActivity.class);
                    startActivity(intent);
                    break;

                case 201:
                    Intent intent201 = new Intent(context, AppDiaryActivity.class);
                    startActivity(intent201);
                    EnterEventLogger.logEnter("app_diary", "AdvancedPage");
                    break;

                case 202:
                    // Opens the call assistant directly only when its permission is granted and
                    // the black/white list needs no initial setup. For example, permission granted
                    // but setup still pending leads to the suggestion dialog below instead.
                    if (CallAssistantConfig.isPermissionGranted(getContext())
                            && !BlackWhiteListManager.getInstance(getContext()).needsInitialSetup()) {
                        Intent intent202 = new Intent(context, CallAssistantMainActivity.class);
                        startActivity(intent202);
                        break;
                    }

                    // With no attached activity the tap is dropped; otherwise the host is cast to
                    // MainActivity, so this case only works inside that activity.
                    final androidx.fragment.app.FragmentActivity activity = getActivity();
                    if (activity == null) {
                        return;
                    }

                    ((MainActivity) activity).showSuggestCallAssistantDialog();
                    break;

                case 203:
                    Intent intent203 = new Intent(context, ClipboardManagerActivity.class);
                    startActivity(intent203);
                    EnterEventLogger.logEnter("clip_board", "AdvancedPage");
                    break;

                case 204:
                    Intent intent204 = new Intent(getActivity(), WebBrowserActivity.class);
                    startActivity(intent204);
                    EnterEventLogger.logEnter("safe_browser", "AdvancedPage");
                    break;

                case 301:
                    try {
                        // Launches the other app through a custom URI with an extra naming the
                        // caller. If no installed app handles the URI, ActivityNotFoundException
                        // is caught and logged, and any other exception is logged too, so the tap
                        // never throws.
                        Intent intentGv = new Intent(Intent.ACTION_VIEW);
                        intentGv.setData(Uri.parse("thgv://open"));
                        intentGv.putExtra("open_from", "AlsaTo");
                        startActivity(intentGv);
                    } catch (ActivityNotFoundException e) {
                        LOG.error("Error when open GalleryVault", e);
                    } catch (Exception e) {
                        LOG.error("Exception occurs.", e);
                    }

                    break;
            }
        }
    };

    /**
     * Returns false only when all of these hold: game boost is opened or unavailable, there are no
     * new games, the call assistant is unsupported or opened, and the browser is opened. Example:
     * everything opened but new games found gives true, and so does an unopened browser with all
     * else satisfied.
     */
    @Override
    public final boolean shouldShowBadge(Context context) {
        if ((GameBoostHelper.isFeatureOpened(context) || !GameBoostHelper.isFeatureAvailable(context))
                && !GameBoostHelper.hasNewGames(context)) {
            // Called before the static support check; its return value is unused.
            com.alsato.boost.callassistant.core.BlackWhiteListManager.getInstance(context);
            if ((!com.alsato.boost.callassistant.core.BlackWhiteListManager.isCallAssistantSupported()
                    || com.alsato.boost.callassistant.core.CallAssistantConfig.isFeatureOpened(context))
                    && BrowserUtils.isFeatureOpened(context)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to container, because the fragment returns the view and the
        // framework attaches it.
        final View view = inflater.inflate(R.layout.e6, container, false);

        titleBar = view.findViewById(R.id.sa);
        toolsGridView = view.findViewById(R.id.sy);
        adsList = view.findViewById(R.id.sg);
        toolsList = view.findViewById(R.id.se);
        galleryVaultList = view.findViewById(R.id.si);

        // Registered as soon as the view exists and released in onDestroyView.
        runtimePermissionGuide = new com.welvelix.common.runtimepermissionguide.business.RuntimePermissionHelper(getContext(), R.string.zu);
        runtimePermissionGuide.register();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        titleBar.getConfigure()
                .setTitle(TitleBar.TitleMode.View, R.string.aj)
                .apply();

        toolsGridView.setAdvancedToolsGridViewListener(gridListener);

        // Each of the three lists is built in its own block that reads getContext() again; a null
        // context leaves that list without an adapter.
        final Context context = getContext();
        if (context != null) {
            final List<com.welvelix.common.ui.thinklist.ThinkListItem> items = new ArrayList<>();

            // One tint colour is shared by every icon in this list.
            final int iconTintColor = androidx.core.content.ContextCompat.getColor(context, R.color.bq);
            com.alsato.boost.main.ui.view.AppWallEntryItem item1 = new com.alsato.boost.main.ui.view.AppWallEntryItem(context,
                    getString(R.string.n6));
            item1.setIcon(R.drawable.ek);
            item1.setIconColorFilter(iconTintColor);

            item1.setThinkItemClickListener(itemClickListener);

            // Icons of the first two promoted apps go into the entry's two image views. With one
            // app only the first view is filled, and with none neither is loaded. The entry and
            // its adapter are set only when an activity is attached.
            List<com.welvelix.common.ad.think.AppWallManager.AppWallItem> AppWallList = com.welvelix.common.ad.think.AppWallManager.getInstance(context).getPromotedApps();
            final androidx.fragment.app.FragmentActivity activity = getActivity();
            if (activity != null) {
                if (AppWallList.size() > 0) {
                    GlideRequests glideRequests = (GlideRequests) com.bumptech.glide.Glide.with((Activity) activity);
                    glideRequests.load(AppWallList.get(0).iconUrl).into(item1.getValueImageView1());
                }
                if (AppWallList.size() >= 2) {
                    GlideRequests glideRequests = (GlideRequests) com.bumptech.glide.Glide.with((Activity) activity);
                    glideRequests.load(AppWallList.get(1).iconUrl).into(item1.getValueImageView2());
                }
                items.add(item1);

                final com.welvelix.common.ui.thinklist.ThinkListAdapter adapter = new com.welvelix.common.ui.thinklist.ThinkListAdapter(items);
                adsList.setAdapter(adapter);
            }
        }

        final Context context1 = getContext();
        if (context1 != null) {
            final List<com.welvelix.common.ui.thinklist.ThinkListItem> items = new ArrayList<>();

            final int iconTintColor = androidx.core.content.ContextCompat.getColor(context1, R.color.bq);

            // Items appear in the order 201, 202, 203, 204. 201 and 202 depend on feature checks,
            // while 203 and 204 are always added.
            if (AppDiaryFeature.isEnabled()) {
                ClickableItem item201 = new ClickableItem(context1, 201, getString(R.string.z5));
                item201.setIcon(R.drawable.ct);
                item201.setIconColorFilter(iconTintColor);
                item201.setThinkItemClickListener(itemClickListener);
                items.add(item201);
            }

            com.alsato.boost.callassistant.core.BlackWhiteListManager.getInstance(context1);
            if (com.alsato.boost.callassistant.core.BlackWhiteListManager.isCallAssistantSupported()) {
                ClickableItem item202 = new ClickableItem(context1, 202, getString(R.string.zb));
                item202.setIcon(R.drawable.dc);
                item202.setIconColorFilter(iconTintColor);
                item202.setThinkItemClickListener(itemClickListener);
                items.add(item202);
                // Stored for the badge update in onStart.
                callAssistantItem = item202;
            }

            ClickableItem item203 = new ClickableItem(getContext(), 203, getString(R.string.zf));
            item203.setIcon(R.drawable.dm);
            item203.setIconColorFilter(iconTintColor);
            item203.setThinkItemClickListener(itemClickListener);
            items.add(item203);

            final ClickableItem browser = new ClickableItem(context1, 204, getString(R.string.a0e));
            browser.setIcon(R.drawable.g4);
            browser.setIconColorFilter(iconTintColor);
            browser.setThinkItemClickListener(itemClickListener);
            items.add(browser);
            // Stored for the badge update in onStart.
            browserItem = browser;

            final com.welvelix.common.ui.thinklist.ThinkListAdapter adapter = new com.welvelix.common.ui.thinklist.ThinkListAdapter(items);
            toolsList.setAdapter(adapter);
        }

        Context context2 = getContext();
        if (context2 != null) {
            final List<com.welvelix.common.ui.thinklist.ThinkListItem> items = new ArrayList<>();
            final int iconTintColor = androidx.core.content.ContextCompat.getColor(context2, R.color.bq);
            // This list holds at most one entry, added only when that package is installed.
            if (com.welvelix.common.util.AppUtils.isAppInstalled(context2, "com.welvelix.galleryvault")) {
                ClickableItem item301 = new ClickableItem(context2, 301, getString(R.string.l7));
                item301.setIcon(R.drawable.ef);
                item301.setIconColorFilter(iconTintColor);
                item301.setThinkItemClickListener(itemClickListener);
                items.add(item301);
            }

            // An empty list hides the whole view with GONE, so no empty frame is left; otherwise
            // the view is made visible, since it may have been hidden before.
            if (items.size() > 0) {
                galleryVaultList.setVisibility(View.VISIBLE);
                final com.welvelix.common.ui.thinklist.ThinkListAdapter adapter = new com.welvelix.common.ui.thinklist.ThinkListAdapter(items);
                galleryVaultList.setAdapter(adapter);
            } else {
                galleryVaultList.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters before super.onDestroyView, pairing with the register call in onCreateView.
        runtimePermissionGuide.unregister();

        super.onDestroyView();
    }

    /**
     * Re-evaluated on every start so the badges follow the current state. Each badge shows while
     * its feature has not been opened, for example the browser badge disappears after the browser
     * has been opened once.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (callAssistantItem != null) {
            if (!com.alsato.boost.callassistant.core.CallAssistantConfig.isFeatureOpened(getContext())) {
                callAssistantItem.showBadge();
            } else {
                callAssistantItem.hideBadge();
            }
        }
        if (browserItem != null) {
            if (!BrowserUtils.isFeatureOpened(getContext())) {
                browserItem.showBadge();
            } else {
                browserItem.hideBadge();
            }
        }
    }

    @Override
    public final void setCleanListener(ColorScheme colorScheme) {
        titleBar.setTitleBarBackgroundColor(colorScheme.colorOne);
    }

    /**
     * Shows or hides the remark image of the grid cell view stored under 5 and tints it with the
     * badge colour. If no view is stored there, nothing changes, and a null context returns early.
     */
    @Override
    public final void setCleanEnabled(boolean enable) {
        final Context context = getContext();
        if (context == null) {
            return;
        }

        AdvancedToolsGridView gridView = toolsGridView;
        int badgeColor = androidx.core.content.ContextCompat.getColor(context, R.color.fj);
        View view = gridView.itemViews.get(5);
        if (view != null) {
            AdvancedToolsGridView.ViewHolder holder = (AdvancedToolsGridView.ViewHolder) view.getTag();
            if (enable) {
                holder.remarkImageView.setVisibility(View.VISIBLE);
                // A colour of 0 is read again through the grid view's own context as a fallback.
                if (badgeColor == 0) {
                    badgeColor = androidx.core.content.ContextCompat.getColor(gridView.getContext(), R.color.fj);
                }
                // Before API 21 the tint goes through AppCompat's support method, which needs the
                // image to be an AppCompatImageView. From API 21 on, the platform setImageTintList
                // is used.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    ((AppCompatImageView) holder.remarkImageView).setSupportImageTintList(ColorStateList.valueOf(badgeColor));
                } else {
                    holder.remarkImageView.setImageTintList(ColorStateList.valueOf(badgeColor));
                }
            } else {
                holder.remarkImageView.setVisibility(View.GONE);
            }
        }
    }
}
