/*
 * Static UI helpers: dismissing a dialog by tag, and formatting byte sizes, temperatures in the
 * user's chosen unit, relative times, dates with times, and durations. A helper also sends the
 * user to the home screen. Two cached boundaries, today's local midnight and the start of the
 * week, are shared by both relative-time formatters. They are recomputed only when the current
 * time leaves their window.
 */
package com.alsato.boost.common.ui;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import androidx.core.util.Pair;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.crashlytics.android.Crashlytics;
import com.alsato.boost.R;
import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.cpucooler.util.TemperatureConverter;
import com.welvelix.common.Logger2;
import com.welvelix.common.util.LocaleUtils;
import com.welvelix.common.util.NetworkUtils;
import com.welvelix.common.ui.dialog.BaseDialogFragment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UnknownFormatConversionException;

public class CommonUtils {

    private static final Logger2 logger = Logger2.createLogger(CommonUtils.class);

    /**
     * Epoch ms of the cached local midnight and week start; 0 means not computed yet.
     */
    private static long cachedTodayStart = 0;
    private static long cachedWeekStart = 0;

    private CommonUtils() {
    }

    public static void dismissDialog(FragmentActivity activity,
                                     String dialogFragmentTag) {
        // Any fragment found under the tag must be a DialogFragment, or the cast throws.
        DialogFragment dialogFragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(dialogFragmentTag);
        if (dialogFragment == null) {
            return;
        }

        // BaseDialogFragment dismisses through its own dismissSafely(activity); for other dialogs,
        // any exception from dismiss() is swallowed.
        if (dialogFragment instanceof BaseDialogFragment) {
            ((BaseDialogFragment) dialogFragment).dismissSafely(activity);
        } else {
            try {
                dialogFragment.dismiss();
            } catch (Exception e) {
                return;
            }
        }
    }

    /**
     * Values below 1024, including negatives, are returned as the raw number labelled B. Example:
     * 500 gives ("500", "B").
     */
    public static Pair<String, String> formatSize(long sizeInByte) {
        // Zero is reported as "0" KB rather than "0" B.
        if (sizeInByte == 0) {
            return new Pair<>("0", "KB");
        } else if (sizeInByte < 1024) {
            return new Pair<>(String.valueOf(sizeInByte), "B");
        }

        // digitGroups is the whole part of log base 1024. For example, 1,572,864 bytes gives 2.06,
        // so 2; that picks 'M' and 1,572,864 / 1024² = 1.5, giving ("1.5", "MB").
        int digitGroups = (int) (Math.log(sizeInByte) / Math.log(1024));
        // digitGroups runs from 1 to 6 for positive longs, mapping to K through E; even
        // Long.MAX_VALUE gives 6.
        String numberUnit = String.valueOf("KMGTPE".charAt(digitGroups - 1)) + "B";
        return new Pair<>(
                String.format(Locale.US, "%.1f", sizeInByte / Math.pow(1024, digitGroups)),
                numberUnit);
    }

    public static String formatTemperature(Context context, float temperature) {
        int temperatureUnit = AppPrefs.getTemperatureUnit(context);
        // Unit 1 formats the value as given; any other unit passes it through
        // TemperatureConverter.toFahrenheit first.
        if (temperatureUnit == 1) {
            return context.getString(R.string.vr, temperature);
        } else {
            float fahrenheit = TemperatureConverter.toFahrenheit(temperature);
            return context.getString(R.string.vs, fahrenheit);
        }
    }

    public static String formatTemperatureDelta(Context context, float delta) {
        int temperatureUnit = AppPrefs.getTemperatureUnit(context);
        if (temperatureUnit == 1) {
            return context.getString(R.string.vr, delta);
        } else {
            // A difference is not an absolute temperature, so converting it directly would add the
            // scale's offset. Converting base and base+delta and subtracting cancels the offset
            // and keeps only the scaled change.
            float baseTemperature = 100;
            float fahrenheitBase = TemperatureConverter.toFahrenheit(baseTemperature);
            float fahrenheit = TemperatureConverter.toFahrenheit(baseTemperature + delta);
            return context.getString(R.string.vs, fahrenheit - fahrenheitBase);
        }
    }

    private static long getTodayStartMillis() {
        long currentTime = System.currentTimeMillis();
        // The cached midnight is reused only while now lies strictly inside the 24 h after it;
        // past that, the next day's midnight is computed.
        if (cachedTodayStart > 0 && currentTime > cachedTodayStart && currentTime < cachedTodayStart + 24 * 3600 * 1000L) {
            return cachedTodayStart;
        }

        // Calendar.getInstance() uses the default time zone, so this is local midnight.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(currentTime));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        cachedTodayStart = calendar.getTime().getTime();
        return cachedTodayStart;
    }

