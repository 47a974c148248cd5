/*
 * Chooses a three-color scheme from either junk size or memory usage and posts it on the default
 * EventBus as a ColorSchemeEvent. A lazily built singleton holds safe, warning and danger schemes
 * read from resources, plus the last junk level and size given to setJunkSize. BoostSettings flags
 * pick the source: with ShouldShowCleanInEntry on, junk data drives the colors; otherwise memory
 * percent does. Each source applies only if its reflect flag is on, and getColorsForContext,
 * setJunkSize and the memory event handler all follow this split.
 */
package com.alsato.boost.common;

import android.animation.ArgbEvaluator;
import android.animation.TypeEvaluator;
import android.annotation.SuppressLint;
import android.content.Context;

import androidx.core.content.ContextCompat;

import com.alsato.boost.R;
import com.alsato.boost.phoneboost.PhoneBoostController;
import com.alsato.boost.phoneboost.model.MemoryUsage;
import com.alsato.boost.phoneboost.model.MemoryUsageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * MemoryColorManager 用来管理内存在不同数值下对应的背景渐变色
 */
public class MemoryColorManager {

    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully built instance. The
     * object keeps only the application context.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile MemoryColorManager sInstance;

    public Context mAppContext;
    public final ColorScheme mSafeMemColors;
    public final ColorScheme mWarningMemColors;
    public final ColorScheme mDangerMemColors;

    public long mJunkSize;
    /**
     * The level starts at 1, which getColorsForJunkSize maps to safe until setJunkSize is called.
     */
    public int mLevel;

    private MemoryColorManager(Context context) {
        mJunkSize = 0;
        mLevel = 1;
        mAppContext = context.getApplicationContext();
        mSafeMemColors = new ColorScheme(
                ContextCompat.getColor(context, R.color.dm),
                ContextCompat.getColor(context, R.color.dl),
                ContextCompat.getColor(context, R.color.dk));
        mWarningMemColors = new ColorScheme(
                ContextCompat.getColor(context, R.color.dp),
                ContextCompat.getColor(context, 2131099811),
                ContextCompat.getColor(context, R.color.dn));
        mDangerMemColors = new ColorScheme(
                ContextCompat.getColor(context, R.color.ds),
                ContextCompat.getColor(context, R.color.dr),
                ContextCompat.getColor(context, R.color.dq));
    }

    /**
     * The first call's context builds the instance; contexts passed in later calls are ignored.
     */
    public static MemoryColorManager getInstance(Context appContext) {
        if (sInstance == null) {
            synchronized (MemoryColorManager.class) {
                if (sInstance == null) {
                    sInstance = new MemoryColorManager(appContext);
                }
            }
        }
        return sInstance;
    }

    /**
     * Maps the junk level to colors; at level 2 the junk size decides: below 50MB safe, up to 300MB warning, above that danger
     */
    public final ColorScheme getColorsForJunkSize() {
        // 52,428,800 bytes; the danger bound is six times that, 314,572,800 bytes.
        long fiftyMbByte = 50 * 1024 * 1024;
        long threehundredMbByte = fiftyMbByte * 6;
        if (mLevel == 0) {
            return mDangerMemColors;
        } else if (mLevel == 1) {
            return mSafeMemColors;
        } else if (mLevel == 2) {
            // Exactly 50MB is not below the bound and gets warning, as does exactly 300MB. For
            // example, 100MB gives warning and 400MB gives danger.
            if (mJunkSize < fiftyMbByte) {
                return mSafeMemColors;
            }
            if (mJunkSize > threehundredMbByte) {
                return mDangerMemColors;
            }
            return mWarningMemColors;
        }
        // Any level other than 0, 1 or 2 falls back to safe.
        return mSafeMemColors;
    }

    public final ColorScheme getColorsForMemoryUsage(MemoryUsage memoryUsage) {
        if (memoryUsage.isEmpty) {
            return mSafeMemColors;
        }
        return getColorsForMemoryPercent(memoryUsage.getUsedPercent());
    }

    /**
     * Maps the memory usage percent to colors: safe up to 60, warning up to 70, blended toward danger up to 80, danger above
     */
    public final ColorScheme getColorsForMemoryPercent(int percent) {
        // The bounds are inclusive: 60 is safe, 61 to 70 is warning, 71 to 80 is blended and 81 or
        // more is danger.
        if (percent <= getSafeThreshold()) {
            return mSafeMemColors;
        }
        int warningThreshold = 70;
        if (percent <= warningThreshold) {
            return mWarningMemColors;
        }
        if (percent <= 80) {
            return blendColors(mWarningMemColors, mDangerMemColors, percent);
        }
        return mDangerMemColors;
    }

