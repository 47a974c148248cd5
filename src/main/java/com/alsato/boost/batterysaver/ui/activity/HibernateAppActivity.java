/*
 * Runs the hibernation screen: it plays a per-app hibernating animation, records each app as
 * hibernated, then shows a result page, an interstitial ad and a result fragment. Static start
 * methods store the selected app set in DataCache and pick a mode through intent extras and the
 * static task flag; onCreate and handleIntent choose the path. The temporary path animates inside
 * the activity and then relaunches itself with the count through startWithHibernatedSize, whose
 * intent handleIntent turns into the result page. The presenter-driven path calls
 * showHibernatingStart, showHibernatingProgress and showHibernateFinished, which draw on a
 * floating overlay held by FloatWindowHelper.
 */
package com.alsato.boost.batterysaver.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alsato.boost.R;
import com.alsato.boost.ads.MvpAdManager;
import com.alsato.boost.batterysaver.BatterySaverManager;
import com.alsato.boost.batterysaver.business.BatterySaverSettings;
import com.alsato.boost.batterysaver.core.FloatWindowHelper;
import com.alsato.boost.batterysaver.model.BatterySaverAppInfo;
import com.alsato.boost.batterysaver.ui.contract.HibernateAppContract;
import com.alsato.boost.batterysaver.ui.presenter.HibernateAppPresenter;
import com.alsato.boost.common.utils.CollectionUtils;
import com.alsato.boost.common.glide.AppItem;
import com.alsato.boost.common.taskresult.model.ResultCardInfo;
import com.alsato.boost.common.taskresult.model.TaskResultInfo;
import com.alsato.boost.common.ui.activity.BaseAdActivity;
import com.alsato.boost.networkanalysis.NetworkAnalysisController;
import com.alsato.boost.networkanalysis.core.NetworkAnalysisState;
import com.alsato.boost.networkanalysis.model.NetworkAppInfo;
import com.alsato.boost.networkanalysis.ui.view.CircleView;
import com.welvelix.common.Logger2;
import com.welvelix.common.util.DataCache;
import com.welvelix.common.util.DimensionUtils;
import com.welvelix.common.ui.mvp.annotation.PresenterBinding;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@PresenterBinding(HibernateAppPresenter.class)
public class HibernateAppActivity extends BaseAdActivity<HibernateAppContract.Presenter> implements HibernateAppContract.View {

    private static final Logger2 logger = Logger2.createLogger(HibernateAppActivity.class);

    /**
     * Intent extra keys; the launchers set these, and onCreate and handleIntent read them to
     * choose between animating, showing the result at once, or showing a result with a count.
     */
    private static final String KEY_NO_NEED_TO_HIBERNATE = "no_need_to_hibernate";
    private static final String KEY_TOTAL_HIBERNATED_SIZE = "key_total_hibernated_size";
    private static final String SHOULD_TEMP_HIBERNATE = "should_temp_hibernate";
    /**
     * DataCache key for the selected app set, so the set is handed over through the cache rather
     * than through the intent.
     */
    public static final String KEY_SELECTED_HIBERNATE_APPS = "hibernate_app://selected_hibernate_apps";

    // True代表后台应用管理，false代表联网应用管理
    @SuppressWarnings("FieldCanBeLocal")
    private static boolean sIsBatterySaverTask = true;

    /**
     * Created by startHibernatingAnimation; it stays null on every other path.
     */
    private Handler handler;
    ImageView appIconView;
    private CircleView circleView;
    private TextView countTextView;
    private ObjectAnimator rotateAnimator;
    /**
     * Built by showHibernateResultPage and passed to the result fragment, either directly or from
     * onPostResume after an ad.
     */
    private TaskResultInfo taskResult;
    /**
     * Ad slot names: onCreate checks whether a native ad is loaded for the current task's slot,
     * and the result fragment gets the same card.
     */
    private ResultCardInfo batterySaverTopCard = new ResultCardInfo("BatterySaverTaskResultTopCard");
    private ResultCardInfo networkTopCard = new ResultCardInfo("NetworkAnalysisTaskResultTopCard");

