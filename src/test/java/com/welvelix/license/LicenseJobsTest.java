/*
 * Runs the license code end to end under Robolectric. It covers the upgrade screen's product list
 * and its purchase and restore buttons, and the license recheck that downgrades a Pro state with
 * nothing behind it. It also covers a purchase installed in PaidBillingClient that makes the user
 * Pro and turns ads off, the developer screen that shows and clears the cached license, and the
 * remove-ads screen that hands on to the upgrade screen. setUp resets the singletons so each test
 * gets a new LicenseController. Billing work on other threads is awaited by polling the controller
 * while idling the main looper.
 */
package com.welvelix.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.common.config.AdConfigStrings;
import com.alsato.boost.main.ui.activity.FCLicenseUpgradeActivity;
import com.alsato.boost.main.ui.activity.SuggestRemoveAdsActivity;
import com.alsato.boost.main.ui.activity.developer.LicenseDeveloperActivity;
import com.android.billingclient.api.PaidBillingClient;
import com.welvelix.license.check.LicenseChecker;
import com.welvelix.license.core.LicenseController;
import com.welvelix.license.core.LicenseLocalStore;
import com.welvelix.license.core.model.LicenseState;
import com.welvelix.license.core.model.LicenseType;
import com.welvelix.license.ui.LicenseCheckHelper;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class LicenseJobsTest {
    private Application app;
    private LicenseController controller;

    @Before
    public void setUp() throws Exception {
        // Clears each singleton's static instance by reflection, because static fields outlive a
        // single test in Robolectric's sandbox and would otherwise carry state from an earlier
        // test.
        for (Class<?> type : new Class<?>[]{LicenseController.class, LicenseLocalStore.class,
                Class.forName("com.welvelix.license.check.LicenseChecker$Holder")}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        app = RuntimeEnvironment.getApplication();
        LicenseController.init(app);
        controller = LicenseController.getInstance(app);
    }

    @After
    public void tearDown() {
        // Called after every test, the counterpart of the install one test makes.
        PaidBillingClient.uninstall();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the billing work on other threads has changed the license. */
    private void idleUntilFree() throws InterruptedException {
        // At most 500 rounds of 10 ms, about 5 seconds, ending as soon as the controller is no
        // longer Pro. The idle after the loop runs whatever the downgrade posted.
        for (int i = 0; i < 500 && controller.isPro(); i++) {
            idle();
            Thread.sleep(10);
        }
        idle();
    }

    private static View row(RecyclerView list, int position) {
        // A measure and layout pass is needed before RecyclerView binds any rows; without it
        // findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void upgradeScreenListsProductsAndPurchaseFailsAsBillingUnavailable() {
        FCLicenseUpgradeActivity activity = Robolectric.buildActivity(FCLicenseUpgradeActivity.class).setup().get();
        idle();

        // The products of MainApplication's IabConfigSource, as the app starts with no remote config.
        RecyclerView list = activity.findViewById(R.id.rv_upgrade_options);
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("1 month", text(row(list, 0), R.id.tv_period));
        assertEquals("3 months", text(row(list, 1), R.id.tv_period));
        // The third row's period isn't checked, only that it shows no free-trial label.
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.tv_free_trial).getVisibility());
        assertEquals("12 months", text(row(list, 3), R.id.tv_period));
        assertEquals("3-day free trial", text(row(list, 3), R.id.tv_free_trial));

        // Buying the 12-month product ends in the billing-unavailable dialog. The purchase loading
        // dialog is gone again, and the user stays free.
        row(list, 3).performClick();
        idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("GPBillingUnavailableDialogFragment"));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("loading_for_purchase_iab_pro"));
        assertFalse(controller.isPro());
    }

    @Test
    public void restoreFindsNoPurchase() {
        FCLicenseUpgradeActivity activity = Robolectric.buildActivity(FCLicenseUpgradeActivity.class).setup().get();
        idle();

        ViewGroup buttons = activity.findViewById(R.id.ll_right_button_container);
        // The first right button in the title bar starts a restore.
        buttons.getChildAt(0).findViewById(R.id.ib_right_button).performClick();
        idle();
        // With nothing purchased, the restore ends in this toast and its loading dialog is
        // removed.
        assertEquals(app.getString(R.string.toast_no_pro_purchased), ShadowToast.getTextOfLatestToast());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("loading_for_restore_iab_pro"));
        assertFalse(controller.isPro());
    }

    @Test
    public void dailyRecheckDropsUnbackedProAndTheDowngradeNoticeShows() throws Exception {
        // A free user stays free: the unpaid store has nothing to apply or to check.
        controller.setLicenseInfo(LicenseController.createFreeLicenseInfo());
        LicenseChecker.getInstance(app).queryPurchases();
        LicenseChecker.getInstance(app).checkLicenseIfNeeded();
        idle();
        assertFalse(controller.isPro());
        // A free license carries downgrade reason 0.
        assertEquals(0, controller.getDowngradeReason());

        LicenseState.ProLicenseInfo proInfo = new LicenseState.ProLicenseInfo();
        proInfo.licenseType = LicenseType.PLAY_PRO_IAB;
        // A Pro license with no purchase behind it.
        controller.setLicenseInfo(proInfo);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LicenseCheckHelper helper = new LicenseCheckHelper(host);
        // Registered on the default bus so the downgrade shows its dialog on host. Unregistering
        // in finally keeps the helper off the bus even if the wait throws.
        EventBus.getDefault().register(helper);
        try {
            LicenseChecker.getInstance(app).checkLicenseIfNeeded();
            // The recheck completes on other threads, so the test waits until isPro turns false.
            idleUntilFree();
        } finally {
            EventBus.getDefault().unregister(helper);
        }

        assertTrue(controller.getLicenseInfo() instanceof LicenseState.FreeLicenseInfo);
        assertEquals(LicenseController.DOWNGRADE_REASON_PRO_REMOVED, controller.getDowngradeReason());
        assertNotNull(host.getSupportFragmentManager().findFragmentByTag("license_downgraded_dialog"));
    }

    @Test
    public void lapsedSubscriptionIsAskedAgainAndRecheckRunsOnceADay() throws Exception {
        LicenseState.SubscriptionLicenseInfo subInfo = new LicenseState.SubscriptionLicenseInfo();
        subInfo.licenseType = LicenseType.PLAY_PRO_IAB;
        subInfo.productId = "pro_1m";
        subInfo.purchaseToken = "token-1";
        subInfo.valid = true;
        // A subscription that ended a second ago but is still marked valid.
        subInfo.expireTime = System.currentTimeMillis() - 1000L;
        controller.setLicenseInfo(subInfo);

        LicenseChecker.getInstance(app).checkLicenseIfNeeded();
        idleUntilFree();
        assertFalse(controller.isPro());
        assertEquals(LicenseController.DOWNGRADE_REASON_SUBSCRIPTION_EXPIRED, controller.getDowngradeReason());

        LicenseState.ProLicenseInfo proInfo = new LicenseState.ProLicenseInfo();
        proInfo.licenseType = LicenseType.PLAY_PRO_IAB;
        controller.setLicenseInfo(proInfo);
        // A check right after the previous one leaves this unbacked Pro license in place, where
        // the previous test saw the same kind of license dropped.
        LicenseChecker.getInstance(app).checkLicenseIfNeeded();
        // Sleep and idle give any background work time to land before the Pro state is read.
        Thread.sleep(100);
        idle();
        assertTrue(controller.isPro());
    }

    @Test
    public void ownedPurchaseMakesTheUserProWhichHidesAds() throws Exception {
        // Ads start enabled for a free user.
        assertTrue(AdConfigStrings.isAdEnabled(app));
        PaidBillingClient.install("pro_lifetime");
        // With pro_lifetime installed, querying purchases makes the user Pro with no downgrade
        // reason and turns ads off.
        LicenseChecker.getInstance(app).queryPurchases();
        idle();
        assertTrue(controller.isPro());
        assertFalse(AdConfigStrings.isAdEnabled(app));
        assertEquals(0, controller.getDowngradeReason());

        FCLicenseUpgradeActivity activity = Robolectric.buildActivity(FCLicenseUpgradeActivity.class).setup().get();
        idle();
        // A Pro user sees the license status and no product list.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.v_license_status).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rv_upgrade_options).getVisibility());
    }

    /**
     * Walks the views depth first and appends each non-empty TextView's text plus a newline, so a
     * label and its value in one row read as "label\nvalue\n".
     */
    private static void collectTexts(View view, StringBuilder out) {
        if (view instanceof TextView) {
            if (((TextView) view).length() > 0) {
                out.append(((TextView) view).getText()).append('\n');
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void licenseDeveloperScreenShowsTheStateAndClearsIt() {
        LicenseState.SubscriptionLicenseInfo subInfo = new LicenseState.SubscriptionLicenseInfo();
        subInfo.licenseType = LicenseType.PLAY_PRO_IAB;
        subInfo.valid = true;
        subInfo.startTime = 1000L;
        // 86400000 ms is 24 hours, so the subscription ends a day from now and is still current.
        subInfo.expireTime = System.currentTimeMillis() + 86400000L;
        controller.setLicenseInfo(subInfo);

        LicenseDeveloperActivity activity = Robolectric.buildActivity(LicenseDeveloperActivity.class).setup().get();
        StringBuilder texts = new StringBuilder();
        ViewGroup list = activity.findViewById(com.alsato.boost.R.id.ss);
        collectTexts(list, texts);
        // The full dump is the failure message, so a mismatch shows every text found.
        assertTrue(texts.toString(), texts.toString().contains("License Status\nOK\n"));
        assertTrue(texts.toString(), texts.toString().contains("is Pro License\nYES\n"));
        assertTrue(texts.toString(), texts.toString().contains("Sub start & end time"));

        // Picks the child whose texts contain "Clear cached license"; if several match, the last
        // one is kept.
        View clearItem = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder itemTexts = new StringBuilder();
            collectTexts(list.getChildAt(i), itemTexts);
            if (itemTexts.toString().contains("Clear cached license")) {
                clearItem = list.getChildAt(i);
            }
        }
        clearItem.performClick();
        // Clearing leaves no license info at all, not a free one.
        assertNull(controller.getLicenseInfo());
    }

    @Test
    public void removeAdsOfferWithoutAPriceOpensTheUpgradeScreen() {
        SuggestRemoveAdsActivity activity = Robolectric.buildActivity(SuggestRemoveAdsActivity.class).setup().get();
        idle();

        activity.findViewById(com.alsato.boost.R.id.bz).performClick();
        // The click started the upgrade screen, read from the application's queue of started
        // activities, and finished this one.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(FCLicenseUpgradeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
