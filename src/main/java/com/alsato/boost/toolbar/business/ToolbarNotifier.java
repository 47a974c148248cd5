/*
 * Builds the RemoteViews for the toolbar notification: a memory-usage ring bitmap with its
 * percentage text, a theme background, two toggle tints, and click targets. The click targets open
 * MainActivity feature pages or the flashlight screen, or send a wifi-switch broadcast. One
 * process-wide instance caches the application context, two tint colours and a reusable off-screen
 * progress view. getProgressColor feeds both the ring and the text colour so they always match,
 * and each buildRemoteViews call replaces the stored remoteViews field.
 */
package com.alsato.boost.toolbar.business;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import com.alsato.boost.R;
import com.alsato.boost.common.MemoryColorManager;
import com.alsato.boost.common.ui.view.CircleProgressView;
import com.alsato.boost.main.ui.activity.MainActivity;
import com.alsato.boost.toolbar.ToolbarSettings;
import com.alsato.boost.toolbar.ui.activity.FlashlightActivity;
import com.welvelix.common.util.DimensionUtils;

/**
 * 通知栏invoker
 */
public class ToolbarNotifier
{

    @SuppressLint("StaticFieldLeak")
    private static volatile ToolbarNotifier sInstance;
    public  Context                appContext;
    /**
     * Used to tint a toggle icon that is on, while secondaryColor tints one that is off.
     */
    public  int                    primaryColor;
    public  int                    secondaryColor;
    public  RemoteViews            remoteViews;
    /**
     * Created lazily on the first createProgressBitmap call and reused afterwards, so its drawing
     * cache is what every returned bitmap comes from.
     */
    private CircleProgressView     mProgressView;

    private ToolbarNotifier(Context context)
    {
        this.appContext = context.getApplicationContext();
        primaryColor = ContextCompat.getColor(context, R.color.hv);
        secondaryColor = ContextCompat.getColor(context, R.color.hu);
    }

