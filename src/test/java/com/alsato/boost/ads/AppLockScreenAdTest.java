package com.alsato.boost.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.alsato.boost.R;
import com.alsato.boost.applock.AppLockTestEnv;
import com.alsato.boost.applock.business.lockingscreen.AppLockingActivity;

import localserver.AdServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The lock screen's ad cards: the bottom card and, once the top area is tall enough, the top card
 * that slides in; both through their placements' presenters.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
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
                .enable("AppLockTopCard", AdTestEnv.NATIVE_UNIT, "Garleno_Native");
        Intent intent = new Intent(env.app, AppLockingActivity.class).putExtra("package_name", "com.whatsapp");
        AppLockingActivity activity = Robolectric.buildActivity(AppLockingActivity.class, intent).setup().get();
        final ViewGroup bottomAd = activity.findViewById(R.id.fh);
        final View topAd = activity.findViewById(R.id.yd);

        // Drawn: shown with all its parents, and laid out with room.
        AdTestEnv.await(() -> bottomAd.isShown() && bottomAd.getHeight() > 0 && topAd.isShown());
        assertTrue(bottomAd.getChildCount() > 0);
        assertEquals(1, ((ViewGroup) topAd).getChildCount());
        assertTrue(((ViewGroup) ((ViewGroup) topAd).getChildAt(0)).getChildCount() > 0);
    }
}
