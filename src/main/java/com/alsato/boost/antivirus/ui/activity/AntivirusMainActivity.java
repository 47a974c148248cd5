/*
 * Runs the antivirus scan screen. On entry it either jumps straight to a success view, when the
 * last clean scan falls within a configurable interval, or asks the presenter to start a scan. The
 * presenter then drives the view through the contract callbacks: a spinning icon, progress for
 * each of three scan items, and finally showScanResult, which fills the threat list with file, app
 * and process categories. List and popup-menu actions go back to the presenter, which answers with
 * uninstall requests or removeResultItem calls. Once no first- or second-count threats remain,
 * onResultReady shows an animated success view, then an interstitial or the result fragment, while
 * isScanning routes exits through a confirmation dialog.
 */
package com.alsato.boost.antivirus.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.alsato.boost.R;
import com.alsato.boost.antivirus.config.AntivirusConfig;
import com.alsato.boost.antivirus.model.AppThreatItem;
import com.alsato.boost.antivirus.model.FileThreatItem;
import com.alsato.boost.antivirus.model.ProcessThreatItem;
import com.alsato.boost.antivirus.model.ScanResult;
import com.alsato.boost.antivirus.model.SystemThreatItem;
import com.alsato.boost.antivirus.model.ThreatItem;
import com.alsato.boost.antivirus.ui.adapter.AppCategory;
import com.alsato.boost.antivirus.ui.adapter.FileCategory;
import com.alsato.boost.antivirus.ui.adapter.ProcessCategory;
import com.alsato.boost.antivirus.ui.adapter.ThreatCategory;
import com.alsato.boost.antivirus.ui.adapter.ThreatListAdapter;
import com.alsato.boost.antivirus.ui.contract.AntivirusMainContract;
import com.alsato.boost.antivirus.ui.presenter.AntivirusMainPresenter;
import com.alsato.boost.antivirus.ui.view.PreserverAnimationLinearLayoutManager;
import com.alsato.boost.antivirus.ui.view.ProgressLineView;
import com.alsato.boost.antivirus.ui.view.ScanItemView;
import com.alsato.boost.antivirus.ui.view.ScanView;
import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.common.BoostSettings;
import com.alsato.boost.common.taskresult.model.ResultCardInfo;
import com.alsato.boost.common.taskresult.model.TaskResultInfo;
import com.alsato.boost.common.ui.CommonUtils;
import com.alsato.boost.common.ui.activity.BaseAdActivity;
import com.welvelix.common.ConfigManager;
import com.welvelix.common.Logger2;
import com.welvelix.common.ui.ThinkPopupMenu;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.ui.mvp.annotation.PresenterBinding;
import com.welvelix.common.ui.view.ThinkRecyclerView;
import com.welvelix.common.ui.view.TitleBar;
import com.welvelix.common.util.DimensionUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The presenter instance is reached through the inherited presenterDelegate, and every user action
 * on this screen is forwarded to it rather than handled locally.
 */
@PresenterBinding(value = AntivirusMainPresenter.class)
public class AntivirusMainActivity extends BaseAdActivity<AntivirusMainContract.Presenter> implements AntivirusMainContract.View {
    /**
     * Class-wide logger; here it only traces which uninstall request code came back in
     * onActivityResult.
     */
    private static final Logger2 LOG = Logger2.createLogger(AntivirusMainActivity.class);

    private ViewFlipper viewFlipper;
    private RelativeLayout rootLayout;
    private ScanItemView firstScanItem;
    private ScanItemView secondScanItem;
    private ScanItemView thirdScanItem;
    private TextView currentScanText;
    private ProgressLineView progressLineView;
    private TextView scanCountText;
    private TextView scanStatusText;
    private ImageView scanIcon;
    private TextView scanTitleText;
    private TextView summaryTitleText;
    private TextView summaryDetailText;
    private Button stopScanButton;
    /**
     * Created in onCreate with the no-argument constructor, so it posts to the looper of the
     * thread running onCreate. All the delayed scan-to-result transitions are queued on it.
     */
    private Handler handler;
    /**
     * Drives the early 0 to 10 count during the first category; finishFirstCategory cancels it
     * once real numbers arrive.
     */
    private ValueAnimator progressAnimator;
    /**
     * Endless spin of the scan icon; it is cancelled and nulled in startScanning, in the delayed
     * step of showScanResult and in onDestroy, so at most one is held.
     */
    private ObjectAnimator rotateAnimator;