    private static ColorScheme blendColors(ColorScheme warningColors, ColorScheme dangerColors, int percent) {
        ArgbEvaluator argbEvaluator = new ArgbEvaluator();
        // Maps 70..80 onto 0..1. For example, 75 gives 0.5, halfway between each pair of colors,
        // and 80 gives 1.0, the danger colors themselves; callers pass only 71 to 80, so the
        // fraction runs from 0.1 to 1.0.
        float fraction = ((float) percent - 70) / 10;
        int c1 = (int) argbEvaluator.evaluate(fraction, warningColors.colorOne, dangerColors.colorOne);
        int c2 = (int) argbEvaluator.evaluate(fraction, warningColors.colorTwo, dangerColors.colorTwo);
        int c3 = (int) argbEvaluator.evaluate(fraction, warningColors.colorThree, dangerColors.colorThree);
        return new ColorScheme(c1, c2, c3);
    }

    /**
     * This is an inner class, so each event also holds a reference to this manager; subscribers
     * read its colors field.
     */
    public class ColorSchemeEvent {
        ColorSchemeEvent(ColorScheme colors) {
            this.colors = colors;
        }

        public ColorScheme colors;
    }

    /**
     * The level and size are stored even when no event is posted, so later calls to
     * getColorsForJunkSize and getColorsForContext see them.
     */
    public final void setJunkSize(int level, long junkSize) {
        mLevel = level;
        mJunkSize = junkSize;
        if (!BoostSettings.shouldShowCleanInEntry(mAppContext)) {
            return;
        }

        if (BoostSettings.shouldReflectColorWithJunk(mAppContext)) {
            ColorSchemeEvent event = new ColorSchemeEvent(getColorsForJunkSize());
            EventBus.getDefault().post(event);
        }
    }

    /**
     * A one-off read with the same flag logic as the event paths. It uses junk data when
     * clean-in-entry is on, otherwise the current percent from PhoneBoostController's memoryUsage,
     * and returns safe whenever the relevant reflect flag is off.
     */
    public final ColorScheme getColorsForContext(Context context) {
        if (BoostSettings.shouldShowCleanInEntry(context)) {
            if (BoostSettings.shouldReflectColorWithJunk(context)) {
                return getColorsForJunkSize();
            } else {
                return mSafeMemColors;
            }
        } else {
            if (BoostSettings.shouldReflectColorWithMem(context)) {
                PhoneBoostController memoryManager = PhoneBoostController.getInstance(context);
                int memPercent = memoryManager.memoryUsage.getUsedPercent();
                return getColorsForMemoryPercent(memPercent);
            } else {
                return mSafeMemColors;
            }
        }
    }

    /**
     * Runs on the posting thread once this object is registered. It does nothing while
     * clean-in-entry is on, because junk data drives the colors then.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMemoryUsageUpdateEvent(MemoryUsageEvent event) {
        if (BoostSettings.shouldShowCleanInEntry(mAppContext)) {
            return;
        }

        if (BoostSettings.shouldReflectColorWithMem(mAppContext)) {
            ColorSchemeEvent colorSchemeEvent = new ColorSchemeEvent(getColorsForMemoryPercent(event.usedPercent));
            EventBus.getDefault().post(colorSchemeEvent);
        }
    }

    public static int getSafeThreshold() {
        return 60;
    }

    /**
     * Three ARGB colors for one state. The fields are public and writable, so a write through a
     * shared scheme such as mSafeMemColors is seen by every holder.
     */
    public static final class ColorScheme {
        public int colorOne;
        public int colorTwo;
        public int colorThree;

        public ColorScheme(int one, int two, int three) {
            colorOne = one;
            colorTwo = two;
            colorThree = three;
        }
    }

    public static final class ColorSchemeEvaluator implements TypeEvaluator {

        private ArgbEvaluator argbEvaluator = new ArgbEvaluator();

        /**
         * Interpolates each of the three colors separately with ArgbEvaluator and always returns a
         * new ColorScheme. Fraction 0 gives the start scheme's colors and 1 the end's; both values
         * must be ColorScheme, or the cast throws.
         */
        @Override
        public final Object evaluate(float fraction, Object startValue, Object endValue) {
            ColorScheme startSpec = (ColorScheme) startValue;
            ColorScheme endSpec = (ColorScheme) endValue;
            int c1 = (int) argbEvaluator.evaluate(fraction, startSpec.colorOne, endSpec.colorOne);
            int c2 = (int) argbEvaluator.evaluate(fraction, startSpec.colorTwo, endSpec.colorTwo);
            int c3 = (int) argbEvaluator.evaluate(fraction, startSpec.colorThree, endSpec.colorThree);
            return new ColorScheme(c1, c2, c3);
        }
    }
}