    private static long getWeekStartMillis() {
        long currentTime = System.currentTimeMillis();
        // The week start stays valid for 7 days after it, then is recomputed from today's
        // midnight.
        if (cachedWeekStart > 0 && currentTime > cachedWeekStart && currentTime < cachedWeekStart + 7 * 24 * 3600 * 1000L) {
            return cachedWeekStart;
        }

        long todayStartTime = getTodayStartMillis();
        Calendar calendar = Calendar.getInstance(LocaleUtils.getLocale());
        calendar.setTime(new Date(currentTime));

        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK counts Sunday as 1, so this steps back to Sunday's midnight. On a Wednesday
        // (4), the result is today's midnight minus 3 days.
        cachedWeekStart = todayStartTime - (dayOfWeek - 1) * 24 * 3600 * 1000L;
        return cachedWeekStart;
    }

    public static String formatRelativeTime(Context context, long timestamp) {
        long currentTimestamp = System.currentTimeMillis();
        long timeOffset = Math.abs(currentTimestamp - timestamp);
        Date date = new Date(timestamp);
        String dateString = "";
        try {
            // Branches run in order: future date, under a minute, under an hour, today, yesterday,
            // earlier this week, then older.
            if (currentTimestamp < timestamp) {
                // future time
                dateString += formatDate(timestamp);
            } else if (timeOffset < 1 * 60 * 1000) {
                //less than 1 min
                dateString = context.getString(R.string.ow);
            } else if (timeOffset < 60 * 60 * 1000) {
                //less than 1 hour
                CharSequence charSequence = DateUtils.getRelativeTimeSpanString(timestamp, currentTimestamp, 60000, DateUtils.FORMAT_ABBREV_RELATIVE);
                if (charSequence != null) {
                    dateString = charSequence.toString();
                }
            } else {
                long todayStartTime = getTodayStartMillis();
                if (timestamp > todayStartTime) {
                    dateString = context.getString(R.string.a19);
                } else if (timestamp > todayStartTime - 24 * 60 * 60 * 1000L) {
                    dateString = context.getString(R.string.a2r);
                } else if (timestamp > getWeekStartMillis()) {
                    // EEEE gives the full weekday name in the app's locale.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE", LocaleUtils.getLocale());
                    dateString = simpleDateFormat.format(date);
                } else {
                    // Older than the current week, the span is still produced by DateUtils,
                    // rounded to whole minutes and abbreviated.
                    CharSequence charSequence = DateUtils.getRelativeTimeSpanString(timestamp, currentTimestamp, 60000, DateUtils.FORMAT_ABBREV_RELATIVE);
                    if (charSequence != null) {
                        dateString = charSequence.toString();
                    }
                }
            }
        } catch (UnknownFormatConversionException e) {
            // Any UnknownFormatConversionException from a branch falls back to the plain
            // MM/dd/yyyy date.
            dateString = formatDate(timestamp);
        }
        return dateString;
    }

    /**
     * Like formatRelativeTime, but appends the " HH:mm" clock time to dates an hour or more away.
     *
     * @param context   Context
     * @param timestamp Time to format
     */
    public static String formatRelativeTimeWithClock(Context context, long timestamp) {
        long currentTimestamp = System.currentTimeMillis();
        long timeOffset = Math.abs(currentTimestamp - timestamp);
        Date date = new Date(timestamp);

        // The clock is also the starting result, so if DateUtils returns null in the last branch,
        // only " HH:mm" is returned.
        String clock = new SimpleDateFormat(" HH:mm", Locale.US).format(date);
        String dateString = clock;
        try {
            if (currentTimestamp < timestamp) {
                // future time
                dateString = NetworkUtils.formatDate(timestamp) + clock;
            } else if (timeOffset < 1 * 60 * 1000) {
                //less than 1 min
                dateString = context.getString(R.string.ow);
            } else if (timeOffset < 60 * 60 * 1000) {
                //less than 1 hour
                CharSequence charSequence = DateUtils.getRelativeTimeSpanString(timestamp, currentTimestamp, 60000, DateUtils.FORMAT_ABBREV_RELATIVE);
                // Results under an hour carry no clock, since the relative span already says how
                // recent the time is.
                if (charSequence != null) {
                    dateString = charSequence.toString();
                }
            } else {
                long todayStartTime = getTodayStartMillis();
                if (timestamp > todayStartTime) {
                    dateString = context.getString(R.string.a19) + clock;
                } else if (timestamp > todayStartTime - 24 * 60 * 60 * 1000L) {
                    dateString = context.getString(R.string.a2r) + clock;
                } else if (timestamp > getWeekStartMillis()) {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE", LocaleUtils.getLocale());
                    dateString = simpleDateFormat.format(date) + clock;
                } else {
                    CharSequence charSequence = DateUtils.getRelativeTimeSpanString(timestamp, currentTimestamp, 60000, DateUtils.FORMAT_ABBREV_RELATIVE);
                    if (charSequence != null) {
                        dateString = charSequence.toString() + clock;
                    }
                }
            }
        } catch (UnknownFormatConversionException e) {
            dateString = NetworkUtils.formatDate(timestamp) + clock;
        }
        return dateString;
    }