    private ImageView resultIconView;
    private TextView resultTitleText;
    private TextView resultSubText;
    private View titleBarDivider;
    private TitleBar titleBar;

    /**
     * True from the start of the result icon's scale-in until 1500 ms after it ends; onBackPressed
     * ignores Back during that time.
     */
    private boolean isResultAnimating = false;
    /**
     * Set only by startHibernatingAnimation; when true, Back relaunches the screen with
     * hibernatedCount instead of just closing it.
     */
    boolean isHibernatingStarted = false;
    int hibernatedCount = 0;

    /**
     * Does not touch sIsBatterySaverTask, so the task flag stays as the previous launcher left it.
     */
    public static void startTempHibernate(Activity activity, Set<BatterySaverAppInfo> selectedAppInfos) {
        Intent intent = new Intent(activity, HibernateAppActivity.class);
        intent.putExtra(SHOULD_TEMP_HIBERNATE, true);
        DataCache.getInstance().put(KEY_SELECTED_HIBERNATE_APPS, selectedAppInfos);
        activity.startActivity(intent);
    }

    /**
     * Each launcher sets the static task flag before startActivity, because onCreate reads it to
     * pick the ad slots and the strings.
     */
    @SuppressWarnings("SameParameterValue")
    public static void startHibernateBatterySaverApps(Activity activity, Set<BatterySaverAppInfo> selectedAppInfos) {
        Intent intent = new Intent(activity, HibernateAppActivity.class);
        intent.putExtra(KEY_NO_NEED_TO_HIBERNATE, false);
        sIsBatterySaverTask = true;
        DataCache.getInstance().put(KEY_SELECTED_HIBERNATE_APPS, selectedAppInfos);
        activity.startActivity(intent);
    }

    @SuppressWarnings("SameParameterValue")
    public static void startHibernateNetworkApps(Activity activity, Set<NetworkAppInfo> selectedAppInfos) {
        Intent intent = new Intent(activity, HibernateAppActivity.class);
        intent.putExtra(KEY_NO_NEED_TO_HIBERNATE, false);
        sIsBatterySaverTask = false;
        DataCache.getInstance().put(KEY_SELECTED_HIBERNATE_APPS, selectedAppInfos);
        activity.startActivity(intent);
    }

