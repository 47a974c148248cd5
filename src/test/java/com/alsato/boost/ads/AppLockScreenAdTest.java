package com.alsato.boost.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.alsato.boost.R;
import com.alsato.boost.applock.AppLockTestEnv;
import com.alsato.boost.applock.business.lockingscreen.AppLockingActivity;
import com.alsato.boost.applock.ui.view.AdDragLayout;
import com.welvelix.common.ad.presenter.AdPresenter;

import localserver.AdServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The lock screen's ad cards: the bottom card and, once the top area is tall enough, the top card
 * that slides in; both through their placements' presenters. On the start command's 640dp screen
 * the top area has room for the small top card.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppLockScreenAdTest {

    @BeforeClass
    public static void startAdServer() throws Exception {
        AdServer.shared();
    }

    @Test
    public void lockScreenShowsItsTopAndBottomAdCards() throws Exception {
        AppLockTestEnv.setUp();
        AdTestEnv env = new AdTestEnv();
        env.enable("AppLockBottomCard", AdTestEnv.NATIVE_UNIT, "Garleno_Native")
                .enable("AppLockTopCard", AdTestEnv.NATIVE_UNIT, "Garleno_Native")
                .enable("AppLockTopCardSmall", AdTestEnv.NATIVE_UNIT, "Garleno_Native");
        Intent intent = new Intent(env.app, AppLockingActivity.class).putExtra("package_name", "com.whatsapp");
        ActivityController<AppLockingActivity> controller = Robolectric.buildActivity(AppLockingActivity.class, intent).setup();
        AppLockingActivity activity = controller.get();
        final ViewGroup bottomAd = activity.findViewById(R.id.fh);
        final AdDragLayout topAd = activity.findViewById(R.id.yd);

        // Drawn: shown with all its parents, and laid out with room; the top card's slide-in done.
        AdTestEnv.await(() -> bottomAd.isShown() && bottomAd.getHeight() > 0 && topAd.isShown() && !topAd.isFakeDragging);
        assertTrue(bottomAd.getChildCount() > 0);
        assertEquals(1, topAd.getChildCount());
        ViewGroup topCard = (ViewGroup) topAd.getChildAt(0);
        assertTrue(topCard.getChildCount() > 0);
        // Both cards whole on the screen: the top one slid in, its button inside the top area.
        View topButton = topCard.findViewById(R.id.btn_ad_cta);
        int[] card = new int[2];
        int[] button = new int[2];
        int[] area = new int[2];
        int[] bottom = new int[2];
        topCard.getLocationOnScreen(card);
        topButton.getLocationOnScreen(button);
        topAd.getLocationOnScreen(area);
        bottomAd.getLocationOnScreen(bottom);
        assertEquals(0, card[0]);
        assertTrue(button[1] + topButton.getHeight() <= area[1] + topAd.getHeight());
        assertTrue(bottom[1] + bottomAd.getHeight() <= activity.getWindow().getDecorView().getHeight());

        // Closing the screen releases the bottom card's presenter with the top one.
        AdPresenter bottomPresenter = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "lockingView"), "bottomAdPresenter");
        controller.destroy();
        assertTrue(bottomPresenter.destroyed);
    }
}
