package com.alsato.boost;

import com.alsato.boost.applock.business.lockingscreen.AppLockingActivity;
import com.alsato.boost.applock.service.AppLockMonitorService;
import com.alsato.boost.applock.ui.presenter.AppLockAppListPresenter;
import com.alsato.boost.chargemonitor.ui.activity.ChargeMonitorActivity;
import com.alsato.boost.clipboardmanager.ui.presenter.ClipboardManagerPresenter;
import com.alsato.boost.common.MemoryColorManager;
import com.alsato.boost.cpucooler.ui.presenter.CpuCoolerPresenter;
import com.alsato.boost.main.ui.presenter.AdvancedPresenter;
import com.alsato.boost.main.ui.presenter.EntryPresenter;
import com.alsato.boost.main.ui.presenter.MainPresenter;
import com.alsato.boost.main.ui.presenter.MorePresenter;
import com.alsato.boost.networkanalysis.ui.activity.NetworkAnalysisMainActivity;
import com.alsato.boost.notificationclean.ui.presenter.NotificationCleanMainPresenter;
import com.alsato.boost.phoneboost.model.MemoryUsageEvent;
import com.alsato.boost.toolbar.service.ToolbarService;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

/**
 * Index EventBus consults to find a class's subscriber methods without scanning the class by
 * reflection. Each listed method name and event class must match a subscribing method on that
 * class exactly. If a handler is renamed or its parameter type changes without updating its entry,
 * that class fails to register.
 */
public final class AppEventBusIndex implements SubscriberInfoIndex {

    /**
     * Keyed by the exact subscriber class, so there is one entry per class and a subclass is not
     * found under its parent's key. The map is filled only during class initialization and only
     * read afterwards, so lookups need no locking.
     */
    private static final Map<Class<?>, SubscriberInfo> subscriberInfoMap = new HashMap<>();

