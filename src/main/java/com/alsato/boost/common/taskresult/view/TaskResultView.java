/*
 * Builds the vertical list of suggestion cards shown on a task result. bindResult collects one
 * CardResultItem per feature whose condition holds, usually that the feature is available but not
 * yet enabled, or that the source code differs from a given value. It then sorts the items through
 * TaskResultParams.sortItems and lets params prepare them, optionally inserts an ad item at index
 * 2 and a header item at index 0, and turns each item into an item view added with 5 dp margins
 * and bound. The bound views are kept in itemViews so unbindAll can release them when the fragment
 * destroys its view.
 */
package com.alsato.boost.common.taskresult.view;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.alsato.boost.R;
import com.alsato.boost.applock.AppLockController;
import com.alsato.boost.applock.config.AppLockConfig;
import com.alsato.boost.autoboost.core.AutoBoostManager;
import com.alsato.boost.autoboost.business.AutoBoostController;
import com.alsato.boost.chargemonitor.battery.BatteryStatusHelper;
import com.alsato.boost.chargemonitor.battery.ChargeMonitorPrefs;
import com.alsato.boost.chargemonitor.battery.ChargeMonitor;
import com.alsato.boost.common.AppVerifier;
import com.alsato.boost.common.BoostSettings;
import com.alsato.boost.common.PermissionGuideHelper;
import com.alsato.boost.common.taskresult.ResultItemViewFactory;
import com.alsato.boost.common.taskresult.TaskResultParams;
import com.alsato.boost.common.taskresult.model.AdResultItem;
import com.alsato.boost.common.taskresult.model.CardResultItem;
import com.alsato.boost.common.taskresult.model.HeaderResultItem;
import com.alsato.boost.common.taskresult.model.ResultItem;
import com.alsato.boost.notificationclean.business.NotificationCleanPrefs;
import com.alsato.boost.notificationclean.core.NotificationCleanNotifier;
import com.alsato.boost.phoneboost.PhoneBoostController;
import com.alsato.boost.phoneboost.model.MemoryUsage;
import com.alsato.boost.toolbar.ToolbarSettings;
import com.alsato.boost.toolbar.business.ToolbarController;
import com.welvelix.common.util.DimensionUtils;
import com.welvelix.common.util.SizeFormatter;
import com.welvelix.common.util.StorageUtils;

import java.util.ArrayList;
import java.util.List;

public class TaskResultView extends LinearLayout {

    /**
     * Item views created by the last bindResult, in display order; null until a bind reaches the
     * view-building step.
     */
    private List<TaskResultItemView<?>> itemViews;

