/*
 * Shows the junk notifications that the presenter loads and lets the user open one, swipe one away
 * or clean them all, then runs a staged removal animation and a result screen with ads. onCreate
 * builds the title bar, list, swipe helper and clean button, then either preloads ads or sends the
 * user to the guide screen for result 101. A clean tap asks the presenter to clean; the view
 * callback startRemoveAnimation then chains postNextStep, finishRemoveAnimation and showResultCard
 * on one Handler. These steps share pendingCount, stepIndex, junkCount, taskResult and
 * isAnimating, and each delayed step checks isFinishing before touching views.
 */
package com.alsato.boost.notificationclean.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.service.notification.NotificationListenerService;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.R;
import com.alsato.boost.ads.MvpAdManager;
import com.alsato.boost.common.PermissionGuideHelper;
import com.alsato.boost.common.taskresult.model.ResultCardInfo;
import com.alsato.boost.common.taskresult.model.TaskResultInfo;
import com.alsato.boost.common.ui.activity.BaseAdActivity;
import com.alsato.boost.notificationclean.core.NotificationCleanNotifier;
import com.alsato.boost.notificationclean.business.NotificationCleanPrefs;
import com.alsato.boost.notificationclean.business.event.NotificationCleanAllCompleteEvent;
import com.alsato.boost.notificationclean.model.JunkNotificationList;
import com.alsato.boost.notificationclean.ui.adapter.ItemTouchCallback;
import com.alsato.boost.notificationclean.ui.adapter.NotificationCleanAdapter;
import com.alsato.boost.notificationclean.ui.contract.NotificationCleanMainContract;
import com.alsato.boost.notificationclean.ui.presenter.NotificationCleanMainPresenter;
import com.welvelix.common.Logger2;
import com.welvelix.common.ui.mvp.annotation.PresenterBinding;
import com.welvelix.common.ui.view.ThinkRecyclerView;
import com.welvelix.common.ui.view.TitleBar;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