    static {
        putSubscriberInfo(new SimpleSubscriberInfo(MorePresenter.class, true,
                new SubscriberMethodInfo[]{new SubscriberMethodInfo("onIndexColorsUpdateEvent", MemoryColorManager.ColorSchemeEvent.class, ThreadMode.MAIN)}));
        // EntryPresenter listens to two unrelated event types. The event type picks which handler
        // runs, not the order in the array.
        putSubscriberInfo(new SimpleSubscriberInfo(EntryPresenter.class, true,
                new SubscriberMethodInfo[]{new SubscriberMethodInfo("onMemoryUsageUpdateEvent", MemoryUsageEvent.class, ThreadMode.MAIN)
                        , new SubscriberMethodInfo("onIndexColorsUpdateEvent", MemoryColorManager.ColorSchemeEvent.class, ThreadMode.MAIN)}));
        // This presenter takes NotificationCleanFinishedEvent, a different class from the
        // NotificationCleanCompleteEvent the service below handles, though both handlers share a
        // method name.
        putSubscriberInfo(new SimpleSubscriberInfo(NotificationCleanMainPresenter.class, true,
                new SubscriberMethodInfo[]{new SubscriberMethodInfo("onNotificationCleanComplete", com.alsato.boost.notificationclean.business.event.NotificationCleanFinishedEvent.class, ThreadMode.MAIN)}));
        putSubscriberInfo(new SimpleSubscriberInfo(ClipboardManagerPresenter.class, true,
                new SubscriberMethodInfo[]{new SubscriberMethodInfo("onClipContentChangedEvent", com.alsato.boost.clipboardmanager.model.ClipContentChangedEvent.class, ThreadMode.MAIN)}));
        // MemoryUsageEvent is delivered to every registered EntryPresenter, MemoryColorManager and
        // this service.
        putSubscriberInfo(new SimpleSubscriberInfo(ToolbarService.class, true,
                new SubscriberMethodInfo[]{new SubscriberMethodInfo("onNetworkStateUpdate", com.alsato.boost.networkanalysis.model.NetworkStateUpdateEvent.class, ThreadMode.MAIN)
                        , new SubscriberMethodInfo("onFlashlightStateUpdate", com.alsato.boost.toolbar.model.ToolbarState.class, ThreadMode.MAIN)
                        , new SubscriberMethodInfo("onCpuTemperatureUpdate", com.alsato.boost.cpucooler.model.CpuTemperatureUpdateEvent.class, ThreadMode.MAIN)
                        , new SubscriberMethodInfo("onRamUsageStateUpdate", MemoryUsageEvent.class, ThreadMode.MAIN)}));
        putSubscriberInfo(new SimpleSubscriberInfo(com.alsato.boost.notificationclean.service.NotificationCleanService.class, true,
                new SubscriberMethodInfo[]{new SubscriberMethodInfo("onNotificationCleanComplete", com.alsato.boost.notificationclean.business.event.NotificationCleanCompleteEvent.class, ThreadMode.MAIN)
                        , new SubscriberMethodInfo("onNotificationCleanAllComplete", com.alsato.boost.notificationclean.business.event.NotificationCleanAllCompleteEvent.class, ThreadMode.MAIN)
                        , new SubscriberMethodInfo("onNotificationCleanEnabled", com.alsato.boost.notificationclean.business.event.NotificationCleanEnabledEvent.class, ThreadMode.MAIN)
                        , new SubscriberMethodInfo("onNotificationCleanDisabled", com.alsato.boost.notificationclean.business.event.NotificationCleanDisabledEvent.class, ThreadMode.MAIN)}));
        putSubscriberInfo(new SimpleSubscriberInfo(MainPresenter.class, true,
                new SubscriberMethodInfo[]{new SubscriberMethodInfo("onIndexColorsUpdateEvent", MemoryColorManager.ColorSchemeEvent.class, ThreadMode.MAIN)}));
        // No thread mode is given here, so the library default applies and the handler runs on the
        // posting thread rather than the main thread. The same holds for MemoryColorManager and
        // AppLockAppListPresenter below.
        putSubscriberInfo(new SimpleSubscriberInfo(AppLockMonitorService.class, true,
                new SubscriberMethodInfo[]{new SubscriberMethodInfo("onUnlockAppSucceed", com.alsato.boost.applock.business.event.UnlockAppSucceedEvent.class)}));
        putSubscriberInfo(new SimpleSubscriberInfo(NetworkAnalysisMainActivity.class, true,
                new SubscriberMethodInfo[]{new SubscriberMethodInfo("onNetworkStateUpdate", com.alsato.boost.networkanalysis.model.NetworkStateUpdateEvent.class, ThreadMode.MAIN)}));
        putSubscriberInfo(new SimpleSubscriberInfo(MemoryColorManager.class, true,
                new SubscriberMethodInfo[]{new SubscriberMethodInfo("onMemoryUsageUpdateEvent", MemoryUsageEvent.class)}));
        putSubscriberInfo(new SimpleSubscriberInfo(CpuCoolerPresenter.class, true,
                new SubscriberMethodInfo[]{new SubscriberMethodInfo("onCpuTemperatureUpdateEvent", com.alsato.boost.cpucooler.model.CpuTemperatureUpdateEvent.class, ThreadMode.MAIN)}));
        putSubscriberInfo(new SimpleSubscriberInfo(AppLockingActivity.class, true,
                new SubscriberMethodInfo[]{new SubscriberMethodInfo("onDismissLockingScreenEvent", com.alsato.boost.applock.business.lockingscreen.LockingScreenEvents.DismissLockingScreenEvent.class, ThreadMode.MAIN)
                        , new SubscriberMethodInfo("onReInitFingerprintEvent", com.alsato.boost.applock.business.lockingscreen.LockingScreenEvents.ReInitFingerprintEvent.class, ThreadMode.MAIN)}));
        // Both handlers are named onEvent, and only their event classes tell them apart, so each
        // event type reaches just one of them.
        putSubscriberInfo(new SimpleSubscriberInfo(com.alsato.boost.appmanager.ui.fragment.AppManagerEventHandler.class, true,
                new SubscriberMethodInfo[]{new SubscriberMethodInfo("onEvent", com.alsato.boost.appmanager.core.AppSizeCache.AppUninstallEvent.class, ThreadMode.MAIN)
                        , new SubscriberMethodInfo("onEvent", com.alsato.boost.appmanager.core.AppSizeCache.AppManagerInstallEvent.class, ThreadMode.MAIN)}));
        putSubscriberInfo(new SimpleSubscriberInfo(ChargeMonitorActivity.class, true,
                new SubscriberMethodInfo[]{new SubscriberMethodInfo("onChargeStatusChanged", com.alsato.boost.chargemonitor.battery.ChargeMonitor.ChargeStatusChangedEvent.class, ThreadMode.MAIN)}));
        putSubscriberInfo(new SimpleSubscriberInfo(AdvancedPresenter.class, true,
                new SubscriberMethodInfo[]{new SubscriberMethodInfo("onIndexColorsUpdateEvent", MemoryColorManager.ColorSchemeEvent.class, ThreadMode.MAIN)
                        , new SubscriberMethodInfo("onNewGameInstallEvent", com.alsato.boost.gameboost.model.NewGameInstallEvent.class, ThreadMode.MAIN)
                        , new SubscriberMethodInfo("onNewGameRemoveEvent", com.alsato.boost.gameboost.model.NewGameRemoveEvent.class, ThreadMode.MAIN)}));
        putSubscriberInfo(new SimpleSubscriberInfo(AppLockAppListPresenter.class, true,
                new SubscriberMethodInfo[]{new SubscriberMethodInfo("onLockEnabledChangedEvent", com.alsato.boost.applock.business.event.LockEnabledChangedEvent.class)
                        , new SubscriberMethodInfo("onRemoveApplockEvent", com.alsato.boost.applock.model.RemoveApplockEvent.class)}));
    }

    /**
     * A later entry for the same subscriber class replaces the earlier one.
     */
    private static void putSubscriberInfo(SubscriberInfo info) {
        subscriberInfoMap.put(info.getSubscriberClass(), info);
    }

    @Override
    public final SubscriberInfo getSubscriberInfo(Class<?> clazz) {
        // Returns null for a class not listed above, and EventBus then falls back to finding its
        // subscriber methods by reflection.
        SubscriberInfo info = subscriberInfoMap.get(clazz);
        if (info != null) {
            return info;
        }
        return null;
    }
}