    private LinearLayout headerLayout;
    private LinearLayout resultLayout;
    private ImageView resultIcon;
    private TextView resultText;
    private TitleBar titleBar;
    /**
     * Title-bar settings button; hidden while scanning and made visible only when the result list
     * is shown.
     */
    private TitleBar.TitleButtonItem settingsMenuItem;

    /**
     * Passed to showResultFragment together with taskResult from both the post-animation path and
     * onPostResume.
     */
    private ResultCardInfo topCard = new ResultCardInfo("AntivirusTaskResultTopCard");
    /**
     * Built in showResultView; onPostResume reads it when a pending ad display is consumed, so it
     * is null until the success view has been shown once.
     */
    private TaskResultInfo taskResult;

    /**
     * Package-private so the listener and the stop button can reach its categories.
     * removeResultItem relies on the category order set in showScanResult: index 0 files, 1 apps,
     * 2 processes.
     */
    ThreatListAdapter resultAdapter;

    /**
     * True from the start of the success icon animation until one second after it ends; while
     * true, onBackPressed ignores the back key.
     */
    private boolean isResultAnimating = false;
    /**
     * Set in startScanning and cleared in showScanResult; interceptExitIfScanning reads it to
     * decide whether leaving needs confirmation.
     */
    private boolean isScanning = false;

