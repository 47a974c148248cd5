/*
 * Opens settings-side screens directly under Robolectric and checks what each stores, shows or
 * starts: reminder preferences, the chosen language and locale, the policy page URL, the share
 * intent, the rating outcome, the auto boost offer, the root check text, the exit screen and the
 * launch count editor. It also holds the package-level helpers that `SettingsConsoleTest` imports.
 * `row` finds a list child by the text it shows, `texts` flattens the visible `TextView` text of a
 * view tree, and `chooseInLatestDialog` clicks an item in the newest `AlertDialog` list. Because
 * rows are matched by their displayed title and not by view id, a lookup follows the resource
 * strings the user sees.
 */
package com.alsato.boost.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alsato.boost.R;
import com.alsato.boost.autoboost.business.AutoBoostController;
import com.alsato.boost.autoboost.core.AutoBoostManager;
import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.common.ui.activity.RateStartsActivity;
import com.alsato.boost.main.business.MainNavigator;
import com.alsato.boost.main.config.ReminderSettings;
import com.alsato.boost.main.ui.activity.AppShareActivity;
import com.alsato.boost.main.ui.activity.CheckRootActivity;
import com.alsato.boost.main.ui.activity.ChooseLanguageActivity;
import com.alsato.boost.main.ui.activity.EnableFeaturesActivity;
import com.alsato.boost.main.ui.activity.ExitingActivity;
import com.alsato.boost.main.ui.activity.NotificationSettingActivity;
import com.alsato.boost.main.ui.activity.PrivacyPolicyActivity;
import com.alsato.boost.main.ui.activity.developer.MiscInfoDebugActivity;
import com.welvelix.common.ad.think.AdConfigCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * The settings-side screens that open on their own: reminders, language, privacy policy, rate,
 * share, the enable-features offer, the exit screen, the root check and the misc-info developer page.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    @Test
    public void reminderSwitchedOffAndFrequencyChosenAreStoredAndShownAgain() {
        NotificationSettingActivity activity = Robolectric.setupActivity(NotificationSettingActivity.class);
        ViewGroup list = activity.findViewById(R.id.sd);
        // The settings live in the context the app-wide navigator keeps, as the screen reads them.
        Context store = MainNavigator.getInstance(activity).context;
        // A fresh run starts with the CPU cooler reminder on; the click below must turn off only
        // that reminder, which the phone boost check confirms.
        assertTrue(ReminderSettings.isCpuCoolerReminderEnabled(store));

        row(list, activity.getString(R.string.zi)).performClick();
        assertFalse(ReminderSettings.isCpuCoolerReminderEnabled(store));
        assertTrue(ReminderSettings.isPhoneBoostReminderEnabled(store));

        row(list, activity.getString(R.string.a01)).performClick();
        // Position 2 of the frequency dialog is stored as frequency 2.
        chooseInLatestDialog(2);
        assertEquals(2, ReminderSettings.getReminderFrequency(store));
        String chosen = activity.getResources().getStringArray(R.array.b)[2];
        // The row is read again after the choice, so its visible text must now include entry 2 of
        // array `b`.
        assertTrue(texts(row(list, activity.getString(R.string.a01))).contains(chosen));
    }

    @Test
    public void choosingALanguageStoresItAppliesItsLocaleAndResetsTheAdConfigCache() {
        Application app = RuntimeEnvironment.getApplication();
        AdConfigCache cache = AdConfigCache.getInstance(app);
        // Seeds a nonzero refresh timestamp, so that reading 0 later shows the language choice
        // reset the cache rather than leaving it as it was.
        cache.configProxy.putLong(cache.context, "RefreshedTimeStamp", 12345L);
        ChooseLanguageActivity activity = Robolectric.setupActivity(ChooseLanguageActivity.class);
        ViewGroup list = activity.findViewById(R.id.sv);

        // The German row is titled with the locale's own display name, so the lookup uses the same
        // text the screen shows for "de".
        row(list, new Locale("de").getDisplayName(new Locale("de"))).performClick();

        assertEquals("de", AppPrefs.getLanguage(app));
        // The locale is checked on the application's resources, not only on the activity's.
        assertEquals("de", app.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(0L, cache.configProxy.getLong(cache.context, "RefreshedTimeStamp", -1L));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void privacyPolicyLoadsThePolicyPageWithTheAnchor() {
        // The `anchor` extra "ads" must end up as the URL fragment after the display mode
        // parameter; only the prefix and suffix are checked, so the `lan` value in between is not
        // pinned.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivacyPolicyActivity.class)
                .putExtra("anchor", "ads");
        PrivacyPolicyActivity activity = Robolectric.buildActivity(PrivacyPolicyActivity.class, intent).setup().get();

        String url = shadowOf((WebView) activity.findViewById(R.id.a0p)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://apps.example/alsato/privacy_policy?lan="));
        assertTrue(url, url.endsWith("&display_mode=embeddedview#ads"));
    }

    @Test
    public void aFailedImageOfThePolicyPageLeavesThePolicyOpen() {
        PrivacyPolicyActivity activity = Robolectric.setupActivity(PrivacyPolicyActivity.class);
        WebView webView = activity.findViewById(R.id.a0p);
        // A request whose boolean queries, such as `isForMainFrame`, answer false, so the error is
        // reported as one for a sub-resource and not for the page itself.
        WebResourceRequest image = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> false);
        shadowOf(webView).getWebViewClient().onReceivedError(webView, image, null);
        // Such an error must not finish the policy screen.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void shareSendsTheCleanedSizeAndStopsRatePrompts() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppShareActivity.class)
                .putExtra("clean_junk_size", "123 MB");
        AppShareActivity activity = Robolectric.buildActivity(AppShareActivity.class, intent).setup().get();
        // The share dialog is shown through the looper, so it is idled before the latest dialog is
        // fetched.
        ShadowLooper.idleMainLooper();
        // Taking the root view from the `bv` button lets `texts` cover the whole dialog, including
        // the size text.
        View dialogView = ShadowDialog.getLatestDialog().findViewById(R.id.bv).getRootView();
        assertTrue(texts(dialogView).contains("123 MB"));

        dialogView.findViewById(R.id.bv).performClick();
        // Idled again so that the work posted by the click has run before the started intent and
        // flags are read.
        ShadowLooper.idleMainLooper();

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("123 MB"));
        assertTrue(AppPrefs.isRateNeverShowAgain(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fiveStarsMarkTheAppRatedAndOpenTheStoreListing() {
        RateStartsActivity activity = Robolectric.setupActivity(RateStartsActivity.class);
        // Advances the main looper clock by five seconds so that anything posted with a delay up
        // to then, including the rating dialog, has run.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(5);
        dialog.findViewById(R.id.btn_primary).performClick();
        ShadowLooper.idleMainLooper();

        // Five stars followed by the primary button set the never-show flag and start an
        // `ACTION_VIEW` for this package's store details URI.
        assertTrue(AppPrefs.isRateNeverShow(activity));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
    }

    @Test
    public void enableFeaturesTurnsOnCheckedAutoBoostAndItsRootLinkOpensTheRootCheck() {
        EnableFeaturesActivity activity = Robolectric.setupActivity(EnableFeaturesActivity.class);
        // The `np` view is visible when the offer opens.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.np).getVisibility());

        TextView rootText = activity.findViewById(R.id.te);
        URLSpan[] spans = ((Spanned) rootText.getText()).getSpans(0, rootText.getText().length(), URLSpan.class);
        // The first link span in the `te` text starts `CheckRootActivity` when clicked.
        spans[0].onClick(rootText);
        assertEquals(CheckRootActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.onBackPressed();
        // A back press does not close the offer.
        assertFalse(activity.isFinishing());

        ((CheckBox) activity.findViewById(R.id.c_)).setChecked(true);
        // With `c_` checked, clicking `c3` enables auto boost, records that the prompt was shown
        // and finishes the screen.
        activity.findViewById(R.id.c3).performClick();
        assertTrue(AutoBoostController.isAutoBoostEnabled(AutoBoostManager.getInstance(activity).context));
        assertTrue(AppPrefs.hasShownAutoBoostPrompt(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rootCheckShowsItsAnswer() {
        CheckRootActivity activity = Robolectric.setupActivity(CheckRootActivity.class);
        String shown = texts(activity.getWindow().getDecorView());
        // In the test environment the root check answers no, so the screen's visible text must
        // contain `main_root_no`.
        assertTrue(shown, shown.contains(activity.getString(R.string.main_root_no)));
    }

    @Test
    public void exitScreenWithoutALoadedAdFinishesAtOnce() {
        ExitingActivity activity = Robolectric.setupActivity(ExitingActivity.class);
        assertNotNull(activity.findViewById(R.id.a0l));
        // The layout was inflated (`a0l` exists), yet the screen is already finishing right after
        // setup.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void miscInfoResetsAndIncreasesTheLaunchCount() {
        MiscInfoDebugActivity activity = Robolectric.setupActivity(MiscInfoDebugActivity.class);
        // Set after setup to 7, so that choice 0 must take the count from 7 down to 0, and choice
        // 1 then takes it from 0 to 1.
        AppPrefs.setLaunchTimes(activity, 7);
        ViewGroup list = activity.findViewById(R.id.su);

        row(list, "Launch Count").performClick();
        chooseInLatestDialog(0);
        assertEquals(0, AppPrefs.getLaunchTimes(activity));

        row(list, "Launch Count").performClick();
        chooseInLatestDialog(1);
        assertEquals(1, AppPrefs.getLaunchTimes(activity));
    }

    /**
     * Idles the looper so the dialog is showing, builds the item view from the list adapter and
     * clicks it with the position as its id, then idles again so that click handlers have run
     * before the caller asserts; it fails with a `ClassCastException` if the latest dialog is not
     * an androidx `AlertDialog`.
     */
    static void chooseInLatestDialog(int position) {
        ShadowLooper.idleMainLooper();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
        ShadowLooper.idleMainLooper();
    }

    static View row(ViewGroup list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Requiring the title plus a newline at the start means the title must be the child's
            // first visible text and match whole, so "Launch" would not match a "Launch Count"
            // row.
            if (texts(list.getChildAt(i)).startsWith(title + "\n")) {
                return list.getChildAt(i);
            }
        }
        // The failure message lists all visible text in the list, to show which titles were there.
        throw new AssertionError("no row " + title + " in " + texts(list));
    }

    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    /**
     * Walks depth-first and appends each visible `TextView`, including subclasses such as buttons
     * and check boxes, followed by a newline; invisible text views are skipped, but the children
     * of a `ViewGroup` are walked whatever its own visibility.
     */
    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
