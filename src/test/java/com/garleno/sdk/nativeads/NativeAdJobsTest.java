/*
 * Runs the ad SDK's real network paths against a local HTTP server shared by the whole class. It
 * covers loading, request contents, image caching, rendering, impression and click tracking, the
 * privacy opt-out, crash logs and error codes. load starts a StaticNativeAdLoader whose callbacks
 * land in a Recorder, then polls until an ad or an error arrives; await and scrollAndWait idle the
 * main looper meanwhile so the SDK's posted work runs. The server logs every call, and tests read
 * that log by path prefix through getCalls and last. Because the log spans tests, they count calls
 * before and after a step or filter by response id.
 */
package com.garleno.sdk.nativeads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garleno.sdk.GarleNo;
import com.garleno.sdk.YAErrorCode;
import com.garleno.sdk.ads.YARewardedVideoAd;
import com.garleno.sdk.nativeads.listeners.NativeAdListener;
import com.garleno.sdk.nativeads.listeners.NativeAdResponseListener;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import localserver.AdServer;
import localserver.LocalServer;

/**
 * The SDK's jobs against the local ad server (stubs/server): the SDK is pointed at it through its
 * settings, and the server's inventory (ad-inventory.json) knows the token and ad unit below.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeAdJobsTest {
    private static final String TOKEN = "local-native-token";
    private static final String UNIT = "local-native-unit";

    /**
     * Set once in startServer and read by every test and helper.
     */
    private static LocalServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AdServer.shared().getServer();
        // An activity's window counts as shown, as on a device, so that ads can be seen.
        System.setProperty("robolectric.areWindowsMarkedVisible", "true");
        // Android always has a default handler for the SDK's crash handler to hand on to.
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            // Only installed when no default handler exists, so an existing one is kept.
            Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> throwable.printStackTrace());
        }
    }

    @AfterClass
    public static void stopMarkingWindowsVisible() {
        // Cleared so the property does not carry over to other test classes run in the same JVM.
        System.clearProperty("robolectric.areWindowsMarkedVisible");
    }

    @Test
    public void startUpTakesTheTokenAndFullScreenFormatsGetNoFill() throws Exception {
        GarleNo.init(RuntimeEnvironment.getApplication(), "local-app-token", true);
        GarleNo.getInstance().setLogLevel(Log.DEBUG);
        final List<String> events = new ArrayList<>();
        YARewardedVideoAd ad = GarleNo.getInstance().rewardedVideoAd("local-rewarded-unit");
        // A dynamic proxy records every listener callback, whatever its name, as the method name
        // followed by its first one or two arguments, so no method has to be written out.
        ad.setRewardedVideoAdListener((YARewardedVideoAd.RewardedVideoAdListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[]{YARewardedVideoAd.RewardedVideoAdListener.class},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        // For example, onLoadFailure with the unit and NO_FILL gives
                        // "onLoadFailure local-rewarded-unit " followed by the code, which is what
                        // the first event is compared with.
                        events.add(method.getName() + " " + args[0] + " " + (args.length > 1 ? args[1] : ""));
                        return null;
                    }
                }));
        ad.load();
        await(() -> !events.isEmpty());
        assertEquals("onLoadFailure local-rewarded-unit " + YAErrorCode.NO_FILL, events.get(0));
        boolean logged = false;
        // The |= keeps logged true once any GarleNo entry matches.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GarleNo")) {
            logged |= item.msg.equals("No fill for local-rewarded-unit");
        }
        assertTrue(logged);
    }

    @Test
    public void loadsAnAdFromDeviceInfoAndKeepsItsImagesOnDisk() throws Exception {
        // Counted beforehand because the shared log also holds image calls from earlier tests.
        int imagesBefore = server.getCalls("/img/").size();
        Recorder first = load(TOKEN, UNIT);

        // The last /ads call is the request this load sent. Its JSON must carry the token and
        // unit, the app id, device details that match Robolectric's Build and locale, and the
        // consent set in load.
        JSONObject request = new JSONObject(last("/ads").body);
        JSONObject app = request.getJSONObject("publisherApp");
        assertEquals(TOKEN, app.getString("accessToken"));
        assertEquals(UNIT, app.getString("adUnitId"));
        assertEquals("com.alsato.boost", app.getString("appId"));
        assertEquals("Static", app.getString("creativeType"));
        JSONObject device = request.getJSONObject("device");
        assertEquals(Build.MODEL, device.getString("deviceModel"));
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), device.getString("deviceOsVersion"));
        assertEquals("Smartphone", device.getString("deviceType"));
        assertEquals("Portrait", device.getString("deviceOrientation"));
        assertEquals(Locale.getDefault().getLanguage(), device.getString("deviceLanguage"));
        assertEquals(WebSettings.getDefaultUserAgent(RuntimeEnvironment.getApplication()), device.getString("userAgent"));
        assertFalse(device.getString("deviceId").isEmpty());
        assertTrue(request.getJSONObject("user").getBoolean("userConsent"));

        NativeAd ad = first.ad;
        assertEquals("Battery Doctor Lite", ad.getNativeAdInfo().getTitle());
        assertEquals("Install", ad.getNativeAdInfo().getCallToAction());
        assertEquals(4.5f, ad.getNativeAdInfo().getRating(), 0.001f);
        assertTrue(ad.getNativeAdInfo().getMediaUrl().endsWith("/img/media/101-portrait.png"));
        assertNotNull(ad.getIcon());
        assertNotNull(ad.getMedia());
        int imagesAfterFirst = server.getCalls("/img/").size();
        // One ad fetches at most its two images, icon and media.
        assertTrue(imagesAfterFirst - imagesBefore <= 2);

        // The second ad names the same images: they come from the disk cache, not the server.
        Recorder second = load(TOKEN, UNIT);
        assertNotNull(second.ad.getIcon());
        assertEquals(imagesAfterFirst, server.getCalls("/img/").size());
    }

    @Test
    public void rendersTheAdIntoTheAppsViews() throws Exception {
        StaticNativeAd ad = (StaticNativeAd) load(TOKEN, UNIT).ad;
        AdViews views = new AdViews(Robolectric.buildActivity(Activity.class).setup().get());
        views.render(ad, true);

        assertEquals("Battery Doctor Lite", views.title.getText().toString());
        assertEquals("Install", views.cta.getText().toString());
        // assertSame checks that the views show the very bitmaps the ad holds.
        assertSame(ad.getIcon(), ((BitmapDrawable) views.icon.getDrawable()).getBitmap());
        assertSame(ad.getMedia(), ((BitmapDrawable) views.media.getDrawable()).getBitmap());
        assertEquals(R.drawable.garleno_ads_optout, shadowOf(views.privacy.getDrawable()).getCreatedFromResId());

        try {
            // A fresh card rendered with no privacy view must be refused with
            // IllegalStateException and exactly this message.
            new AdViews(views.activity).render(ad, false);
            fail("rendered without a privacy view");
        } catch (IllegalStateException expected) {
            assertEquals("Missing privacyView", expected.getMessage());
        }
    }

    @Test
    public void impressionIsSentOnceAfterTheViewIsHalfVisibleForASecond() throws Exception {
        Recorder recorder = load(TOKEN, UNIT);
        // The first impression URL is a template. The SDK fills {deviceOrientation} before
        // sending, as the orientation=Portrait query checked below shows.
        String impressionUrl = recorder.ad.getNativeAdInfo().getNativeAdEvents()
                .getEvents(NativeTypes.NativeAdEventType.Impression)[0];
        String responseId = recorder.ad.getResponseId();
        AdViews views = new AdViews(Robolectric.buildActivity(Activity.class).setup().get());
        views.render((StaticNativeAd) recorder.ad, true);

        // 2000 px below a 470 px screen, then scrolled until a quarter of the ad shows: no impression.
        ScrollView scroll = new ScrollView(views.activity);
        LinearLayout column = new LinearLayout(views.activity);
        column.setOrientation(LinearLayout.VERTICAL);
        column.addView(new View(views.activity), new ViewGroup.LayoutParams(-1, 2000));
        column.addView(views.adView, new ViewGroup.LayoutParams(-1, 200));
        column.addView(new View(views.activity), new ViewGroup.LayoutParams(-1, 2000));
        scroll.addView(column);
        views.activity.setContentView(scroll);
        shadowOf(Looper.getMainLooper()).idle();
        int screen = views.activity.getWindow().getDecorView().getHeight();
        // Worked through for a 470 px screen: scrolling to 2000 − 470 + 50 = 1580 shows 1580 to
        // 2050, which is the top 50 px of the ad's 200 px, a quarter, below the half needed.
        scrollAndWait(scroll, 2000 - screen + 50);
        assertEquals(0, impressions(responseId));

        // At 2000 the whole ad is on screen, so after the delay the listener and the server each
        // see one impression.
        scrollAndWait(scroll, 2000);
        await(() -> recorder.impressions == 1);
        assertEquals(1, impressions(responseId));
        assertTrue(impressionUrl.contains("{deviceOrientation}"));
        assertTrue(last("/event/impression").query.endsWith("orientation=Portrait"));

        // Scrolling away and back fires onAdImpression a second time, yet the server still holds
        // one impression for this response.
        scrollAndWait(scroll, 0);
        scrollAndWait(scroll, 2000);
        await(() -> recorder.impressions == 2);
        assertEquals(1, impressions(responseId));
    }

    @Test
    public void viewBroughtOnScreenByATranslationIsReportedViewableOnItsRedraw() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        NativeAdView adView = new NativeAdView(activity);
        // Off screen at its first layout by translation alone; no background, as in the app's card.
        adView.setTranslationX(-2000);
        parent.addView(adView, new ViewGroup.LayoutParams(200, 200));
        activity.setContentView(parent);
        shadowOf(Looper.getMainLooper()).idle();
        List<Boolean> viewable = new ArrayList<>();
        // Held here: the helper keeps its listener weakly.
        BaseViewabilityMonitoringHelper.ViewabilityListener listener = viewable::add;
        adView.setViewabilityListener(listener);

        // Back on screen as an animation brings it: no layout, scroll or visibility change, only a redraw.
        adView.setTranslationX(0);
        // Drawing the parent into a bitmap of its own size is the redraw; after the translation it
        // is the only change the monitor can react to.
        parent.draw(new Canvas(Bitmap.createBitmap(parent.getWidth(), parent.getHeight(), Bitmap.Config.ARGB_8888)));
        // The expected calls are false while the view is off screen, then true once the redraw
        // finds it on screen.
        assertEquals(Arrays.asList(false, true), viewable);
    }

    @Test
    public void tapOnTitleIconMediaOrButtonReportsTheClickAndOpensTheClickThrough() throws Exception {
        Recorder recorder = load(TOKEN, UNIT);
        AdViews views = new AdViews(Robolectric.buildActivity(Activity.class).setup().get());
        views.render((StaticNativeAd) recorder.ad, true);
        // Counted first because the shared log holds clicks from earlier tests.
        int before = server.getCalls("/event/click").size();

        // Each of the four bound views must open the same landing URL with ACTION_VIEW. That gives
        // 4 clicks on the listener and, eventually, 4 new click events on the server.
        for (View view : new View[]{views.title, views.icon, views.media, views.cta}) {
            view.performClick();
            Intent opened = shadowOf(views.activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(server.getBaseUrl() + "/landing/101?app=com.alsato.boost", opened.getDataString());
        }
        assertEquals(4, recorder.clicks);
        await(() -> server.getCalls("/event/click").size() == before + 4);
        // The newest click event names this ad through its rid parameter.
        assertEquals(recorder.ad.getResponseId(), last("/event/click").param("rid"));
    }

    @Test
    public void privacyIconOpensTheOptOutPageWithTheUserId() throws Exception {
        Recorder recorder = load(TOKEN, UNIT);
        // The opt-out URL must carry the same deviceId the ad request sent.
        String deviceId = new JSONObject(last("/ads").body).getJSONObject("device").getString("deviceId");
        AdViews views = new AdViews(Robolectric.buildActivity(Activity.class).setup().get());
        views.render((StaticNativeAd) recorder.ad, true);

        views.privacy.performClick();

        Intent opened = shadowOf(views.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(server.getBaseUrl() + "/optout?userid=" + deviceId, opened.getDataString());
    }

    @Test
    public void uncaughtExceptionPostsTheCrashLog() throws Exception {
        // Each test's app start puts the app's handler over the SDK's, which installs once a process.
        ReflectionHelpers.setField(CrashReporter.getInstance(), "installed", false);
        load(TOKEN, UNIT);
        // Taken after the load, so only /log posts from here on are counted.
        int before = server.getCalls("/log").size();

        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("native ad crashed");
        });
        crashing.start();
        // join returns once the thread has died, after the uncaught-exception handlers have run.
        // The post to /log may still be under way, hence the await.
        crashing.join();

        await(() -> server.getCalls("/log").size() > before);
        JSONObject log = new JSONObject(last("/log").body);
        assertEquals("Android", log.getString("deviceOs"));
        JSONObject entry = log.getJSONArray("logs").getJSONObject(0);
        assertEquals("CRUSH", entry.getString("tag"));
        assertTrue(entry.getString("exception").contains("IllegalStateException: native ad crashed"));
    }

    @Test
    public void unknownAdUnitAndServerErrorReachOnFailureWithTheirCodes() throws Exception {
        // An unknown unit is answered as no fill; an unknown token is answered as a server error
        // whose exception carries HTTP status 401.
        Recorder unknownUnit = load(TOKEN, "unknown-unit");
        assertEquals(NativeTypes.ErrorCode.NO_FILL, unknownUnit.error);

        Recorder badToken = load("unknown-token", UNIT);
        assertEquals(NativeTypes.ErrorCode.SERVER_ERROR, badToken.error);
        assertTrue(badToken.exception.getMessage().contains("401"));
    }

    @Test
    public void serverErrorWithoutBodyReachesOnFailureWithItsCode() throws Exception {
        // Every path under /down/ answers 503 with no body, and the base-url system property sends
        // the SDK's requests there.
        server.route("/down/", call -> LocalServer.Reply.empty(503));
        System.setProperty("garleno.base_url", server.getBaseUrl() + "/down");
        try {
            Recorder down = load(TOKEN, UNIT);
            assertEquals(NativeTypes.ErrorCode.SERVER_ERROR, down.error);
            assertTrue(down.exception.getMessage().contains("503"));
        } finally {
            // Placed in finally so it runs even when an assertion above fails.
            AdServer.shared();
        }
    }

    /**
     * Consent is set true, which the request test reads back. The wait ends on whichever callback
     * comes first and fails after ten seconds.
     */
    private static Recorder load(String token, String unit) throws InterruptedException {
        final Recorder recorder = new Recorder();
        new StaticNativeAdLoader.Builder(RuntimeEnvironment.getApplication(), token, unit)
                .setNativeAdResponseListener(recorder)
                .setNativeAdListener(recorder)
                .setUserConsent(true)
                .setAgeRestrictedUser(false)
                .build()
                .load(new AdRequest.Builder().build());
        await(() -> recorder.ad != null || recorder.error != null);
        return recorder;
    }

    /**
     * Returns the most recent call whose path starts with prefix; it throws
     * IndexOutOfBoundsException when there is none.
     */
    private static LocalServer.Call last(String prefix) {
        List<LocalServer.Call> calls = server.getCalls(prefix);
        return calls.get(calls.size() - 1);
    }

    /**
     * Counts only impression events whose rid matches, so calls from other tests on the shared
     * server are left out.
     */
    private static int impressions(String responseId) {
        int count = 0;
        for (LocalServer.Call call : server.getCalls("/event/impression")) {
            count += responseId.equals(call.param("rid")) ? 1 : 0;
        }
        return count;
    }

    /** Scrolls, then lets more than the one-second impression delay pass. */
    private static void scrollAndWait(ScrollView scroll, int y) throws InterruptedException {
        scroll.scrollTo(0, y);
        // On a device the next frame's draw tells the scroll listeners; Robolectric draws no frames.
        ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
        // Real time passes in 20 ms steps for 1.5 s, and the main looper is idled at each step so
        // work posted meanwhile runs.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * The condition is checked first, so this returns at once if it already holds. Otherwise each
     * pass sleeps 10 ms and idles the main looper, failing with "timed out" after 10 s.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The fields are volatile because the SDK may call back on a thread other than the one polling
     * in await.
     */
    private static class Recorder implements NativeAdListener, NativeAdResponseListener {
        volatile NativeAd ad;
        volatile NativeTypes.ErrorCode error;
        volatile Exception exception;
        volatile int clicks;
        volatile int impressions;

        @Override
        public void onNativeAdResponse(NativeAd ad) {
            this.ad = ad;
        }

        @Override
        public void onFailure(NativeTypes.ErrorCode errorCode, Exception e) {
            // exception is written before error, so once a reader sees error set through the
            // volatile read, exception is visible too.
            exception = e;
            error = errorCode;
        }

        @Override
        public void onAdClicked() {
            clicks++;
        }

        @Override
        public void onAdImpression() {
            impressions++;
        }
    }

    /** The app's ad card, bound as its native ad provider binds it: each view handed in directly. */
    private static class AdViews {
        final Activity activity;
        final NativeAdView adView;
        final TextView title;
        final ImageView icon;
        final ImageView media;
        final Button cta;
        final ImageView privacy;

        /**
         * Builds five 40 by 40 views in one LinearLayout inside the NativeAdView, so each one can
         * be handed to the renderer directly.
         */
        AdViews(Activity activity) {
            this.activity = activity;
            adView = new NativeAdView(activity);
            LinearLayout content = new LinearLayout(activity);
            title = new TextView(activity);
            icon = new ImageView(activity);
            media = new ImageView(activity);
            cta = new Button(activity);
            privacy = new ImageView(activity);
            for (View view : new View[]{title, icon, media, cta, privacy}) {
                content.addView(view, new ViewGroup.LayoutParams(40, 40));
            }
            adView.addView(content, new ViewGroup.LayoutParams(-1, -2));
        }

        /**
         * When withPrivacy is false, null is passed as the privacy view, which renderAd refuses.
         */
        void render(StaticNativeAd ad, boolean withPrivacy) {
            new NativeStaticAdsRenderer(new ViewMapper.Builder().setMediaView(media).setIconView(icon)
                    .setCtaButtonView(cta).setTitleView(title).setPrivacyView(withPrivacy ? privacy : null)
                    .build()).renderAd(adView, ad);
        }
    }
}