@PresenterBinding(value = NotificationCleanMainPresenter.class)
public class NotificationCleanMainActivity extends BaseAdActivity<NotificationCleanMainContract.Presenter>
        implements NotificationCleanMainContract.NotificationCleanMainView {

    private static final Logger2 LOG =
            Logger2.createLogger(NotificationCleanMainActivity.class);

    /**
     * Receives row taps, row removals and the closing of the remind header from the adapter, and
     * forwards list changes to the presenter.
     */
    private final NotificationCleanAdapter.Listener adapterListener = new NotificationCleanAdapter.Listener() {

    	//点击通知跳转
        @Override
        public final void onNotificationClicked(int notificationId, String packageName) {
            // The notification is removed from the presenter's list first, so the row goes away
            // whether or not anything can be launched for it.
            presenterDelegate.getPresenter().removeJunkNotification(notificationId);

            // Send PendingIntent
            PendingIntent contentIntent = NotificationCleanNotifier.getInstance(NotificationCleanMainActivity.this)
                    .pendingIntents.get(String.valueOf(notificationId));
            if (contentIntent != null) {
                try {
                    contentIntent.send();
                    LOG.debug("PendingIntent sent");
                    return;
                } catch (PendingIntent.CanceledException e) {
                    LOG.error("PendingIntent cannot be sent with NotificationId " + notificationId, e);
                }
            }

            // Let launcher activity to start
            PackageManager pm = getPackageManager();
            // As a fallback, the app's launch intent is used. When the package has none,
            // getLaunchIntentForPackage returns null and the tap only removes the row.
            Intent launchIntent = pm.getLaunchIntentForPackage(packageName);

            if (launchIntent != null) {
                LOG.debug("LauncherIntent startScanning");
                startActivity(launchIntent);
            }
        }

        @Override
        public final void onNotificationRemoved(int notificationId) {
            //移除通知
            presenterDelegate.getPresenter().removeJunkNotification(notificationId);
        }

        @Override
        public final void onRemindHeaderClosed() {
            // Clearing the preference keeps later showJunkNotifications calls from turning the
            // header back on, and the adapter hides it right away.
            NotificationCleanPrefs.setRemindOpenSuccess(NotificationCleanMainActivity.this, false);
            adapter.setShowRemindHeader(false);
            adapter.notifyDataSetChanged();
        }
    };


    /**
     * Callers outside an activity must add FLAG_ACTIVITY_NEW_TASK, and only the listener service
     * gets it here. The extra is read by handleIntent, which sets the remind preference so the
     * header appears.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, NotificationCleanMainActivity.class);
        if (context instanceof NotificationListenerService) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("remind_open_success", true);
        context.startActivity(intent);
    }

    private ThinkRecyclerView recyclerView;

    NotificationCleanAdapter adapter;
    RelativeLayout resultContainer;
    TextView resultText;
    ImageView resultIcon;
    Button cleanButton;

    /**
     * 负责主要的渲染通知清理队列的动画
     */
    Handler handler;

    TaskResultInfo taskResult;

    /**
     * pendingCount counts rows still to remove one at a time, stepIndex is the next value given to
     * adapter.removedCount (starting at 1), and junkCount is the item count captured at the start
     * for the result text.
     */
    int pendingCount;
    int stepIndex;
    int junkCount = 0;

    private CardView topCard;
    /**
     * Its adPresenterStr is used to preload the native ad, and the same key is passed when the
     * result fragment is shown.
     */
    ResultCardInfo topCardKey = new ResultCardInfo("NotificationCleanTaskResultTopCard");
    /**
     * Set while the result icon scales up and cleared 500 ms after that ends; onBackPressed
     * ignores back presses while it is true.
     */
    boolean isAnimating = false;

    private final View.OnClickListener cleanClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            switch (v.getId()) {
                case R.id.ax: {
                    // A default item animator is set so that the notifyItemRemoved calls in
                    // postNextStep animate each row out.
                    recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
                    // 将empty view设置为null，避免动画过程中出现empty view，影响动画观感
                    recyclerView.setEmptyView(null);

                    // When the remind header is enabled, it is hidden 200 ms later. The
                    // isFinishing check skips the adapter update if the activity is closing.
                    if (NotificationCleanPrefs.isRemindOpenSuccess(NotificationCleanMainActivity.this)) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                if (isFinishing()) {
                                    return;
                                }

                                adapter.setShowRemindHeader(false);
                                adapter.notifyDataSetChanged();
                            }
                        }, 200);
                    }

                    // The presenter starts the clean, and the view found here slides down by its
                    // own height over 500 ms.
                    presenterDelegate.getPresenter().cleanJunkNotifications();

                    View view = findViewById(R.id.ys);
                    ObjectAnimator animY = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0f, view.getHeight());
                    animY.setDuration(500);
                    animY.start();

                    break;
                }
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bt);

        List<TitleBar.TitleButtonItem> titleButtonItems = new ArrayList<>();
        TitleBar.TitleButtonItem buttonItem = new TitleBar.TitleButtonItem(
                new TitleBar.IconSource(R.drawable.g5),
                new TitleBar.TitleSource(R.string.ug),
                new TitleBar.OnActionListener() {
                    @Override
                    public final void perform() {
                        Intent intent = new Intent(NotificationCleanMainActivity.this, NotificationCleanSettingActivity.class);
                        startActivity(intent);
                    }
                });

        titleButtonItems.add(buttonItem);

        TitleBar titleBar = findViewById(R.id.sa);
        // Configures the title: close finishes the activity, and the single button opens
        // NotificationCleanSettingActivity.
        TitleBar.Configure Actor = titleBar.getConfigure()
                .setTitle(TitleBar.TitleMode.View, R.string.a04)
                .setOnCloseListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        finish();
                    }
                })
                .setButtonItems(titleButtonItems);
        Actor.apply();

        recyclerView = findViewById(R.id.ov);
        recyclerView.setHasFixedSize(true);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new NotificationCleanAdapter(this);
        adapter.listener = adapterListener;
        recyclerView.setAdapter(adapter);
		//此列表视图，当adapter为空时，显示nx
        recyclerView.setEmptyView(findViewById(R.id.nx), adapter);

        resultContainer = findViewById(R.id.od);
        resultText = findViewById(R.id.xh);
        resultIcon = findViewById(R.id.ip);

        // Swipe gestures on rows are handled by ItemTouchCallback, which wraps the same adapter.
        ItemTouchCallback callback = new ItemTouchCallback(adapter);
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(recyclerView);


        cleanButton = findViewById(R.id.ax);
        cleanButton.setOnClickListener(cleanClickListener);

        // The no-argument Handler binds to the looper of the thread running onCreate, the main
        // thread, so every posted step runs on the UI thread.
        handler = new Handler();

        // Ads are preloaded only when notification access is granted and the feature is enabled.
        // Otherwise the guide screen opens and onActivityResult decides what happens next.
        if (PermissionGuideHelper.isNotificationPermissionGranted(this)
                && NotificationCleanPrefs.isEnabled(NotificationCleanNotifier.getInstance(this).context)) {
            loadInterstitialAd("NotificationCleanTaskResultInterstitial");
            MvpAdManager.isNativeAdLoaded(this, topCardKey.adPresenterStr);
        } else {
            Intent guideIntent = new Intent(this, NotificationCleanGuideActivity.class);
            startActivityForResult(guideIntent, 101);
        }

        // The first intent is handled here, and onNewIntent does the same for intents delivered to
        // an existing instance.
        handleIntent(getIntent());
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        // When the base class reports a pending ad show, the result fragment is shown after 3 *
        // 1000 / 6 = 500 ms, using the taskResult set by showResultCard.
        if (consumeAdShowPending()) {
            showResultFragmentDelayed(
                    5,
                    taskResult,
                    topCardKey,
                    resultIcon,
                    3 * 1000 / 6);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        handleIntent(intent);
    }

    @Override
    public void onDestroy() {
        if (adapter != null) {
            // The adapter's notification list is dropped before the activity is torn down.
            adapter.setJunkNotifications(null);
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 101 is the guide request. RESULT_OK finishes this screen, and any other result loads the
        // ads that onCreate skipped.
        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                finish();
            } else {
                loadInterstitialAd("NotificationCleanTaskResultInterstitial");
                MvpAdManager.isNativeAdLoaded(this, topCardKey.adPresenterStr);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses are ignored while the result icon animation runs, so the flow that leads to
        // the ad or result fragment is not cut short.
        if (isAnimating) {
            return;
        }

        super.onBackPressed();
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        // Only a true extra changes the preference. A missing or false extra leaves the stored
        // value as it is.
        boolean remindOpenSuccess = intent.getBooleanExtra("remind_open_success", false);
        if (remindOpenSuccess) {
            NotificationCleanPrefs.setRemindOpenSuccess(this, true);
        }
    }

    @Override
    public final void showJunkNotifications(JunkNotificationList junkNotificationList) {
        // When the feature is disabled, the list is cleared and the header hidden, whatever list
        // was passed in. The enabled branch calls getCount, so it needs a non-null list.
        if (NotificationCleanPrefs.isEnabled(NotificationCleanNotifier.getInstance(this).context)) {
            LOG.debug("=> showJunkNotifications with list size: " + junkNotificationList.getCount());

            if (NotificationCleanPrefs.isRemindOpenSuccess(this)) {
                adapter.setShowRemindHeader(true);
            }

            adapter.setJunkNotifications(junkNotificationList);
            adapter.notifyDataSetChanged();

            // The clean button is shown only when the adapter has rows to clean.
            if (adapter.isEmpty()) {
                cleanButton.setVisibility(View.GONE);
            } else {
                cleanButton.setVisibility(View.VISIBLE);
            }

            if (adapter.hasTopCard) {
                adapter.hasTopCard = true;
                adapter.topCard = topCard;
                adapter.notifyDataSetChanged();
                return;
            }
        } else {
            adapter.setJunkNotifications(null);
            adapter.setShowRemindHeader(false);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 请求数据的方法
     */
    @Override
    public final void onCleanAction() {
        // The presenter is asked to reload the junk list, which it delivers back through
        // showJunkNotifications.
        presenterDelegate.getPresenter().loadJunkNotifications();
    }

    @Override
    public final void startRemoveAnimation() {
        // Scrolls to the top and blocks touches so removals happen at the visible head of the
        // list. It records the counts and starts the first step after 300 ms plus the step's own
        // 500 ms, so the first removal comes at 800 ms.
        recyclerView.smoothScrollToPosition(0);
        recyclerView.setIsInteractive(false);
        pendingCount = adapter.getItemCount();
        junkCount = adapter.getItemCount();
        stepIndex = 1;

        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                postNextStep();
            }
        }, 300);
    }

    /**
     * 开始连带动画变动remove View的动画
     */
    private void postNextStep() {
        // Each step runs 500 ms after the last. It decrements pendingCount, passes stepIndex to
        // the adapter as removedCount and removes position 1 when a top card holds position 0,
        // otherwise position 0.
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                // Stops the chain if the activity is closing, so no further steps or result card
                // follow.
                if (isFinishing()) {
                    return;
                }

                if (pendingCount > 0) {
                    pendingCount--;

                    adapter.removedCount = stepIndex;
                    stepIndex++;

                    if (adapter.hasTopCard) {
                        adapter.notifyItemRemoved(1);
                    } else {
                        adapter.notifyItemRemoved(0);
                    }

                    // 最多逐条移除 5 项，其余一次性清空
                    if (stepIndex > 5) {
                        finishRemoveAnimation();
                    } else {
                        postNextStep();
                    }
                } else {
                    finishRemoveAnimation();
                }
            }
        }, 500);
    }

    private void finishRemoveAnimation() {
        // Resetting removedCount and dropping the list clears any rows that were not removed one
        // at a time, and the result card follows 500 ms later.
        adapter.removedCount = 0;
        adapter.setJunkNotifications(null);
        adapter.notifyDataSetChanged();

        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                if (isFinishing()) {
                    return;
                }

                showResultCard();
            }
        }, 500);
    }

    /**
     * 全部通知都清理完了之后的结果
     */
    private void showResultCard() {
        // Lets any EventBus subscribers know that every notification has been cleaned.
        EventBus.getDefault().post(new NotificationCleanAllCompleteEvent());

        cleanButton.setVisibility(View.INVISIBLE);

        resultContainer.setVisibility(View.VISIBLE);
        resultText.setVisibility(View.VISIBLE);
        // The same formatted count string becomes the summary in taskResult, which is later passed
        // to the result fragment.
        String sentence = getString(R.string.gb, junkCount);
        resultText.setText(sentence);
        resultIcon.setVisibility(View.VISIBLE);

        taskResult = new TaskResultInfo(
                getString(R.string.a04),
                getString(R.string.gb, junkCount));

        // Scales the result icon from 0 to 1 over 1000 ms with an accelerate-decelerate curve.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, (float) 1);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animator) {
                float scale = ((Float) animator.getAnimatedValue());
                resultIcon.setScaleX(scale);
                resultIcon.setScaleY(scale);
            }
        });

        valueAnimator.setDuration(1000);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationStart(Animator animation) {
                isAnimating = true;
            }

            @Override
            public final void onAnimationEnd(Animator animation) {
                // isAnimating is cleared before the finishing check, so the flag never stays set
                // if the activity is closing.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        isAnimating = false;

                        if (isFinishing() || isDestroyed()) {
                            return;
                        }

                        // When showInterstitialAd returns false, the result fragment is shown here
                        // at once. When it returns true, nothing more is shown from this method,
                        // and onPostResume is the other path that shows the fragment.
                        boolean requestShowInterstitialAd = showInterstitialAd();
                        if (!requestShowInterstitialAd) {
                            showResultFragment(
                                    5,
                                    taskResult,
                                    topCardKey,
                                    resultIcon);
                        }
                    }
                }, 500);
            }
        });
        valueAnimator.start();
    }

    @Override
    public final Context getContext() {
        return this;
    }
}