    /**
     * Every constructor sets vertical orientation so the cards stack top to bottom.
     */
    public TaskResultView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public TaskResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public TaskResultView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
    }

    public final void bindResult(int source, String headerText) {
        final Context context = getContext();
        if (context == null) {
            return;
        }
        // Binds when the context is not an Activity, or is an Activity that is neither finishing
        // nor destroyed; otherwise nothing changes and any existing views stay.
        if (!(context instanceof Activity) || !((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
            // params carries the context, source and header text, and every action listener below
            // is built from it.
            final TaskResultParams params = new TaskResultParams(getContext(), source, headerText);
            List<ResultItem> items = new ArrayList<>();
            // Each block adds a card only when its condition holds; the priority set here (1 or 2)
            // is passed to sortItems together with this insertion order.
            if (BoostSettings.isAutoBoostAvailable(params.context)
                    && !AutoBoostController.isAutoBoostEnabled(AutoBoostManager.getInstance(params.context).context)) {
                CardResultItem item = new CardResultItem();
                item.iconResId = R.drawable.fm;
                item.title = params.context.getString(R.string.z8);
                item.description = params.context.getString(R.string.ky);
                item.actionText = params.context.getString(R.string.kw);
                item.actionClickListener = new TaskResultParams.EnableAutoBoostAction(params);
                // The card and its action button share one listener, so tapping either does the
                // same thing; every card below follows this pattern.
                item.cardClickListener = item.actionClickListener;
                item.priority = 1;
                items.add(item);
            }
            if (BoostSettings.isChargeMonitorAvailable(params.context)
                    && !ChargeMonitorPrefs.isChargeMonitorEnabled(ChargeMonitor.getInstance(params.context).context)) {
                CardResultItem item = new CardResultItem();
                item.iconResId = R.drawable.d0;
                item.title = params.context.getString(R.string.cy);
                item.description = params.context.getString(R.string.kz);
                item.actionText = params.context.getString(R.string.kw);
                item.actionClickListener = new TaskResultParams.EnableChargeMonitorAction(params);
                item.cardClickListener = item.actionClickListener;
                item.priority = 1;
                items.add(item);
            }
            // Each source comparison below leaves one card out for one source value: 5 here, then
            // 6, 2, 1, 3, 7 and 8.
            if (params.source != 5
                    && !NotificationCleanPrefs.isEnabled(NotificationCleanNotifier.getInstance(params.context).context)) {
                CardResultItem item = new CardResultItem();
                item.iconResId = R.drawable.fh;
                item.title = params.context.getString(R.string.a04);
                item.description = params.context.getString(R.string.l0);
                item.actionText = params.context.getString(R.string.kw);
                item.actionClickListener = new TaskResultParams.OpenNotificationCleanAction(params);
                item.cardClickListener = item.actionClickListener;
                item.priority = 1;
                items.add(item);
            }
            if (!AppLockConfig.isEnabled(params.context)) {
                String[] packageNames = AppLockController.getInstance(params.context).appHelper.getRecommendedPackages();
                // A null or empty array of recommended packages adds no app lock card.
                if (packageNames != null && packageNames.length > 0) {
                    CardResultItem item;
                    if (packageNames != null && packageNames.length > 0) {
                        item = new CardResultItem();
                        item.iconResId = R.drawable.f2;
                        item.title = params.context.getString(R.string.z6);
                        item.description = Html.fromHtml(params.context.getResources()
                                .getQuantityString(R.plurals.l, packageNames.length, Integer.valueOf(packageNames.length)));
                        item.appList = params.toAppList(packageNames);
                        // hasMore is set for lists longer than 3, e.g. 4 packages set it and 3 do
                        // not.
                        item.hasMore = packageNames.length > 3;
                        item.actionText = params.context.getString(R.string.cg);
                        item.actionClickListener = new TaskResultParams.OpenAppLockAction(params);
                        item.cardClickListener = item.actionClickListener;
                    } else {
                        item = null;
                    }
                    if (item != null) {
                        item.priority = 1;
                        items.add(item);
                    }
                }
            }
            if (params.source != 6) {
                CardResultItem item = new CardResultItem();
                item.iconResId = R.drawable.d1;
                item.title = params.context.getString(R.string.z9);
                item.description = params.context.getString(R.string.d3);
                item.actionText = params.context.getString(R.string.d1);
                item.actionClickListener = new TaskResultParams.OpenBatterySaverAction(params);
                item.cardClickListener = item.actionClickListener;
                // A battery level below 40 percent raises this card to priority 1; e.g. 39 gives
                // 1, 40 gives 2.
                item.priority = BatteryStatusHelper.getBatteryPercent(params.context) < 40 ? 1 : 2;
                items.add(item);
            }
            if (params.source != 2) {
                CardResultItem item = new CardResultItem();
                item.iconResId = R.drawable.f8;
                item.title = params.context.getString(R.string.q4);
                MemoryUsage memoryUsage = PhoneBoostController.getInstance(params.context).memoryUsage;
                item.description = SizeFormatter.formatSize(memoryUsage.getUsedBytes()) + "/" + SizeFormatter.formatSize(memoryUsage.totalBytes);
                item.showProgress = true;
                // Used memory as an integer percent, truncated; e.g. 3 GB used of 4 GB gives 75,
                // and a zero total gives 0 instead of dividing by zero. At 60 or more the bar uses
                // R.color.fg, below that R.color.ff.
                item.progress = memoryUsage.totalBytes == 0L ? 0 : (int) (memoryUsage.getUsedBytes() * 100L / memoryUsage.totalBytes);
                int colorRes = item.progress >= 60 ? R.color.fg : R.color.ff;
                item.progressColor = ContextCompat.getColor(params.context, colorRes);
                item.progressBackgroundColor = ContextCompat.getColor(params.context, R.color.fc);
                item.actionText = params.context.getString(R.string.bm);
                item.actionClickListener = new TaskResultParams.OpenMemoryBoostAction(params);
                item.cardClickListener = item.actionClickListener;
                item.priority = 2;
                items.add(item);
            }
            if (params.source != 1) {
                CardResultItem item = new CardResultItem();
                item.iconResId = R.drawable.ga;
                item.title = params.context.getString(R.string.ux);
                StorageUtils.StorageInfo storageInfo = StorageUtils.getStorageInfo(Environment.getExternalStorageDirectory()
                        .getAbsolutePath());
                // Used space is total minus free on external storage; e.g. 64 GB total with 16 GB
                // free gives 75 percent, below the 85 threshold that switches the bar to
                // R.color.fg.
                long usedSize = storageInfo.totalSize - storageInfo.freeSize;
                long totalSize = storageInfo.totalSize;
                String usedText = SizeFormatter.formatSize(usedSize);
                String totalText = SizeFormatter.formatSize(totalSize);
                item.progress = totalSize == 0L ? 0 : (int) (usedSize * 100L / totalSize);
                int colorRes = item.progress >= 85 ? R.color.fg : R.color.ff;
                item.progressColor = ContextCompat.getColor(params.context, colorRes);
                item.progressBackgroundColor = ContextCompat.getColor(params.context, R.color.fc);
                item.showProgress = true;
                item.description = usedText + "/" + totalText;
                item.actionText = params.context.getString(R.string.d_);
                item.actionClickListener = new TaskResultParams.OpenJunkCleanAction(params);
                item.cardClickListener = item.actionClickListener;
                item.priority = 2;
                items.add(item);
            }
            if (params.source != 3) {
                CardResultItem item = new CardResultItem();
                item.iconResId = R.drawable.dp;
                item.title = params.context.getString(R.string.zh);
                item.description = params.context.getString(R.string.d4);
                item.actionText = params.context.getString(R.string.d1);
                item.actionClickListener = new TaskResultParams.OpenCpuCoolerAction(params);
                item.cardClickListener = item.actionClickListener;
                item.priority = 2;
                items.add(item);
            }
            if (!ToolbarSettings.isEnabled(ToolbarController.getInstance(params.context).appContext)) {
                CardResultItem item = new CardResultItem();
                item.iconResId = R.drawable.fj;
                item.title = params.context.getString(R.string.a0q);
                item.description = params.context.getString(R.string.l3);
                item.actionText = params.context.getString(R.string.kw);
                item.actionClickListener = new TaskResultParams.EnableToolbarAction(params);
                item.cardClickListener = item.actionClickListener;
                item.priority = 2;
                items.add(item);
            }
            if (params.source != 7) {
                CardResultItem item = new CardResultItem();
                item.iconResId = R.drawable.fb;
                item.title = params.context.getString(R.string.a03);
                item.description = params.context.getString(R.string.d6);
                item.actionText = params.context.getString(R.string.d1);
                item.actionClickListener = new TaskResultParams.OpenNetworkAnalysisAction(params);
                item.cardClickListener = item.actionClickListener;
                item.priority = 2;
                items.add(item);
            }
            // The app manager card has no condition, so at least one item always reaches
            // sortItems.
            CardResultItem item = new CardResultItem();
            item.iconResId = R.drawable.cs;
            item.title = params.context.getString(R.string.z7);
            item.description = params.context.getString(R.string.d2);
            item.actionText = params.context.getString(R.string.d1);
            item.actionClickListener = new TaskResultParams.OpenAppManagerAction(params);
            item.cardClickListener = item.actionClickListener;
            item.priority = 2;
            items.add(item);
            // The permission guide card is offered only when the context is an Activity and the
            // permission is missing.
            if (params.context instanceof Activity && !PermissionGuideHelper.hasPermission(params.context)) {
                CardResultItem extraItem = new CardResultItem();
                extraItem.iconResId = R.drawable.fl;
                extraItem.title = params.context.getString(R.string.rm);
                extraItem.description = params.context.getString(R.string.l1);
                extraItem.actionText = params.context.getString(R.string.kw);
                extraItem.actionClickListener = new TaskResultParams.OpenPermissionGuideAction(params);
                extraItem.cardClickListener = extraItem.actionClickListener;
                extraItem.priority = 2;
                items.add(extraItem);
            }
            if (params.source != 8) {
                CardResultItem extraItem = new CardResultItem();
                extraItem.iconResId = R.drawable.g8;
                extraItem.title = params.context.getString(R.string.a0l);
                extraItem.description = params.context.getString(R.string.cp);
                extraItem.actionText = params.context.getString(R.string.d1);
                extraItem.actionClickListener = new TaskResultParams.OpenSimilarPhotoAction(params);
                extraItem.cardClickListener = extraItem.actionClickListener;
                extraItem.priority = 2;
                items.add(extraItem);
            }
            // The sorted list is used from here on; the ad and header are inserted after sorting
            // so their positions are not reordered.
            List<ResultItem> resultItems = TaskResultParams.sortItems(items);
            params.prepareItems(resultItems);
            // The ad is inserted only when at least 2 items exist, since add at index 2 needs that
            // size; e.g. with 10 cards the ad becomes the third entry.
            if (!AppVerifier.isLicensedOrOfficial(params.context) & resultItems.size() >= 2) {
                resultItems.add(2, params.createAdItem());
            }
            // The header from the fragment's arguments goes first unless it is empty or the source
            // is 4; an ad inserted earlier then moves to index 3.
            if (!TextUtils.isEmpty(params.headerText) && params.source != 4) {
                HeaderResultItem headerItem = new HeaderResultItem();
                headerItem.headerText = params.headerText;
                resultItems.add(0, headerItem);
            }

            // Views and itemViews from any earlier bind are replaced by this one.
            removeAllViews();
            itemViews = new ArrayList<>();
            ResultItemViewFactory itemViewFactory = new ResultItemViewFactory(getContext());
            for (ResultItem resultItem : resultItems) {
                TaskResultItemView<?> itemView;
                // Each item type maps to one view class: header to AdView, card to InfoView, ad to
                // AppListView; any other type gets no view.
                if (resultItem instanceof HeaderResultItem) {
                    AdView headerView = new AdView(itemViewFactory.context);
                    itemView = headerView;
                    headerView.setData((HeaderResultItem) resultItem);
                } else if (resultItem instanceof CardResultItem) {
                    InfoView cardView = new InfoView(itemViewFactory.context);
                    itemView = cardView;
                    cardView.setData((CardResultItem) resultItem);
                } else if (resultItem instanceof AdResultItem) {
                    AppListView adView = new AppListView(itemViewFactory.context);
                    itemView = adView;
                    adView.setData((AdResultItem) resultItem);
                } else {
                    itemView = null;
                }
                if (itemView != null) {
                    LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT);
                    // 5 dp converted to pixels for all four margins, e.g. 10 px at a density of 2.
                    int paddingPx = DimensionUtils.dpToPx(getContext(), 5f);
                    lp.setMargins(paddingPx, paddingPx, paddingPx, paddingPx);
                    addView(itemView, lp);
                    // bind runs after the view is added, and only views created here enter
                    // itemViews, so unbindAll reaches each of them.
                    itemView.bind();
                    itemViews.add(itemView);
                }
            }
        }
    }

    public final void unbindAll() {
        // Before any bind itemViews is null and nothing happens; otherwise each view from the last
        // bind is unbound.
        if (itemViews != null) {
            for (TaskResultItemView itemView : itemViews) {
                itemView.unbind();
            }
        }
    }
}