    /**
     * Routes list-item actions to the presenter. The primary action is chosen by the item's
     * numeric type, and types outside 0 to 3 fall into the default branch and do nothing.
     */
    private final ThreatListAdapter.ItemListener resultListener = new ThreatListAdapter.ItemListener() {
        @Override
        public void onActionClicked(ThreatItem item) {
            switch (item.type) {
                case 0:
                    presenterDelegate.getPresenter().handleTypeZeroThreat(item);
                    break;
                case 1:
                    presenterDelegate.getPresenter().handleTypeOneThreat(item);
                    break;
                case 2:
                    presenterDelegate.getPresenter().handleTypeTwoThreat(item);
                    break;
                case 3:
                    presenterDelegate.getPresenter().handleTypeThreeThreat(item);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onIgnoreClicked(final ThreatItem item) {
            presenterDelegate.getPresenter().ignoreThreat(item);
        }

        @Override
        public void onMoreClicked(final View view, final ThreatItem item) {
            // System threats get a second menu option
            if (item instanceof SystemThreatItem) {
                // Menu ids matter: id 1 whitelists the item and id 2 ignores it, matched in
                // onItemClick below.
                List<ThinkPopupMenu.Item> menuItemList = new ArrayList<>(2);
                menuItemList.add(new ThinkPopupMenu.Item(1, getString(R.string.ww)));
                menuItemList.add(new ThinkPopupMenu.Item(2, getString(R.string.vv)));

                ThinkPopupMenu popupMenu = new ThinkPopupMenu(AntivirusMainActivity.this, view);
                popupMenu.showIcons = true;
                popupMenu.items = menuItemList;
                popupMenu.listener = new ThinkPopupMenu.OnItemClickListener() {

                    @Override
                    public void onItemClick(ThinkPopupMenu.Item item1) {
                        if (item1.id == 1) {
                            presenterDelegate.getPresenter().addToWhitelist(item);

                        } else if (item1.id == 2) {
                            presenterDelegate.getPresenter().ignoreThreat(item);
                        }
                    }
                };
                popupMenu.show();
            } else {

                // Non-system threats get only the id 1 entry, so the whitelist action is the only
                // popup choice for them.
                List<ThinkPopupMenu.Item> menuItemList = new ArrayList<>(2);
                menuItemList.add(new ThinkPopupMenu.Item(1, getString(R.string.ww)));

                ThinkPopupMenu popupMenu = new ThinkPopupMenu(AntivirusMainActivity.this, view);
                popupMenu.showIcons = true;
                popupMenu.items = menuItemList;
                popupMenu.listener = new ThinkPopupMenu.OnItemClickListener() {
                    @Override
                    public void onItemClick(ThinkPopupMenu.Item item1) {
                        if (item1.id == 1) {
                            presenterDelegate.getPresenter().addToWhitelist(item);
                        }
                    }
                };
                popupMenu.show();
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a7);

        // Must exist before any presenter callback, because showScanResult and onResultReady post
        // delayed work on it.
        handler = new Handler();

        // Loaded early so that it can be ready by the time the success animation ends and
        // showInterstitialAd is tried.
        loadInterstitialAd("AntivirusTaskResultInterstitial");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //noinspection deprecation
            getWindow().setStatusBarColor(getResources().getColor(R.color.a1));
        }

        titleBar = findViewById(R.id.sa);
        List<TitleBar.TitleButtonItem> leftButtonItems = new ArrayList<>();
        // The settings action opens AntivirusSettingsActivity; it is added here but hidden right
        // after the title bar is applied.
        settingsMenuItem = new TitleBar.TitleButtonItem(
                new TitleBar.IconSource(R.drawable.g5),
                new TitleBar.TitleSource(R.string.ug),
                new TitleBar.OnActionListener() {
                    @Override
                    public void perform() {
                        Intent intent = new Intent(AntivirusMainActivity.this, AntivirusSettingsActivity.class);
                        startActivity(intent);
                    }
                }
        );
        leftButtonItems.add(settingsMenuItem);

        TitleBar.Configure configure = titleBar.getConfigure().setTitle(TitleBar.TitleMode.View, R.string.z3);
        configure.setBackgroundColor2(ContextCompat.getColor(titleBar.getContext(), R.color.hy));
        // The title-bar back arrow goes through the same scan guard as the hardware back key, so
        // neither can leave mid-scan without the dialog.
        configure.setBackButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!interceptExitIfScanning()) {
                    finish();
                }
            }
        }).setButtonItems(leftButtonItems).apply();

        // Hidden until the delayed step in showScanResult flips to the result list.
        settingsMenuItem.visible = false;
        titleBar.updateButtons();

        viewFlipper = findViewById(R.id.fo);
        // These in and out animations play when viewFlipper.showNext swaps from the scan page to
        // the result page.
        viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.ad));
        viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.ae));

        ScanView scanView = findViewById(R.id.zx);
        rootLayout = findViewById(R.id.lg);
        // ScanView supplies exactly three items by index; they are driven in order as the first,
        // second and third scan categories.
        firstScanItem = scanView.getScanItem(0);
        secondScanItem = scanView.getScanItem(1);
        thirdScanItem = scanView.getScanItem(2);
        currentScanText = findViewById(R.id.uv);
        progressLineView = findViewById(R.id.zt);
        scanCountText = findViewById(R.id.wm);
        scanStatusText = findViewById(R.id.we);
        scanIcon = findViewById(R.id.j1);
        scanTitleText = findViewById(R.id.x0);
        summaryTitleText = findViewById(R.id.xm);
        summaryDetailText = findViewById(R.id.xn);

        stopScanButton = findViewById(R.id.br);
        // Clicking hands every category currently in the adapter to the presenter in one call; the
        // button is hidden again in onResultReady.
        stopScanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenterDelegate.getPresenter().resolveAllThreats(resultAdapter.categories);
            }
        });

        ThinkRecyclerView resultView = findViewById(R.id.p5);
        resultAdapter = new ThreatListAdapter(this);
        resultAdapter.listener = resultListener;
        resultView.setAdapter(resultAdapter);

        resultView.setHasFixedSize(true);

        // The custom layout manager is used for the list in place of a plain linear one.
        resultView.setLayoutManager(new PreserverAnimationLinearLayoutManager());

        headerLayout = findViewById(R.id.l2);
        resultLayout = findViewById(R.id.l1);
        resultIcon = findViewById(R.id.ip);
        resultText = findViewById(R.id.ww);

        Intent intent = getIntent();
        boolean fromNotification = false;
        if (intent != null) {
            fromNotification = intent.getBooleanExtra("from_notification", false);
        }

        // Resets the stored threat count every time the screen opens, before deciding whether to
        // scan.
        AntivirusConfig.setThreatCount(this, 0);
        long currentTime = System.currentTimeMillis();
        long lastTime = AntivirusConfig.getLastScanTime(this);
        boolean justScanned = false;
        // A launch from a notification always rescans, and a clock that reads earlier than the
        // saved time also forces a scan because justScanned stays false.
        if (!fromNotification && currentTime > lastTime) {
            // The threshold comes from remote config and defaults to 3 minutes (180000 ms). For
            // example, a scan saved 60000 ms ago gives interval 60000 < 180000, so justScanned is
            // true.
            long threshold = ConfigManager.getInstance().getLong(BoostSettings.getConfigParam(this, "ScanVirusInEntryInterval"), 3 * 60 * 1000L);
            long interval = currentTime - lastTime;
            justScanned = interval < threshold;
        }

        // Even a recent scan is repeated when the always-optimize preference is on. The direct
        // path passes false, so it does not refresh the saved scan time.
        if (justScanned && !AppPrefs.isAlwaysOptimizeEnabled(this)) {
            // Scanned recently, show the result directly
            showResultView(false);
        } else {
            // The toast appears only on the first scan ever, and the flag is saved right after so
            // it is never shown again.
            if (!AntivirusConfig.isFirstScanTipShown(this)) {
                Toast.makeText(this, R.string.a11, Toast.LENGTH_LONG).show();

                AntivirusConfig.setFirstScanTipShown(this);
            }
            presenterDelegate.getPresenter().startScan();
        }
    }

    @Override
    public void onPostResume() {
        super.onPostResume();

        if (consumeAdShowPending()) {
            showResultFragment(10, taskResult, topCard, resultIcon);
        }
    }

    @Override
    public void onDestroy() {
        // Removing listeners before cancel keeps a cancel callback from running, and nulling the
        // field matches the checks elsewhere that only touch a live animator.
        if (rotateAnimator != null) {
            rotateAnimator.removeAllListeners();
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 comes from uninstallBatchItem: after checking the result, the presenter
        // moves on to the next package. Code 0, from uninstallSingleItem, only checks the result.
        if (1 == requestCode) {
            LOG.info("==> onActivityResult: REQUEST_BATCH_UNINSTALL");
            presenterDelegate.getPresenter().checkUninstallResult();
            presenterDelegate.getPresenter().continueBatchUninstall();
        } else if (0 == requestCode) {
            LOG.info("==> onActivityResult: REQUEST_SINGLE_UNINSTALL");
            presenterDelegate.getPresenter().checkUninstallResult();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void startScanning() {
        isScanning = true;

        // Any earlier spin is stopped first so that a repeated start never leaves two animators
        // rotating the same icon.
        if (rotateAnimator != null) {
            rotateAnimator.removeAllListeners();
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
        // Rotates from 0 to -360 degrees, one full turn every 800 ms, repeating forever with a
        // linear interpolator so there is no pause between turns.
        rotateAnimator = ObjectAnimator.ofFloat(scanIcon, ImageView.ROTATION, 0f, -360f);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setDuration(800);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.start();

        // Only the first scan item starts here; the second and third are started by
        // startSecondCategory and startThirdCategory.
        firstScanItem.startAnimation();
    }

    /**
     * Picks one of three color tiers: any first-count threat wins, then any second-count threat,
     * then the default. For example, firstCount 0 and secondCount 2 gives the R.color.a3 tier. It
     * colors the status bar, root background, header, count texts and scan-item numbers.
     */
    public void applyStatusColor(int firstCount, int secondCount) {
        // 状态栏背景色区域
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int statusBarId;
            if (firstCount > 0) {
                statusBarId = R.color.z;
            } else if (secondCount > 0) {
                statusBarId = R.color.a3;
            } else {
                statusBarId = R.color.a1;
            }
            //noinspection deprecation
            getWindow().setStatusBarColor(getResources().getColor(statusBarId));
        }

        if (firstCount > 0) {
            rootLayout.setBackgroundResource(R.drawable.a9);
            headerLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.z));
            scanCountText.setTextColor(ContextCompat.getColor(this, R.color.z));
            scanStatusText.setTextColor(ContextCompat.getColor(this, R.color.z));

            int progressColor = ContextCompat.getColor(this, R.color.z);
            setProgressColor(progressColor);

        } else if (secondCount > 0) {
            rootLayout.setBackgroundResource(R.drawable.aa);
            headerLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.a3));

            int progressColor = ContextCompat.getColor(this, R.color.a3);
            scanCountText.setTextColor(progressColor);
            scanStatusText.setTextColor(progressColor);
            setProgressColor(progressColor);
        } else {
            rootLayout.setBackgroundResource(R.drawable.a_);
            headerLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.a1));

            int progressColor = ContextCompat.getColor(this, R.color.a1);
            scanCountText.setTextColor(progressColor);
            scanStatusText.setTextColor(progressColor);
            setProgressColor(progressColor);
        }
    }

    /**
     * Gives the same number color to all three scan items so they match the current tier.
     */
    private void setProgressColor(int progressColor) {
        firstScanItem.setProgressNumColor(progressColor);
        secondScanItem.setProgressNumColor(progressColor);
        thirdScanItem.setProgressNumColor(progressColor);
    }

    @Override
    public void applyCardColor(int firstCount, int secondCount) {
        // 状态栏背景色区域
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int statusBarId;
            if (firstCount > 0) {
                statusBarId = R.color.z;
            } else if (secondCount > 0) {
                statusBarId = R.color.a3;
            } else {
                statusBarId = R.color.a1;
            }

            //noinspection deprecation
            getWindow().setStatusBarColor(getResources().getColor(statusBarId));
        }

        if (firstCount > 0) {
            rootLayout.setBackgroundResource(R.drawable.a9);
            scanCountText.setTextColor(ContextCompat.getColor(this, R.color.z));
            scanStatusText.setTextColor(ContextCompat.getColor(this, R.color.z));

            int progressColor = ContextCompat.getColor(this, R.color.z);
            setProgressColor(progressColor);

        } else if (secondCount > 0) {
            rootLayout.setBackgroundResource(R.drawable.aa);
            int progressColor = ContextCompat.getColor(this, R.color.a3);
            scanCountText.setTextColor(progressColor);
            scanStatusText.setTextColor(progressColor);
            setProgressColor(progressColor);
        } else {
            rootLayout.setBackgroundResource(R.drawable.a_);

            int progressColor = ContextCompat.getColor(this, R.color.a1);
            scanCountText.setTextColor(progressColor);
            scanStatusText.setTextColor(progressColor);
            setProgressColor(progressColor);
        }
    }

    @Override
    public void startScanProgress() {
        // Runs 0 to 10 over 2000 ms, one value step per 200 ms, and each value goes to
        // updateScanProgress until finishFirstCategory cancels it.
        progressAnimator = ValueAnimator.ofInt(0, 10);
        progressAnimator.setInterpolator(new LinearInterpolator());
        int animTime = 2000;
        progressAnimator.setDuration(animTime);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int progress = (int) animation.getAnimatedValue();
                updateScanProgress(progress);
            }
        });
        progressAnimator.start();
    }

    @Override
    public void updateFirstCategory(int progress) {
        firstScanItem.setProgressNum(progress);
    }

    @Override
    public void finishFirstCategory(int num) {
        // The early count is cancelled only if it has started, and is removed before the real
        // total is written, so a late animation tick cannot overwrite num.
        if (progressAnimator != null) {
            if (progressAnimator.isStarted()) {
                progressAnimator.removeAllListeners();
                progressAnimator.cancel();
            }
        }
        firstScanItem.setProgressNum(num);
        firstScanItem.finishAnimation();
    }

    @Override
    public void startSecondCategory() {
        // The title is switched before the item animation starts, so the heading changes as the
        // second category begins.
        scanTitleText.setText(R.string.hg);
        secondScanItem.startAnimation();
    }

    @Override
    public void updateSecondCategory(int progress) {
        secondScanItem.setProgressNum(progress);
    }

    @Override
    public void finishSecondCategory(int num) {
        secondScanItem.setProgressNum(num);
        secondScanItem.finishAnimation();
    }

    @Override
    public void startThirdCategory() {
        scanTitleText.setText(R.string.he);
        thirdScanItem.startAnimation();
    }

    @Override
    public void updateThirdCategory(int progress) {
        thirdScanItem.setProgressNum(progress);
    }

    @Override
    public void refreshThirdCategory(int num) {
        thirdScanItem.setProgressNum(num);
    }

    @Override
    public void updateScanProgress(int progress) {
        // The counter text and the progress line always get the same value.
        scanCountText.setText(String.valueOf(progress));
        progressLineView.setProgress(progress);
    }

    @Override
    public void setCurrentScanPath(String path) {
        currentScanText.setText(path);
    }

    private void showScanSummary(int firstCount, int secondCount) {
        // First-count threats take priority. Their plural message is parsed as HTML, while the
        // second-count message is set as plain text. With no threats of either kind, the detail
        // line is hidden.
        if (firstCount > 0) {
            summaryTitleText.setText(R.string.y1);

            String content = getResources().getQuantityString(R.plurals.d, firstCount, firstCount);
            summaryDetailText.setText(Html.fromHtml(content));
        } else {
            summaryTitleText.setText(R.string.y2);
            if (secondCount > 0) {
                String content = getResources().getQuantityString(R.plurals.k, secondCount, secondCount);
                summaryDetailText.setText(content);
            } else {
                summaryDetailText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showScanResult(ScanResult result) {
        // The scan counts as over from here, so back and title-bar exits no longer ask for
        // confirmation.
        isScanning = false;

        // 如果正在弹出确定退出扫描取消且已经扫描完毕，应该取消掉
        CommonUtils.dismissDialog(this, "ConfirmExitScanDialogFragment");

        // This first summary uses the ScanResult's own counts; the delayed step recounts from the
        // adapter.
        showScanSummary(result.getFirstCount(), result.getSecondCount());
        // scan result
        List<ThreatCategory> itemsList = new ArrayList<>(3);
        // 文件
        List<FileThreatItem> tempFileItem = new ArrayList<>();
        // The three file lists are merged into one category. Category order (files, apps,
        // processes) must stay fixed, because removeResultItem looks categories up by index.
        List<FileThreatItem> filesList1 = result.fileThreats;
        List<FileThreatItem> filesList2 = result.fileThreatsExtra;
        List<FileThreatItem> filesList3 = result.fileThreatsMore;
        tempFileItem.addAll(filesList1);
        tempFileItem.addAll(filesList2);
        tempFileItem.addAll(filesList3);
        FileCategory fileCategory = new FileCategory();
        fileCategory.title = getString(R.string.wq);
        fileCategory.iconResId = R.drawable.fw;
        fileCategory.items = tempFileItem;
        itemsList.add(fileCategory);

        // 软件
        List<AppThreatItem> tempAppItem = result.appThreats;
        AppCategory appCategory = new AppCategory();
        appCategory.title = getString(R.string.ws);
        appCategory.iconResId = R.drawable.gd;
        appCategory.items = tempAppItem;
        itemsList.add(appCategory);

        // 进程
        List<ProcessThreatItem> tempProcessItem = result.processThreats;
        ProcessCategory processCategory = new ProcessCategory();
        processCategory.title = getString(R.string.wr);
        processCategory.iconResId = R.drawable.fx;
        processCategory.items = tempProcessItem;
        itemsList.add(processCategory);

        resultAdapter.setCategories(itemsList);
        resultAdapter.notifyDataSetChanged();

        if (!isFinishing()) {
            // Waits 1000 ms so the finishing scan animations can play before the page switch;
            // nothing is posted if the activity is already finishing.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (rotateAnimator != null) {
                        rotateAnimator.removeAllListeners();
                        rotateAnimator.cancel();
                        rotateAnimator = null;
                    }

                    // Takes the counter out of the centered position and places it 170 dp from the
                    // start edge for the result page layout.
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) scanCountText.getLayoutParams();
                    lp.removeRule(RelativeLayout.CENTER_IN_PARENT);
                    lp.setMarginStart(DimensionUtils.dpToPx(AntivirusMainActivity.this, 170f));
                    scanCountText.setLayoutParams(lp);

                    rootLayout.setBackgroundResource(R.color.hy);

                    viewFlipper.showNext();
                    settingsMenuItem.visible = true;
                    titleBar.updateButtons();

                    // check threats
                    int resultFirstCount = resultAdapter.getFirstCount();
                    int resultSecondCount = resultAdapter.getSecondCount();
                    applyStatusColor(resultFirstCount, resultSecondCount);
                    showScanSummary(resultFirstCount, resultSecondCount);
                    if (resultFirstCount == 0 && resultSecondCount == 0) {
                        AntivirusConfig.setLastScanTime(AntivirusMainActivity.this,
                                System.currentTimeMillis());
                        onResultReady(false);
                    }
                }
            }, 1000);
        }
    }

    @Override
    public void onBackPressed() {
        if (interceptExitIfScanning()) {
            return;
        }

        // While the success icon is animating, back presses are ignored rather than queued.
        if (!isResultAnimating) {
            super.onBackPressed();
        }
    }

    /**
     * Returns true when it consumed the exit by showing the dialog. The dialog tag must match the
     * one showScanResult dismisses, so a dialog left open when the scan ends is closed.
     */
    boolean interceptExitIfScanning() {
        if (!isScanning) {
            return false;
        }

        // Ask the user to confirm leaving while the scan is running
        ConfirmExitScanDialog dialog = ConfirmExitScanDialog.newInstance();
        dialog.showSafely(AntivirusMainActivity.this, "ConfirmExitScanDialogFragment");

        return true;
    }

    @Override
    public void onResultReady(final boolean isRecall) {
        // After 1800 ms the success view replaces the list; isRecall only decides whether
        // showResultView saves the scan time.
        stopScanButton.setVisibility(View.GONE);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showResultView(isRecall);
            }
        }, 1800);
    }

    /**
     * Swaps the flipper for the result layout and empties the adapter. After 500 ms it scales the
     * icon from 0 to 1 over 700 ms, then after one more second shows either the interstitial or
     * the result fragment.
     */
    private void showResultView(boolean isRecall) {
        // root background
        rootLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.bq));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //noinspection deprecation
            getWindow().setStatusBarColor(getResources().getColor(R.color.bq));
        }

        viewFlipper.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);

        taskResult = new TaskResultInfo(getString(R.string.z3),
                getString(R.string.y3));
        resultText.setText(R.string.y3);

        // Only the path from removeResultItem passes true. The clean-scan path saved the time
        // already, and the direct entry path keeps the old time.
        if (isRecall) {
            AntivirusConfig.setLastScanTime(this, System.currentTimeMillis());
        }
        resultAdapter.setCategories(null);
        resultAdapter.notifyDataSetChanged();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ValueAnimator resultAnimator = ValueAnimator.ofFloat(0, 1);
                resultAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float scale = (float) animation.getAnimatedValue();
                        resultIcon.setScaleX(scale);
                        resultIcon.setScaleY(scale);
                    }
                });


                resultIcon.setVisibility(View.VISIBLE);
                resultText.setVisibility(View.VISIBLE);

                resultAnimator.setDuration(700);
                resultAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                resultAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        isResultAnimating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // A new Handler is made on the thread delivering the end callback.
                        // isResultAnimating is cleared before the finishing check, so back works
                        // again even when nothing else runs.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isResultAnimating = false;

                                if (isFinishing()) {
                                    return;
                                }

                                // The result fragment is shown at once only when no interstitial
                                // was shown; otherwise onPostResume shows it if a pending ad
                                // display is consumed.
                                if (!showInterstitialAd()) {
                                    showResultFragment(10, taskResult, topCard, resultIcon);
                                }
                            }
                        }, 1000);
                    }
                });
                resultAnimator.start();
            }
        }, 500);
    }

    @Override
    public void uninstallBatchItem(ThreatItem item) {
        // An item with no package name is skipped silently, so no uninstall screen opens and
        // onActivityResult is never reached for it.
        if (item != null && !TextUtils.isEmpty(item.packageName)) {
            Uri packageUri = Uri.parse("package:" + item.packageName);
            Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
            // Request code 1 marks a batch step, so onActivityResult tells the presenter to
            // continue with the next package.
            startActivityForResult(uninstallIntent, 1);
        }
    }

    @Override
    public void uninstallSingleItem(ThreatItem item) {
        Uri packageUri = Uri.parse("package:" + item.packageName);
        Intent uninstallIntent1 = new Intent(Intent.ACTION_DELETE, packageUri);
        // Request code 0 marks a single uninstall, after which onActivityResult only checks the
        // result.
        startActivityForResult(uninstallIntent1, 0);
    }

    @Override
    public void removeResultItem(ThreatItem item) {
        // Categories are null after showResultView clears them; then only the counts and colors
        // are refreshed.
        if (resultAdapter.categories != null) {
            if (item instanceof FileThreatItem) {
                //Remove the same object from result categories
                List<FileThreatItem> items = ((FileCategory) resultAdapter.categories.get(0)).items;
                // Removes every element equal to the item, not just the first, so equal duplicates
                // all disappear.
                Iterator<FileThreatItem> iterator = items.iterator();
                while (iterator.hasNext()) {
                    FileThreatItem temp = iterator.next();
                    if (temp.equals(item)) {
                        iterator.remove();
                    }
                }
            } else if (item instanceof AppThreatItem) {
                List<AppThreatItem> items = ((AppCategory) resultAdapter.categories.get(1)).items;
                Iterator<AppThreatItem> iterator = items.iterator();
                while (iterator.hasNext()) {
                    AppThreatItem temp = iterator.next();
                    if (temp.equals(item)) {
                        iterator.remove();
                    }
                }
            } else if (item instanceof ProcessThreatItem) {
                List<ProcessThreatItem> items = ((ProcessCategory) resultAdapter.categories.get(2)).items;
                Iterator<ProcessThreatItem> iterator = items.iterator();
                while (iterator.hasNext()) {
                    ProcessThreatItem temp = iterator.next();
                    if (temp.equals(item)) {
                        iterator.remove();
                    }
                }
            }

            //Remove the empty category which items' size is 0 in categories
            resultAdapter.visibleCategories = new ArrayList<>();
            // Assumes exactly three categories in file, app, process order. For example, after the
            // last app is removed from a list with only apps, all three are empty and
            // visibleCategories ends up empty.
            for (int i = 0; i < 3; i++) {
                if (resultAdapter.categories.get(i).getItemCount() != 0) {
                    resultAdapter.visibleCategories.add(resultAdapter.categories.get(i));
                }
            }

            //update adapter's temp visibleCategories to remove the one which size is 0
            resultAdapter.updateVisibleCategories(resultAdapter.visibleCategories);
        }

        resultAdapter.notifyDataSetChanged();
        // When both counts reach zero after a removal, the success view follows with isRecall
        // true, so that path saves the scan time.
        int firstCount = resultAdapter.getFirstCount();
        int secondCount = resultAdapter.getSecondCount();
        applyStatusColor(firstCount, secondCount);
        showScanSummary(firstCount, secondCount);
        if (firstCount == 0 && secondCount == 0) {
            onResultReady(true);
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    public static final class ConfirmExitScanDialog extends BaseDialogFragment<AntivirusMainActivity> {

        /**
         * The dialog is created empty; all its content is set up in onCreateDialog.
         */
        public static ConfirmExitScanDialog newInstance() {
            return new ConfirmExitScanDialog();
        }

        @Override
        public void onStart() {
            super.onStart();

            // Recolors the negative button once the dialog has started; the cast assumes the
            // builder below produced an AlertDialog.
            Context context = getContext();
            if (context != null) {
                AlertDialog alertDialog = (AlertDialog) getDialog();
                Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                negativeButton.setTextColor(ContextCompat.getColor(context, R.color.hh));
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            BaseDialogFragment.Builder builder = new BaseDialogFragment.Builder(getActivity())
                    .setTitle(R.string.fe);
            builder.messageResId = R.string.i3;
            // The positive button has no listener, so clicking it only closes the dialog and the
            // scan goes on. The negative button finishes the host activity and ends the screen
            // mid-scan.
            return builder.setPositiveButton(R.string.yc, (DialogInterface.OnClickListener) null)
                    .setNegativeButton(R.string.l9, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AntivirusMainActivity activity = (AntivirusMainActivity) getActivity();
                            activity.finish();
                        }
                    })
                    .create();
        }
    }
}
