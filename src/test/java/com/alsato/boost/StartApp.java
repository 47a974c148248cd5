/*
 * Walks the app as a user would, from its launcher through each activity that the one before it
 * starts. start() first gives the battery and memory shadows values, resolves the launcher into an
 * explicit intent, and then loops: each activity is built and set up, the main looper is idled in
 * virtual time, and the screen is captured either once or once for each page of the ViewPager with
 * id sn. show() draws the decor view into a bitmap, saves it, and hands the decor view to
 * printText, which recurses through the view tree. The loop ends when an activity has started
 * nothing further.
 */
package com.alsato.boost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.BatteryManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start command: it does the host's part. Robolectric creates the Application the manifest
 * names; this starts the launcher through its MAIN/LAUNCHER intent, follows each activity that it
 * starts, writes a PNG of each screen under target/screens/ and prints each screen's visible text.
 * Run it with {@code mvn -q test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + application.getClass().getName());
        // The device's battery level and memory, which a phone reports and Robolectric leaves unset.
        shadowOf(application.getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4L << 30 is 4,294,967,296 bytes (4 GiB) total and 3L << 30 is 3 GiB available, so a
        // quarter of memory reads as used.
        memory.totalMem = 4L << 30;
        memory.availMem = 3L << 30;
        shadowOf(application.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(application.getPackageName());
        // Takes the first match; with no launcher activity declared for this package, get(0)
        // throws IndexOutOfBoundsException.
        ResolveInfo launcher = application.getPackageManager().queryIntentActivities(intent, 0).get(0);
        // Makes the intent explicit, so activityClass can read its component just as it does for
        // the intents that later activities start.
        intent.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);

        // getNextStartedActivity removes the intent it returns and gives null when nothing more
        // was started, which is what ends this loop.
        while (intent != null) {
            // setup() takes the activity through create, start and resume and makes it visible, so
            // the decor view has a size by the time show() draws it.
            Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
            // Lets the screen run its animations and hand on, as a phone's main thread would.
            ShadowLooper.idleMainLooper(3200, TimeUnit.MILLISECONDS);
            String name = activity.getClass().getSimpleName();
            ViewPager pager = activity.findViewById(R.id.sn);
            // Without a pager or its adapter, the whole screen is captured once under the activity
            // name.
            if (pager == null || pager.getAdapter() == null) {
                show(activity, name);
            } else {
                for (int page = 0; page < pager.getAdapter().getCount(); page++) {
                    // Each page is selected without a smooth scroll and then given 1200 ms of
                    // virtual time before it is captured.
                    pager.setCurrentItem(page, false);
                    ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS);
                    // The tabs show icons only, so each page is named by its fragment.
                    show(activity, name + "-" + ((FragmentActivity) activity).getSupportFragmentManager()
                            .findFragmentByTag("android:switcher:" + R.id.sn + ":" + page).getClass().getSimpleName());
                }
            }
            // The extra idle lets starts that the screen delays take place before the check for a
            // next activity.
            ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        // Class.forName needs the explicit class name, so an intent that has no component throws
        // NullPointerException here.
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    private static void show(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The bitmap matches the decor view's size; a width or height of zero makes createBitmap
        // throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and a screen name that repeats overwrites
        // the earlier PNG.
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + name + " (" + file.getPath() + ")");
        printText(decor);
    }

    private static void printText(View view) {
        // A view that is not shown, or whose on-screen rectangle is empty, is skipped together
        // with its whole subtree.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Empty texts are left out; the rest print in depth-first order, parents before children,
        // each indented by two spaces.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printText(group.getChildAt(i));
            }
        }
    }
}