    /**
     * With CLEAR_TOP and SINGLE_TOP, an instance already at the top of the task gets the intent in
     * onNewIntent, and handleIntent shows the result there; overridePendingTransition(0, 0) turns
     * off the switch animation.
     */
    @SuppressWarnings("SameParameterValue")
    public static void startWithHibernatedSize(Activity activity, int hibernatedSize) {
        Intent intent = new Intent(activity, HibernateAppActivity.class);
        intent.putExtra(KEY_NO_NEED_TO_HIBERNATE, false);
        intent.putExtra(KEY_TOTAL_HIBERNATED_SIZE, hibernatedSize);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    @SuppressWarnings("SameParameterValue")
    public static void startWithoutHibernate(Activity activity) {
        Intent intent = new Intent(activity, HibernateAppActivity.class);
        intent.putExtra(KEY_NO_NEED_TO_HIBERNATE, true);
        sIsBatterySaverTask = true;
        activity.startActivity(intent);
    }

    /**
     * Ads load on every create, but the intent is read only when savedInstanceState is null, so a
     * recreated activity does not start hibernating a second time.
     */
    @SuppressWarnings({"RedundantIfStatement", "unchecked"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bl);

        resultIconView = findViewById(R.id.ip);
        resultTitleText = findViewById(R.id.xq);
        resultSubText = findViewById(R.id.xf);
        titleBarDivider = findViewById(R.id.a03);

        // Init title bar
        titleBar = findViewById(R.id.sa);
        List<TitleBar.TitleButtonItem> titleButtonItems = new ArrayList<>();
        titleBar.getConfigure()
                .setTitle(TitleBar.TitleMode.View, R.string.z9)
                .setBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Once the animation has started, leaving the screen relaunches it with
                        // the apps recorded so far, so the result page shows that partial count.
                        if (isHibernatingStarted) {
                            finish();
                            startWithHibernatedSize(HibernateAppActivity.this, hibernatedCount);
                        } else {
                            finish();
                        }
                    }
                })
                .setButtonItems(titleButtonItems)
                .apply();

        if (sIsBatterySaverTask) {
            loadInterstitialAd("BatterySaverTaskResultInterstitial");
            MvpAdManager.isNativeAdLoaded(this, batterySaverTopCard.adPresenterStr);
        } else {
            loadInterstitialAd("NetworkAnalysisTaskResultInterstitial");
            MvpAdManager.isNativeAdLoaded(this, networkTopCard.adPresenterStr);
        }

        if (savedInstanceState == null) {
            Intent intent = getIntent();
            boolean shouldHibernate = intent.getBooleanExtra(SHOULD_TEMP_HIBERNATE, false);
            boolean noNeedToHibernate = intent.getBooleanExtra(KEY_NO_NEED_TO_HIBERNATE, false);
            // Temporary mode animates in this activity; an empty or missing set leaves the screen
            // without any animation or result.
            if (shouldHibernate) {
                HashSet<AppItem> selectedApps = (HashSet<AppItem>) DataCache.getInstance().get(KEY_SELECTED_HIBERNATE_APPS);
                if (!CollectionUtils.isEmpty(selectedApps)) {
                    startHibernatingAnimation(selectedApps);
                }
            } else if (noNeedToHibernate) {
                // Nothing to hibernate: shows the result page at once, with a message and no
                // count.
                showHibernateResultPage(true, 0);
            } else {
                // 开始冬眠
                HashSet<AppItem> selectedApps = (HashSet<AppItem>) DataCache.getInstance().get(KEY_SELECTED_HIBERNATE_APPS);
                // Puts the selection in HibernateAppsHolder; handleIntent then shows a result only
                // if the intent carries a hibernated size.
                if (!CollectionUtils.isEmpty(selectedApps)) {
                    HibernateAppsHolder.getInstance().setApps(selectedApps);
                }

                handleIntent(getIntent());
            }
        }
    }

    @Override
    public void onPostResume() {
        super.onPostResume();

        // If an interstitial was shown earlier, the result fragment appears 500 ms after the
        // activity resumes; 6 and 7 are the same values showHibernateResultPage passes.
        if (consumeAdShowPending()) {
            if (sIsBatterySaverTask) {
                showResultFragmentDelayed(6, taskResult, batterySaverTopCard, resultIconView, 500);
            } else {
                showResultFragmentDelayed(7, taskResult, networkTopCard, resultIconView, 500);
            }
        }
    }

    @Override
    public void onBackPressed() {
        logger.debug("==> onBackPressed");

        // Back is ignored while the result icon animates, so the result fragment can still be
        // shown after the delay.
        if (isResultAnimating) {
            return;
        }

        FloatWindowHelper.getInstance(HibernateAppActivity.this);
        // An open floating window takes Back first: it closes and the activity stays.
        if (FloatWindowHelper.isWindowShown()) {
            FloatWindowHelper.getInstance(HibernateAppActivity.this).closeWindow();
            return;
        }

        if (isHibernatingStarted) {
            finish();
            startWithHibernatedSize(HibernateAppActivity.this, hibernatedCount);
        } else {
            finish();
        }
    }

    @Override
    public void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);

        handleIntent(newIntent);
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        // The default of -1 marks a missing extra; zero counts as a real size and shows "0
        // hibernated".
        int hibernatedSize = intent.getIntExtra(KEY_TOTAL_HIBERNATED_SIZE, -1);
        if (hibernatedSize >= 0) {
            showHibernateResultPage(false, hibernatedSize);
        }
    }

    /**
     * Gives each app a 2000 ms slot, then finishes and relaunches with the total; all steps are
     * posted to one Handler on the main thread.
     */
    private void startHibernatingAnimation(final Set<? extends AppItem> packageNameList) {
        isHibernatingStarted = true;

        handler = new Handler();

        titleBar.setVisibility(View.VISIBLE);
        titleBarDivider.setVisibility(View.VISIBLE);

        final TextView totalCountText = findViewById(R.id.tr);
        TextView animationTitleText;
        ImageView gearIconView;

        animationTitleText = findViewById(R.id.uq);
        gearIconView = findViewById(R.id.ha);
        countTextView = findViewById(R.id.vf);
        appIconView = findViewById(R.id.gw);
        circleView = findViewById(R.id.j5);

        TextView label = findViewById(R.id.ve);
        label.setVisibility(View.VISIBLE);
        animationTitleText.setText(R.string.gl);

        // Cancels an earlier spinner so two animators never drive the same gear view.
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }

        // One turn every 3000 ms at a constant speed, repeating until the animator is cancelled.
        rotateAnimator = ObjectAnimator.ofFloat(gearIconView, View.ROTATION, 0f, 360);
        rotateAnimator.setDuration(3000);
        rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.start();

        totalCountText.setText("/" + String.valueOf(packageNameList.size()));
        countTextView.setText("0");

        // Copies the set into a list so each delayed task can look up its app by index; the order
        // comes from the set's iteration order.
        final List<? extends AppItem> items = new ArrayList<>(packageNameList);
        for (int i = 0; i < items.size(); i++) {
            final int position = i;

            // App i starts at 2000 + i * 2000 ms. With 3 apps they start at 2000, 4000 and 6000
            // ms, and each 1900 ms animation ends 100 ms before the next slot.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Skips the step once the activity is closing or destroyed, so Glide never
                    // loads into a dead activity.
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }

                    AppItem appItem = items.get(position);
                    Glide.with(HibernateAppActivity.this).load(appItem).into(appIconView);
                    // Holds the number of apps recorded so far, including the one now
                    // animating. During the third app it is 3.
                    hibernatedCount = position + 1;

                    // This path always records through BatterySaverManager, whatever the static
                    // task flag holds.
                    BatterySaverManager.getInstance(HibernateAppActivity.this).recordHibernatedApp(appItem.getPackageName());

                    // Update count text view
                    countTextView.setText(String.valueOf(position));

                    AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                    // Moves the icon up by 190 dp while it fades; the scale below shrinks it
                    // toward a point centred horizontally and 190 dp higher, so it seems to fly up
                    // and vanish.
                    TranslateAnimation translateAnimation = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.ABSOLUTE, 0.0f,
                            Animation.ABSOLUTE, -DimensionUtils.dpToPx(HibernateAppActivity.this, 190f));
                    ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.ABSOLUTE, -DimensionUtils.dpToPx(HibernateAppActivity.this, 190f));
                    AnimationSet animationSet = new AnimationSet(true);
                    animationSet.addAnimation(alphaAnimation);
                    animationSet.addAnimation(translateAnimation);
                    animationSet.addAnimation(scaleAnimation);
                    // The 1900 ms duration on the set applies to all three child animations, and
                    // true makes them share one interpolator.
                    animationSet.setDuration(1900);
                    animationSet.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Clears the icon when the animation ends, so it does not reappear at
                            // full size once the animation stops.
                            appIconView.setImageBitmap(null);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    AlphaAnimation circleAlphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                    ScaleAnimation circleScaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    AnimationSet circleAnimationSet = new AnimationSet(true);
                    circleAnimationSet.addAnimation(circleAlphaAnimation);
                    circleAnimationSet.addAnimation(circleScaleAnimation);
                    circleAnimationSet.setDuration(1900);
                    // The circle fades and shrinks toward its centre at the same time as the icon.
                    appIconView.startAnimation(animationSet);
                    circleView.startAnimation(circleAnimationSet);
                }
            }, 2000 + i * 2000);
        }

        // Runs at size * 2000 + 2020 ms. With 3 apps that is 8020 ms, 120 ms after the last
        // animation ends at 7900 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }

                // Sets the count to the full total just before the relaunch.
                int size = packageNameList.size();
                countTextView.setText(String.valueOf(size));

                finish();
                // An instance destroyed by a recreation skipped the remaining apps, so it reports
                // the ones recorded.
                startWithHibernatedSize(HibernateAppActivity.this, isDestroyed() ? hibernatedCount : size);
            }
        }, packageNameList.size() * 2000 + 2020);
    }

    /**
     * Builds and shows the floating overlay unless the developer setting hides it; it returns
     * early when the overlay is already up.
     */
    @Override
    public void showHibernatingStart(int totalCount) {
        logger.debug("==> showHibernatingStart");
        if (!BatterySaverSettings.isFloatWindowHidden(this)) {
            FloatWindowHelper fw = FloatWindowHelper.getInstance(this);
            boolean isBatterySaverTask = sIsBatterySaverTask;
            if (FloatWindowHelper.sIsShown) {
                FloatWindowHelper.logger.debug("PopupWindow already shown");
                return;
            }
            FloatWindowHelper.logger.debug("==> showFloatWindow");
            fw.isBatterySaverTask = isBatterySaverTask;
            // Listens for the close-system-dialogs broadcast on the helper's context; registration
            // happens before the view is added.
            IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            fw.context.registerReceiver(fw.closeSystemDialogsReceiver, filter);

            // Full screen, not focusable overlay window
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            // Android 8.0 and later only allow TYPE_APPLICATION_OVERLAY for app overlays, and both
            // types need the draw-over-other-apps permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            // Not focusable, so key events such as Back go to the windows behind the overlay.
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

            // Inflated with no parent, because the view becomes its own window root through
            // addView.
            fw.floatView = LayoutInflater.from(fw.context).inflate(R.layout.hy, null);
            TextView totalCountText = fw.floatView.findViewById(R.id.tr);
            TextView animationTitleText = fw.floatView.findViewById(R.id.uq);
            ImageView gearIconView = fw.floatView.findViewById(R.id.ha);
            fw.countTextView = fw.floatView.findViewById(R.id.vf);
            fw.appIconView = fw.floatView.findViewById(R.id.gw);
            fw.circleView = fw.floatView.findViewById(R.id.j5);
            TextView windowTitleText = fw.floatView.findViewById(R.id.tc);
            ImageView closeButton = fw.floatView.findViewById(R.id.h0);
            windowTitleText.setText(fw.isBatterySaverTask ? fw.context.getString(R.string.z9) : fw.context.getString(R.string.a03));
            animationTitleText.setText(fw.isBatterySaverTask ? R.string.gl : R.string.h0);

            if (fw.rotateAnimator != null) {
                fw.rotateAnimator.cancel();
            }

            fw.rotateAnimator = ObjectAnimator.ofFloat(gearIconView, View.ROTATION, 0f, 360);
            fw.rotateAnimator.setDuration(3000);
            fw.rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            fw.rotateAnimator.setInterpolator(new LinearInterpolator());
            fw.rotateAnimator.start();

            totalCountText.setText("/" + String.valueOf(totalCount));
            fw.countTextView.setText("0");
            // The close button removes the overlay through the helper.
            closeButton.setOnClickListener(v -> fw.closeWindow());
            fw.windowManager.addView(fw.floatView, params);
            // The flag is set only after addView returns, so a failed add leaves it false.
            FloatWindowHelper.sIsShown = true;
        }
    }

    @Override
    public void showHibernatingProgress(AppItem appItem) {
        logger.debug("==> showHibernatingProgress");
        if (!BatterySaverSettings.isFloatWindowHidden(this)) {
            FloatWindowHelper fw = FloatWindowHelper.getInstance(this);
            // Animates only when an overlay view exists; the app is still recorded below when it
            // is hidden.
            if (FloatWindowHelper.sIsShown && fw.floatView != null) {
                FloatWindowHelper.logger.debug("==> doStartAnimation");
                // The static counter goes up before it is shown, so the text counts this app too.
                FloatWindowHelper.sHibernatedCount++;
                fw.countTextView.setText(String.valueOf(FloatWindowHelper.sHibernatedCount));
                Glide.with(fw.context).load(appItem).into(fw.appIconView);

                ImageView iconView = fw.appIconView;
                AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                TranslateAnimation translateAnimation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.ABSOLUTE, 0.0f,
                        Animation.ABSOLUTE, -DimensionUtils.dpToPx(fw.context, 190f));
                ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.ABSOLUTE, -DimensionUtils.dpToPx(fw.context, 190f));
                AnimationSet animationSet = new AnimationSet(true);
                animationSet.addAnimation(alphaAnimation);
                animationSet.addAnimation(translateAnimation);
                animationSet.addAnimation(scaleAnimation);
                animationSet.setDuration(1900);
                animationSet.setAnimationListener(fw.iconAnimationListener);
                iconView.startAnimation(animationSet);

                CircleView windowCircleView = fw.circleView;
                AlphaAnimation circleAlphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                ScaleAnimation circleScaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                AnimationSet circleAnimationSet = new AnimationSet(true);
                circleAnimationSet.addAnimation(circleAlphaAnimation);
                circleAnimationSet.addAnimation(circleScaleAnimation);
                circleAnimationSet.setDuration(1900);
                windowCircleView.startAnimation(circleAnimationSet);
            }
        }

        // Battery task: marks the package as hibernated. Network task: saves the current
        // elapsedRealtime as the app's start time, keyed by package name.
        if (sIsBatterySaverTask) {
            BatterySaverManager.getInstance(this).recordHibernatedApp(appItem.getPackageName());
        } else {
            final NetworkAnalysisController manager = NetworkAnalysisController.getInstance(this);
            String packageName = appItem.getPackageName();
            NetworkAnalysisState state = manager.state;
            // elapsedRealtime is monotonic and keeps counting during deep sleep, so wall-clock
            // changes do not change it.
            long startTsMs = SystemClock.elapsedRealtime();
            state.appStartTimeMap.put(packageName, startTsMs);
        }
    }

    /**
     * Does not call finish(); the relaunch flags deliver the size to this instance or a new one,
     * and handleIntent shows the result.
     */
    @Override
    public void showHibernateFinished(int hibernatedSize) {
        startWithHibernatedSize(HibernateAppActivity.this, hibernatedSize);
    }

    private void showHibernateResultPage(boolean noNeedToHibernate, int hibernatedSize) {
        logger.debug("==> showHibernateResultPage");

        resultIconView.setVisibility(View.VISIBLE);

        String taskResultText;
        // With a count, the title and subtext both use the size; without one, the title shows a
        // task-specific message and the subtext is hidden.
        if (!noNeedToHibernate) {
            resultTitleText.setText(getString(R.string.h8, hibernatedSize));
            resultTitleText.setVisibility(View.VISIBLE);
            resultSubText.setVisibility(View.VISIBLE);

            taskResultText = getString(R.string.wv, hibernatedSize);
            logger.debug("taskResultText: " + taskResultText + ", count: " + hibernatedSize);
        } else {
            taskResultText = getString(sIsBatterySaverTask ? R.string.h2 : R.string.h4);
            resultTitleText.setVisibility(View.VISIBLE);
            resultTitleText.setText(taskResultText);

            resultSubText.setVisibility(View.INVISIBLE);
        }

        // The result header uses the same title string as the title bar for the battery task.
        if (sIsBatterySaverTask) {
            taskResult = new TaskResultInfo(getString(R.string.z9), taskResultText);
        } else {
            taskResult = new TaskResultInfo(getString(R.string.a03), taskResultText);
        }

        // Grows the result icon from zero to full size over 700 ms, with easing at both ends.
        ValueAnimator scaleAnimator = ValueAnimator.ofFloat(0, 1.0f);
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                final float animatedValue = (float) valueAnimator.getAnimatedValue();
                resultIconView.setScaleX(animatedValue);
                resultIconView.setScaleY(animatedValue);
            }
        });
        scaleAnimator.setDuration(700);
        scaleAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                isResultAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A 1500 ms pause after the icon's scale-in, before the ad or result fragment
                // appears.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isResultAnimating = false;

                        if (isFinishing()) {
                            return;
                        }

                        // The result fragment is shown here only when no interstitial appears;
                        // otherwise onPostResume shows it once consumeAdShowPending reports true.
                        boolean adShow = showInterstitialAd();
                        if (!adShow) {
                            if (sIsBatterySaverTask) {
                                showResultFragment(6, taskResult, batterySaverTopCard, resultIconView);
                            } else {
                                showResultFragment(7, taskResult, networkTopCard, resultIconView);
                            }
                        }
                    }
                }, 1500);
            }
        });
        scaleAnimator.start();
    }

    /**
     * Lets the presenter use this activity as its Context.
     */
    @Override
    public Context getContext() {
        return this;
    }
}
