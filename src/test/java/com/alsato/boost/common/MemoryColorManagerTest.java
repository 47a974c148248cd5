/*
 * The test class registers itself on the default EventBus, posts MemoryUsageEvents and collects
 * every ColorSchemeEvent the manager posts in reply, checking which scheme each percentage maps
 * to. getInstance is called before anything is posted, so the manager already exists when the
 * samples arrive. The junk-size test calls setJunkSize and getColorsForJunkSize directly, without
 * the bus.
 */
package com.alsato.boost.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.alsato.boost.R;
import com.alsato.boost.phoneboost.model.MemoryUsageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Theme colours follow memory use: each memory sample is posted again as the colours to show.
 */
@RunWith(RobolectricTestRunner.class)
public class MemoryColorManagerTest {
    private final List<MemoryColorManager.ColorScheme> posted = new ArrayList<>();

    /**
     * EventBus delivers on the posting thread by default, so the list is filled by the time post
     * returns.
     */
    @Subscribe
    public void onColorScheme(MemoryColorManager.ColorSchemeEvent event) {
        posted.add(event.colors);
    }

    @Test
    public void memorySamplesArePostedAsSafeWarningBlendedAndDangerColours() {
        Context context = RuntimeEnvironment.getApplication();
        MemoryColorManager manager = MemoryColorManager.getInstance(context);
        EventBus bus = EventBus.getDefault();
        bus.register(this);
        // The finally block unregisters even if a post throws, so the default bus keeps no
        // reference to this test.
        try {
            // Samples 60, 65, 75 and 81 map to safe, warning, a blend and danger respectively, per
            // the asserts below.
            bus.post(new MemoryUsageEvent(60));
            bus.post(new MemoryUsageEvent(65));
            bus.post(new MemoryUsageEvent(75));
            bus.post(new MemoryUsageEvent(81));
        } finally {
            bus.unregister(this);
        }

        assertEquals(4, posted.size());
        assertSame(manager.mSafeMemColors, posted.get(0));
        assertSame(manager.mWarningMemColors, posted.get(1));
        // The warning gradient's middle colour is read by its pinned id.
        assertEquals(0xFFF57C00, posted.get(1).colorTwo);
        assertEquals(ContextCompat.getColor(context, R.color.dp), posted.get(1).colorOne);
        // 75 % lies halfway between the warning and the danger colours.
        MemoryColorManager.ColorScheme half = posted.get(2);
        // Only colorTwo of the blended scheme is compared.
        assertEquals(new android.animation.ArgbEvaluator().evaluate(0.5f, manager.mWarningMemColors.colorTwo,
                manager.mDangerMemColors.colorTwo), half.colorTwo);
        assertSame(manager.mDangerMemColors, posted.get(3));
    }

    @Test
    public void junkSizeChoosesTheColoursByLevelAndSize() {
        MemoryColorManager manager = MemoryColorManager.getInstance(RuntimeEnvironment.getApplication());
        // At level 2, 49 MB is safe, exactly 300 MB is still warning and 301 MB is danger, so 300
        // MB is the top of the warning range.
        manager.setJunkSize(2, 49L * 1024 * 1024);
        assertSame(manager.mSafeMemColors, manager.getColorsForJunkSize());
        manager.setJunkSize(2, 300L * 1024 * 1024);
        assertSame(manager.mWarningMemColors, manager.getColorsForJunkSize());
        manager.setJunkSize(2, 301L * 1024 * 1024);
        assertSame(manager.mDangerMemColors, manager.getColorsForJunkSize());
        // Level 0 with size 0 also yields the danger scheme.
        manager.setJunkSize(0, 0);
        assertSame(manager.mDangerMemColors, manager.getColorsForJunkSize());
    }
}