    private static String formatDate(long time) {
        // The MM/dd/yyyy pattern is fixed, and the default locale only affects how the digits are
        // rendered.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
        Date date = new Date();
        date.setTime(time);
        String dateStr = sdf.format(date);
        return dateStr;
    }

    public static void goToHomeScreen(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // NEW_TASK lets this start the home screen from a non-Activity context such as a service
        // or the application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // A failed launch is reported to Crashlytics and not rethrown, so callers get no
            // signal.
            Crashlytics.logException(e);
        }
    }

    /**
     * 显示日期和时间。今天、昨天加上标注，一年之外的日期显示年份
     */
    public static String formatDateTime(Context context, long time) {
        long now = System.currentTimeMillis();
        String dateString = "";
        Date date = new Date(now);
        date.setTime(time);
        String clock = new SimpleDateFormat(" HH:mm", Locale.US).format(date);
        try {
            // A future time shows a medium date with the year, followed by the clock.
            if (now < time) {
                // future time
                dateString = DateFormat.getDateInstance(DateFormat.MEDIUM, LocaleUtils.getLocale()).format(date) + clock;
            } else {
                // Days are counted by integer division of local-time ms by 86,400,000, so day
                // boundaries fall at local midnight.
                TimeZone timeZone = TimeZone.getDefault();
                long nowLocal = now + timeZone.getOffset(now);
                long timeLocal = time + timeZone.getOffset(time);
                // Example: at 01:00 local, a time of 23:00 the previous evening gives days = 1 and
                // shows as yesterday, though only 2 h apart.
                int days = (int) (nowLocal / (1000 * 60 * 60 * 24) - timeLocal / (1000 * 60 * 60 * 24));
                Calendar yearAgo = Calendar.getInstance();
                yearAgo.setTimeInMillis(now);
                // yearAgo is the same instant one calendar year earlier; times after it omit the
                // year.
                yearAgo.add(Calendar.YEAR, -1);
                if (days == 0) {
                    dateString = context.getString(R.string.a19) + clock;
                } else if (days == 1) {
                    dateString = context.getString(R.string.a2r) + clock;
                } else if (time > yearAgo.getTimeInMillis()) {
                    // 只显示日期和时间，不显示年份
                    Locale defaultLocale = Locale.getDefault();
                    // The default locale is swapped to the app locale just for this call, and the
                    // finally block restores it even if formatting throws.
                    Locale.setDefault(LocaleUtils.getLocale());
                    try {
                        dateString = DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_NO_YEAR) + clock;
                    } finally {
                        Locale.setDefault(defaultLocale);
                    }
                } else {
                    // Times a year or more old show a medium date with the year.
                    dateString = DateFormat.getDateInstance(DateFormat.MEDIUM, LocaleUtils.getLocale()).format(date) + clock;
                }
            }
        } catch (UnknownFormatConversionException e) {
            logger.error(e.getMessage());
            dateString = DateFormat.getDateInstance(DateFormat.MEDIUM, LocaleUtils.getLocale()).format(date) + clock;
        }
        return dateString;
    }

    public static String formatDuration(long duration) {
        // Thresholds run largest first: 5,400,000 ms gives "1.5 h", 90,000 gives "1.5 m", 1,500
        // gives "1.5 s", and 999 gives "999 ms".
        if (duration >= 1000 * 60 * 60) {
            float durationInHour = duration / (1000 * 60 * 60 * 1.0f);
            return String.format(Locale.US, "%.1f h", durationInHour);
        } else if (duration >= 1000 * 60) {
            float durationInMinuts = duration / (1000 * 60 * 1.0f);
            return String.format(Locale.US, "%.1f m", durationInMinuts);
        } else if (duration >= 1000) {
            float durationInSeconds = duration / (1000 * 1.0f);
            return String.format(Locale.US, "%.1f s", durationInSeconds);
        } else {
            return duration + " ms";
        }
    }
}
