package com.alsato.boost.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alsato.boost.R;
import com.welvelix.common.ad.AdManager;
import com.welvelix.common.ad.config.AdConfigManager;
import com.welvelix.common.ad.g.NativeAndBannerPresenter;
import com.welvelix.common.ad.model.AdShowRecord;
import com.welvelix.common.ad.presenter.listener.AdPresenterListener;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import localserver.AdServer;

/**
 * A native card in a screen: the placement's presenter walks its providers and shows the first ad
 * that loads in the screen's container.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeCardAdTest {
    private static final String PLACEMENT = "JunkCleanTaskResultTopCard";

    @BeforeClass
    public static void startAdServer() throws Exception {
        AdServer.shared();
    }

    @Test
    public void garlenoCardFromTheLocalAdServerShowsInTheContainer() throws Exception {
        AdTestEnv env = new AdTestEnv();
        // The stand-in vendors answer no fill first, so the presenter walks on to Garleno.
        env.enable(PLACEMENT, AdTestEnv.NATIVE_UNIT, "Admob_Native", "Mopub_Native", "Garleno_Native");
        env.put("AdInitInfo_Admob", "%7B%22appId%22%3A%22local%22%7D").put("AdInitInfo_Mopub", "%7B%22adUnitId%22%3A%22local%22%7D");
        FrameLayout container = new FrameLayout(env.app);
        Listener listener = load(env);

        AdTestEnv.await(() -> listener.loadedType != null);
        assertEquals("Native", listener.loadedType);
        AdShowRecord record = listener.presenter.showAd(env.app, container);

        assertTrue(record.shown);
        TextView title = container.findViewById(R.id.tv_ad_title);
        assertEquals("Battery Doctor Lite", title.getText().toString());
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals("Longer battery life in one tap", ((TextView) container.findViewById(R.id.tv_ad_body)).getText().toString());
        assertTrue(System.currentTimeMillis() - AdConfigManager.getInstance().getLastShowTime(PLACEMENT) < 60000);
    }

    @Test
    public void onlyNoFillProvidersLeaveTheCardHiddenAndReportAnError() throws Exception {
        AdTestEnv env = new AdTestEnv();
        env.enable(PLACEMENT, "local-unit", "Admob_Native", "Mopub_Native");
        env.put("AdInitInfo_Admob", "%7B%22appId%22%3A%22local%22%7D").put("AdInitInfo_Mopub", "%7B%22adUnitId%22%3A%22local%22%7D");
        FrameLayout container = new FrameLayout(env.app);
        Listener listener = load(env);

        AdTestEnv.await(() -> listener.errors > 0);
        assertNull(listener.loadedType);
        assertEquals(false, listener.presenter.showAd(env.app, container).shown);
        assertEquals(0, container.getChildCount());
    }

    private static Listener load(AdTestEnv env) {
        NativeAndBannerPresenter presenter = AdManager.getInstance().createAdPresenter(env.app, PLACEMENT, true);
        Listener listener = new Listener(presenter);
        presenter.callback = listener;
        presenter.loadAd(env.app);
        return listener;
    }

    private static final class Listener extends AdPresenterListener {
        final NativeAndBannerPresenter presenter;
        volatile String loadedType;
        volatile int errors;

        Listener(NativeAndBannerPresenter presenter) {
            this.presenter = presenter;
        }

        @Override
        public void onAdLoaded(String type) {
            loadedType = type;
        }

        @Override
        public void onAdError() {
            errors++;
        }
    }
}