    /**
     * The same double-checked pattern as the controller applies, and contexts passed after the
     * first call are ignored.
     */
    public static ToolbarNotifier getInstance(Context context)
    {
        if (sInstance == null)
        {
            synchronized (ToolbarNotifier.class)
            {
                if (sInstance == null)
                {
                    sInstance = new ToolbarNotifier(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * progress is the percentage shown in the ring and text; onOffView picks the wifi icon tint
     * and onOffFlashlight the flashlight icon tint.
     */
    public final RemoteViews buildRemoteViews(int progress , boolean onOffView , boolean onOffFlashlight)
    {
        remoteViews = new RemoteViews(appContext.getPackageName() , R.layout.g_);

        // Theme 1, and any value other than 2 or 3, leaves bg at 0, which is a fully transparent
        // colour; theme 2 gives white and theme 3 gives black.
        int bg = 0;
        int backgroundStyle = ToolbarSettings.getTheme(appContext);
        switch (backgroundStyle)
        {
            case 1:
                break;
            case 2:
                bg = Color.WHITE;
                break;
            case 3:
                bg = Color.BLACK;
                break;
        }
        // RemoteViews calls setBackgroundColor by name on the target view, so the method name
        // string must match a real View setter.
        remoteViews.setInt(R.id.zi , "setBackgroundColor" , bg);

        //progress
        remoteViews.setImageViewBitmap(R.id.iv , createProgressBitmap(progress));
        // The string resource is formatted with the progress value, so a progress of 42 fills its
        // placeholder with 42.
        remoteViews.setTextViewText(R.id.wr , appContext.getString(R.string.yk , progress));
        final int progressColor = getProgressColor(progress);
        remoteViews.setTextColor(R.id.wr , progressColor);

        remoteViews.setImageViewResource(R.id.hq , R.drawable.n0);
        remoteViews.setTextViewText(R.id.v5 , appContext.getString(R.string.d_));

        final int wifiColor = onOffView ? primaryColor : secondaryColor;
        remoteViews.setInt(R.id.jb , "setColorFilter" , wifiColor);

        final int flashlightColor = onOffFlashlight ? primaryColor : secondaryColor;
        remoteViews.setInt(R.id.ja , "setColorFilter" , flashlightColor);

        // The footer is light grey on every theme except 3, where a dark grey sits against the
        // black background.
        int footerBgColor = 0xFFE6E6E6;
        if (backgroundStyle == 3)
        {
            footerBgColor = 0xFF333333;
        }
        remoteViews.setInt(R.id.yv , "setBackgroundColor" , footerBgColor);

        //intents
        Intent junkCleanIntent = new Intent(appContext , MainActivity.class);
        // All of these intents share request code 0, and PendingIntent matching ignores extras, so
        // each needs its own action (or component, for the flashlight) to get a separate
        // PendingIntent.
        junkCleanIntent.setAction("action_jump_feature_page_junk_clean");
        junkCleanIntent.putExtra("source" , "Toolbar");

        Intent phoneBoosterIntent = new Intent(appContext , MainActivity.class);
        phoneBoosterIntent.setAction("action_jump_feature_page_phone_booster");
        phoneBoosterIntent.putExtra("source" , "Toolbar");

        Intent cpuCoolerIntent = new Intent(appContext , MainActivity.class);
        cpuCoolerIntent.setAction("action_jump_feature_page_cpu_cooler");
        cpuCoolerIntent.putExtra("source" , "Toolbar");

        Intent networkAnalysisIntent = new Intent(appContext , MainActivity.class);
        networkAnalysisIntent.setAction("action_jump_feature_page_network_analysis");
        networkAnalysisIntent.putExtra("source" , "Toolbar");

        Intent flashlightIntent = new Intent(appContext , FlashlightActivity.class);
        // CLEAR_TOP brings an existing FlashlightActivity forward by finishing the activities
        // above it instead of stacking another copy.
        flashlightIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Intent settingsIntent = new Intent(appContext , MainActivity.class);
        settingsIntent.setAction("action_jump_feature_page_toolbar_setting");
        settingsIntent.putExtra("source" , "Toolbar");

        //pending intents
        PendingIntent junkCleanPendingIntent;
        PendingIntent phoneBoosterPendingIntent;
        PendingIntent cpuCoolerPendingIntent;
        PendingIntent networkAnalysisPendingIntent;
        PendingIntent flashlightPendingIntent;
        // This is a bare action broadcast with no component, and it is created identically on
        // every API level.
        final PendingIntent networkIntent  = PendingIntent.getBroadcast(appContext.getApplicationContext() , 0 , new Intent("action_switch_wifi") , PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent settingsPendingIntent;

        // Below Lollipop, FLAG_CANCEL_CURRENT cancels the previous matching PendingIntent and
        // creates a new one. From Lollipop on, FLAG_UPDATE_CURRENT keeps the existing one and
        // replaces its extras.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            junkCleanPendingIntent = PendingIntent.getActivity(appContext.getApplicationContext() , 0 , junkCleanIntent , PendingIntent.FLAG_CANCEL_CURRENT);
            phoneBoosterPendingIntent = PendingIntent.getActivity(appContext.getApplicationContext() , 0 , phoneBoosterIntent , PendingIntent.FLAG_CANCEL_CURRENT);
            cpuCoolerPendingIntent = PendingIntent.getActivity(appContext.getApplicationContext() , 0 , cpuCoolerIntent , PendingIntent.FLAG_CANCEL_CURRENT);
            networkAnalysisPendingIntent = PendingIntent.getActivity(appContext.getApplicationContext() , 0 , networkAnalysisIntent , PendingIntent.FLAG_CANCEL_CURRENT);
            flashlightPendingIntent = PendingIntent.getActivity(appContext.getApplicationContext() , 0 , flashlightIntent , PendingIntent.FLAG_CANCEL_CURRENT);
            settingsPendingIntent = PendingIntent.getActivity(appContext.getApplicationContext() , 0 , settingsIntent , PendingIntent.FLAG_CANCEL_CURRENT);
        }
        else
        {
            junkCleanPendingIntent = PendingIntent.getActivity(appContext.getApplicationContext() , 0 , junkCleanIntent , PendingIntent.FLAG_UPDATE_CURRENT);
            phoneBoosterPendingIntent = PendingIntent.getActivity(appContext.getApplicationContext() , 0 , phoneBoosterIntent , PendingIntent.FLAG_UPDATE_CURRENT);
            cpuCoolerPendingIntent = PendingIntent.getActivity(appContext.getApplicationContext() , 0 , cpuCoolerIntent , PendingIntent.FLAG_UPDATE_CURRENT);
            networkAnalysisPendingIntent = PendingIntent.getActivity(appContext.getApplicationContext() , 0 , networkAnalysisIntent , PendingIntent.FLAG_UPDATE_CURRENT);
            flashlightPendingIntent = PendingIntent.getActivity(appContext.getApplicationContext() , 0 , flashlightIntent , PendingIntent.FLAG_UPDATE_CURRENT);
            settingsPendingIntent = PendingIntent.getActivity(appContext.getApplicationContext() , 0 , settingsIntent , PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // Ids are bound independently of declaration order: km gets the CPU cooler, ke the phone
        // booster, l_ the wifi broadcast, and zk network analysis.
        remoteViews.setOnClickPendingIntent(R.id.lg , junkCleanPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.km , cpuCoolerPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.ke , phoneBoosterPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.l_ , networkIntent);
        remoteViews.setOnClickPendingIntent(R.id.l8 , flashlightPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.zk , networkAnalysisPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.jg , settingsPendingIntent);
        return remoteViews;
    }

    /**
     * On the first call this builds an 18dp square view. Later calls only update its progress and
     * colour, then return its drawing cache, which reflects the latest values.
     */
    public final Bitmap createProgressBitmap(int progress)
    {
        if (mProgressView == null)
        {
            mProgressView = new CircleProgressView(appContext);
            int width = DimensionUtils.dpToPx(appContext , 18f);
            int height = DimensionUtils.dpToPx(appContext , 18f);
            // The view is never attached to a window, so it must be measured and laid out by hand;
            // without this it would have zero size and draw nothing.
            mProgressView.measure(View.MeasureSpec.makeMeasureSpec(width , View.MeasureSpec.EXACTLY) , View.MeasureSpec.makeMeasureSpec(height , View.MeasureSpec.EXACTLY));
            mProgressView.layout(0 , 0 , mProgressView.getMeasuredWidth() , mProgressView.getMeasuredHeight());

            mProgressView.setCircleStrokeWidth(DimensionUtils.dpToPx(appContext , 1.5f)); //转换dp->px
            mProgressView.setCircleProgressBgColor(ContextCompat.getColor(appContext , R.color.ht));
            // This enables the cache that getDrawingCache renders the view into.
            mProgressView.setDrawingCacheEnabled(true);
        }

        int progressColor = getProgressColor(progress);
        mProgressView.setProgress(progress);
        mProgressView.setCirclePaintColor(progressColor);
        return mProgressView.getDrawingCache();
    }

    /**
     * Delegates to MemoryColorManager and takes colorTwo from the colour set chosen for this
     * percentage.
     */
    public final int getProgressColor(int progress)
    {
        return MemoryColorManager.getInstance(appContext).getColorsForMemoryPercent(progress).colorTwo;
    }
}
