/*
 * Stateless static helpers, each of which asks a system service, the resources' configuration or a
 * platform API for one fact about the device, the running process or the display. A few text and
 * date helpers sit alongside them. Every method uses only what its arguments give it and keeps
 * nothing between calls.
 */
package com.welvelix.common.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Device, process and display helpers of the library.
 */
public final class NetworkUtils {
    private NetworkUtils() {
    }

    public static String getCurrentProcessName(Context context) {
        // From Android P the platform reports the process name directly; older versions search the
        // running processes for this pid.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        // Null when the activity manager is missing or lists no process with this pid.
        return null;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network and a missing connectivity service both give false. A network that is
        // still connecting also counts as unavailable.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isRtlLayout(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static void performLongClickFeedback(Context context) {
        // Only an Activity has a window to give feedback through; any other context does nothing.
        if (context instanceof Activity) {
            ((Activity) context).getWindow().getDecorView().performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        }
    }

    /**
     * A content:// uri through the app's FileProvider ("&lt;package&gt;.fileprovider").
     */
    public static Uri getUriForFile(Context context, File file) {
        // The authority must match a provider the app declares, and the file must lie under one of
        // its configured paths, or FileProvider throws IllegalArgumentException.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the framework dimension by name; the result is 0 when the platform doesn't
        // define it.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static Point getScreenSize(Context context) {
        Point size = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Display.getSize gives the app's usable area in the current rotation, which can leave out
        // system bars.
        wm.getDefaultDisplay().getSize(size);
        return size;
    }

    public static int getOrientation(Activity activity) {
        return activity.getResources().getConfiguration().orientation;
    }

    /**
     * Ringtone volume as a share of its maximum, 0 to 1.
     */
    public static float getRingtoneVolume(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int max = am.getStreamMaxVolume(AudioManager.STREAM_RING);
        // The check guards against dividing by zero; for example, volume 5 of a maximum of 7 gives
        // about 0.71.
        return max <= 0 ? 0 : (float) am.getStreamVolume(AudioManager.STREAM_RING) / max;
    }

    public static boolean isTablet(Context context) {
        // Masks out the screen-size bits, so large and xlarge screens both count as tablets.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String formatDate(long timestamp) {
        // A new formatter is built on every call because SimpleDateFormat isn't thread-safe; the
        // date is read in the device's default time zone.
        return new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date(timestamp));
    }

    /**
     * Shows text as one link in the given colour, handled by the span's onClick.
     */
    public static void setClickableText(TextView textView, String text, int color, URLSpan span) {
        SpannableString spannable = new SpannableString(text);
        // Both spans cover the whole text, so a tap anywhere on it reaches the span.
        spannable.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannable);
        // Without LinkMovementMethod the TextView ignores taps on the URLSpan.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The installed app's label, or the package name when it is not installed.
     */
    public static String getAppName(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            return pm.getApplicationLabel(info).toString();
        } catch (PackageManager.NameNotFoundException e) {
            // Falls back when the package is not installed.
            return packageName;
        }
    }
}
