/*
 * Binds the task result's AdView card for JunkCleanTaskResultTopCard in a plain activity and
 * follows it through its placement's presenter and the ads that AdServer answers with. Each test
 * builds an AdTestEnv, enables the placement with some set of providers, binds a card through
 * bindCard, then runs the main looper until the card's visibility, a log line or a preload state
 * changes. The cases cover falling through to Garleno, picture reuse by a second card, unbinding
 * before the delayed show, all providers failing, and a preloaded ad handed to the next request.
 */
package com.alsato.boost.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsato.boost.R;
import com.alsato.boost.common.taskresult.model.HeaderResultItem;
import com.alsato.boost.common.taskresult.view.AdView;
import com.welvelix.common.Logger2;
import com.welvelix.common.ad.AdPreloadController;
import com.welvelix.common.ad.presenter.AdPresenter;
import com.welvelix.common.ad.presenter.NativeAndBannerPresenter;
import com.welvelix.common.ad.config.AdConfigManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import localserver.AdServer;

/**
 * A native card in a screen: the task result's ad card asks MvpAdManager for its placement's
 * presenter, which walks its providers; the first ad that loads is shown in the card.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeCardAdTest {
    private static final String PLACEMENT = "JunkCleanTaskResultTopCard";
    private static final String ADMOB_INIT = "%7B%22appId%22%3A%22local%22%7D";
    private static final String MOPUB_INIT = "%7B%22adUnitId%22%3A%22local%22%7D";

    /**
     * The shared server is started once per class, before any card asks for an ad; the tests later
     * read its request log through the same shared instance.
     */
    @BeforeClass
    public static void startAdServer() throws Exception {
        AdServer.shared();
    }

    @Test
    public void garlenoAdFromTheLocalAdServerShowsInTheTaskResultCard() throws Exception {
        AdTestEnv env = new AdTestEnv();
        // The stand-in vendors answer no fill first, so the presenter walks on to Garleno.
        env.enable(PLACEMENT, AdTestEnv.NATIVE_UNIT, "Admob_Native", "Mopub_Native", "Garleno_Native")
                .put("AdInitInfo_Admob", ADMOB_INIT).put("AdInitInfo_Mopub", MOPUB_INIT);
        final AdView card = bindCard(env);
        assertEquals(View.GONE, card.getVisibility());

        // The card starts GONE and turns VISIBLE only once an ad has been put into it.
        AdTestEnv.await(() -> card.getVisibility() == View.VISIBLE);
        ViewGroup adContainer = card.findViewById(R.id.yc);
        TextView title = adContainer.findViewById(R.id.tv_ad_title);
        assertEquals("Battery Doctor Lite", title.getText().toString());
        assertEquals("Longer battery life in one tap", ((TextView) adContainer.findViewById(R.id.tv_ad_body)).getText().toString());
        assertEquals("Install", ((TextView) adContainer.findViewById(R.id.btn_ad_cta)).getText().toString());
        // Showing records the placement's last show time in AdConfigManager; the 60 s window
        // leaves room for the waits above.
        assertTrue(System.currentTimeMillis() - AdConfigManager.getInstance().getLastShowTime(PLACEMENT) < 60000);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void secondCardShowsItsPicturesFromTheSdkCacheUnderNativeGraphics() throws Exception {
        AdTestEnv env = new AdTestEnv();
        env.enable(PLACEMENT, AdTestEnv.NATIVE_UNIT, "Garleno_Native");
        final AdView first = bindCard(env);
        AdTestEnv.await(() -> first.getVisibility() == View.VISIBLE);
        // This counts the /img/ requests seen after the first card. If the second card fetched its
        // pictures again, the count checked below would be larger.
        int pictureRequests = AdServer.shared().getServer().getCalls("/img/").size();

        final AdView second = bindCard(env);
        AdTestEnv.await(() -> second.getVisibility() == View.VISIBLE);
        assertEquals(pictureRequests, AdServer.shared().getServer().getCalls("/img/").size());
    }

    @Test
    public void unbindBeforeTheFirstSecondEndsDropsTheDelayedShow() throws Exception {
        AdTestEnv env = new AdTestEnv();
        env.enable(PLACEMENT, AdTestEnv.NATIVE_UNIT, "Garleno_Native");
        AdView card = bindCard(env);
        // adPresenter is a private field of AdView, read by reflection so that the test can poll
        // isLoaded directly.
        AdPresenter presenter = ReflectionHelpers.getField(card, "adPresenter");
        // Loaded with the clock still at bind, so the show is posted for 1000 ms after bind.
        long end = System.currentTimeMillis() + 10000;
        while (!presenter.isLoaded()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            // idle() runs only work that is due now and does not move the clock. AdTestEnv.await
            // would move it 10 ms each round and could let the delayed show run early.
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Unbinding before the posted show and then idling 1500 ms, past the 1000 ms mark, checks
        // that the show was dropped: the card stays GONE and R.id.yc gets no child.
        card.unbind();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.GONE, card.getVisibility());
        assertEquals(0, ((ViewGroup) card.findViewById(R.id.yc)).getChildCount());
    }

    @Test
    public void onlyNoFillProvidersLeaveTheCardHiddenAndReportAnError() throws Exception {
        AdTestEnv env = new AdTestEnv();
        env.enable(PLACEMENT, "local-unit", "Admob_Native", "Mopub_Native")
                .put("AdInitInfo_Admob", ADMOB_INIT).put("AdInitInfo_Mopub", MOPUB_INIT);
        // Raised to debug so that the AdView error line reaches ShadowLog, where reported looks
        // for it; the finally block sets the level back to error for later tests.
        Logger2.setLogLevel(Logger2.LEVEL_DEBUG);
        try {
            AdView card = bindCard(env);
            AdTestEnv.await(() -> reported("AdView", "==> onAdError"));
            assertEquals(View.GONE, card.getVisibility());
            assertEquals(0, ((ViewGroup) card.findViewById(R.id.yc)).getChildCount());
        } finally {
            Logger2.setLogLevel(Logger2.LEVEL_ERROR);
        }
    }

    @Test
    public void preloadedCardIsHandedToTheNextRequestOfItsPlacement() throws Exception {
        AdTestEnv env = new AdTestEnv();
        env.enable(PLACEMENT, AdTestEnv.NATIVE_UNIT, "Garleno_Native");
        // Before PreloadEnabled is set, the placement reports no loaded ad; after it is set, the
        // same call returns true at once, and the test then waits for AdPreloadController to hold
        // the preloaded ad.
        assertFalse(MvpAdManager.isNativeAdLoaded(env.app, PLACEMENT));

        env.put("PreloadEnabled", "true");
        assertTrue(MvpAdManager.isNativeAdLoaded(env.app, PLACEMENT));
        AdTestEnv.await(() -> AdPreloadController.getInstance().isPreloaded(PLACEMENT));
        // getNativeAd takes the preloaded presenter: it comes back already loaded, and the
        // controller no longer lists the placement as preloaded.
        NativeAndBannerPresenter presenter = MvpAdManager.getNativeAd(env.app, PLACEMENT);
        assertTrue(presenter.isLoaded());
        assertFalse(AdPreloadController.getInstance().isPreloaded(PLACEMENT));
    }

    /**
     * Each call makes a new activity and card, so two calls give two separate cards over the same
     * AdTestEnv config. headerText is set to the placement name used by every test here.
     */
    private static AdView bindCard(AdTestEnv env) {
        // The card sits in a screen, as in the task result list.
        Activity screen = Robolectric.setupActivity(Activity.class);
        AdView card = new AdView(screen);
        screen.setContentView(card);
        HeaderResultItem item = new HeaderResultItem();
        item.headerText = PLACEMENT;
        card.setData(item);
        card.bind();
        return card;
    }

    private static boolean reported(String tag, String message) {
        // Logger2 writes "[name] message" under the app's one tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Matches a substring of each logged message, whatever its tag or priority. For
            // example, reported("AdView", "==> onAdError") looks for "[AdView] ==> onAdError".
            if (item.msg.contains("[" + tag + "] " + message)) {
                return true;
            }
        }
        return false;
    }
}
