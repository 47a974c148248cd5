/*
 * Builds the app-lock screen as a FrameLayout. It inflates a themed layout, then routes pattern
 * input, dial-pad PIN input and menu clicks to a LockingViewCallback, which decides whether the
 * entered secret unlocks. Two ad slots are driven by NativeAndBannerPresenter objects. The bottom
 * slot is requested in the constructor if its presenter is enabled, while the top slot is
 * requested only after AdDragLayout reports its container ready, and its presenter is chosen by
 * that container's height in dp. Dragging that layout cross-fades the title icons, and where the
 * fingerprint card appears depends on both fingerprintVisible and bottomAdEnabled. The callback
 * should be set before the view is attached, since onAttachedToWindow builds the menu and hands
 * views to it.
 */
package com.alsato.boost.applock.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsato.boost.R;
import com.alsato.boost.common.ui.CommonUtils;
import com.welvelix.common.Logger2;
import com.welvelix.common.ad.AdManager;
import com.welvelix.common.ad.config.AdConfigManager;
import com.welvelix.common.ad.presenter.NativeAndBannerPresenter;
import com.welvelix.common.ad.presenter.listener.AdPresenterListener;
import com.welvelix.common.util.DimensionUtils;
import com.welvelix.common.ui.view.dialpad.DialPadKeyProvider;
import com.welvelix.common.ui.view.dialpad.DialPadView;

import java.util.List;

/**
 * 专门用于解锁的视图。
 */
public class LockingView extends FrameLayout
{
    static final Logger2 logger = Logger2.createLogger(LockingView.class);

    private ImageView iconImageView;
    private TextView nameTextView;

    /**
     * 顶部标题栏
     */
    LockingTitleBar titleBar;
    /**
     * Created in the constructor but given labels and click actions only in onAttachedToWindow;
     * only the one matching lockType is added to the title bar menu.
     */
    MenuItemView patternMenuItem, passwordMenuItem;
    private PatternLockViewFixed patternLockView;
    private ImageView appIconView;
    private ViewGroup topCardContainer;
    private FrameLayout topAdContainer;
    /**
     * Top Ad DragLayout
     */
    AdDragLayout adDragLayout;
    private View disguiseDialogContainer;
    /**
     * Handed to the callback on attach; its dismiss request hides disguiseDialogContainer, and its
     * confirm sends the user to the home screen.
     */
    private FakeForceStopDialogView fakeForceStopDialogView;
    private View numericPasswordView;
    private View dialPadContainer;
    private EditText passwordInput;
    private DialPadView dialPadView;
    /**
     * 1 shows the pattern view and any other value shows the numeric PIN view; it starts at 1, so
     * setLockType(1) on a fresh view returns early.
     */
    private int lockType = 1;

    private ViewGroup bottomCardContainer;
    private FrameLayout bottomAdContainer;
    private ImageView alsaToIconView;
    /**
     * Created in the constructor when the bottom slot is enabled, and destroyed in
     * onDetachedFromWindow.
     */
    private NativeAndBannerPresenter bottomAdPresenter;
    /**
     * Ad Presenter
     */
    NativeAndBannerPresenter adPresenter;
    /**
     * 广告是否已加载
     */
    boolean adLoaded = false;
    /**
     * Set through setLockingViewCallback; the menu and force-stop handlers call it without a null
     * test, so it must be set before those can be clicked.
     */
    LockingViewCallback lockingViewCallback;
    /**
     * Still false when the constructor applies the dialog container's first visibility; later
     * changed only by setDisguiseLockModeEnabled.
     */
    private boolean disguiseLockModeEnabled = false;
    /**
     * Set once in the constructor when the bottom ad slot is enabled; updateCardVisibility uses it
     * to put the fingerprint card at the bottom instead of the top.
     */
    private boolean bottomAdEnabled = false;
    private boolean fingerprintVisible = false;

    /**
     * Inflates the layout, wires the pattern view, dial pad, back key and force-stop dialog, and
     * starts the bottom ad request; if the bottom presenter cannot be created, the constructor
     * returns before giving it a callback.
     */
    public LockingView(Context context)
    {
        super(context);

        // 将解锁视图的主题注入到当前视图
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context, R.style.ju);

        LayoutInflater localInflater = LayoutInflater.from(context);
        // Cloning the inflater into the wrapper makes every inflated view resolve its attributes
        // against R.style.ju instead of the caller's theme.
        LayoutInflater inflater = localInflater.cloneInContext(contextThemeWrapper);
        // Inflating with this as root attaches the layout directly to this FrameLayout, so
        // rootView is this view itself.
        View rootView = inflater.inflate(R.layout.i4, this);

        appIconView = rootView.findViewById(R.id.h1);
        topCardContainer = rootView.findViewById(R.id.o0);
        bottomCardContainer = rootView.findViewById(R.id.o1);

        topAdContainer = rootView.findViewById(R.id.fm);
        bottomAdContainer = rootView.findViewById(R.id.fh);

        adDragLayout = rootView.findViewById(R.id.yd);
        adDragLayout.setAdDragLayoutListener(adDragListener);

        alsaToIconView = rootView.findViewById(R.id.gv);

        disguiseDialogContainer = rootView.findViewById(R.id.nu);
        // disguiseLockModeEnabled is still false here, so the container starts GONE until
        // setDisguiseLockModeEnabled(true) is called.
        disguiseDialogContainer.setVisibility(disguiseLockModeEnabled ? VISIBLE : GONE);
        fakeForceStopDialogView = disguiseDialogContainer.findViewById(R.id.ds);
        fakeForceStopDialogView.setFakeForceStopListener(new FakeForceStopDialogView.FakeForceStopListener()
        {
            @Override
            public boolean onDismissRequested()
            {
                // The disguise layer is hidden here before the callback is notified, so the
                // callback sees it already gone.
                disguiseDialogContainer.setVisibility(GONE);
                lockingViewCallback.onForceStopDismissed();
                return true;
            }

            @Override
            public void onForceStopConfirmed()
            {
                CommonUtils.goToHomeScreen(context);
            }
        });

        patternLockView = rootView.findViewById(R.id.mq);
        patternLockView.addPatternLockListener(patternListener);

        numericPasswordView = rootView.findViewById(R.id.zq);
        dialPadContainer = rootView.findViewById(R.id.o5);
        passwordInput = rootView.findViewById(R.id.mp);
        dialPadView = rootView.findViewById(R.id.dt);
        // The last argument turns off key shuffling; setRandomPasswordKeyboard re-runs this same
        // setup with that flag. 256 is the key code that onKeyClicked treats as submit.
        dialPadView.setup(DialPadKeyProvider.getKeys(getContext()), DialPadView.ButtonSpec.createDefault(), DialPadView.ButtonSpec.create(true, 256), false);
        dialPadView.setOnDialPadListener(dialPadListener);
        // Every text change passes through PasswordTextWatcher, which does the PIN check; this
        // includes changes from the dial pad, the back key and clearInputRunnable.
        passwordInput.addTextChangedListener(new PasswordTextWatcher());
        View backButton = rootView.findViewById(R.id.bp);
        backButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                String text = passwordInput.getText().toString();
                // Deletes one character per click, so "1234" becomes "123"; an empty field is left
                // alone.
                if (text.length() > 0)
                {
                    passwordInput.setText(text.substring(0, text.length() - 1));
                }
            }
        });
        backButton.setOnLongClickListener(new OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                // A long press clears the whole entry at once, which also resets the watcher's
                // lastLength to 0.
                passwordInput.setText("");
                return true;
            }
        });

        // 菜单界面初始化
        patternMenuItem = new MenuItemView(context);
        passwordMenuItem = new MenuItemView(context);

        // 底部暴露卡片位置显示广告
        boolean loadAdSuccess = false;
        // The enabled flag is checked only when AdManager reports itself inited; otherwise
        // loadAdSuccess stays false and no bottom ad slot is used.
        if (!AdManager.getInstance().inited)
        {
            AdManager.LOG.error("Is not inited, return false for isPresenterEnabled");
        }
        else
        {
            loadAdSuccess = AdConfigManager.getInstance().isAdPresenterEnabled("AppLockBottomCard");
        }
        if (loadAdSuccess)
        {
            bottomAdEnabled = true;
            // The bottom card's room (fh's minHeight) is kept from now on, so the top container is
            // measured, and its card chosen, with the bottom card already in place.
            bottomAdContainer.setVisibility(INVISIBLE);
            // Now that bottomAdEnabled is true, a visible fingerprint card moves to the bottom
            // container.
            updateCardVisibility();

            if (bottomAdPresenter != null)
            {
                bottomAdPresenter.destroy(getContext());
            }

            // The presenter is created under the same AppLockBottomCard name whose enabled flag
            // was checked above.
            bottomAdPresenter = AdManager.getInstance().createAdPresenter(getContext(), "AppLockBottomCard", true);

            if (bottomAdPresenter == null)
            {
                logger.error("Create AdPresenter from AD_PRESENTER_APPLOCK_BOTTOM_CARD is null");
                return;
            }
            bottomAdPresenter.callback = new AdPresenterListener()
            {
                @Override
                public final void onAdLoaded(String adType)
                {
                    // The container, INVISIBLE until now, is shown only once an ad has loaded;
                    // native ads also get a white background.
                    bottomAdContainer.setVisibility(VISIBLE);
                    if ("Native".equals(adType))
                    {
                        bottomAdContainer.setBackgroundColor(Color.WHITE);
                    }

                    logger.debug("load ad in bottom card view");
                    bottomAdPresenter.showAd(getContext(), bottomAdContainer);
                }

                @Override
                public final void onAdError()
                {
                    logger.error("onAdError");
                }
            };

            bottomAdPresenter.loadAd(getContext());
        }
    }

    /**
     * Builds the title bar menu and hands views to the callback on attach. The OK item is added
     * only in setup mode, and the pattern or PIN item is chosen by lockType as it stands at attach
     * time.
     */
    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        Context context = getContext();

        titleBar = findViewById(R.id.sa);

        if (lockingViewCallback != null && lockingViewCallback.isSetupMode())
        {
            TitleBarMenuItem okMenuItem = new TitleBarMenuItem(context);
            okMenuItem.setup(R.string.ok, new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // In setup mode, OK reports a null password to the callback.
                    lockingViewCallback.onPasswordSubmitted(null);
                }
            });
            titleBar.addMenuItem(okMenuItem);
        }

        TitleBarMenuItem emergencyLockMenuItem = new TitleBarMenuItem(context);
        emergencyLockMenuItem.setup(R.string.ug, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Emergency lock reports menu id 4 as checked and closes the menu; the id is all
                // that tells the callback which item fired.
                lockingViewCallback.onMenuItemChecked(4, true);
                titleBar.dismissMenu();
            }
        });
        titleBar.addMenuItem(emergencyLockMenuItem);

        TitleBarMenuItem feedbackMenuItem = new TitleBarMenuItem(context);
        feedbackMenuItem.setup(R.string.oi, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                lockingViewCallback.onMenuItemChecked(6, true);
                titleBar.dismissMenu();
            }
        });
        titleBar.addMenuItem(feedbackMenuItem);

        // 判断菜单类型显示
        if (lockType == 1)
        {
            patternMenuItem.setup(R.string.om, new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The checkbox is toggled first and then read back, so the callback gets the
                    // new state: an unchecked item becomes checked and sends onMenuItemChecked(2,
                    // true).
                    boolean isChecked = patternMenuItem.checkBox.isChecked();
                    patternMenuItem.setMenuChecked(!isChecked);
                    lockingViewCallback.onMenuItemChecked(2, patternMenuItem.checkBox.isChecked());
                    titleBar.dismissMenu();
                }
            });
            titleBar.addMenuItem(patternMenuItem);
        }
        else if (lockType == 2)
        {
            passwordMenuItem.setup(R.string.op, new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Same toggle-then-report order as the pattern item, under menu id 5.
                    boolean isChecked = passwordMenuItem.checkBox.isChecked();
                    passwordMenuItem.setMenuChecked(!isChecked);
                    lockingViewCallback.onMenuItemChecked(5, passwordMenuItem.checkBox.isChecked());
                    titleBar.dismissMenu();
                }
            });
            titleBar.addMenuItem(passwordMenuItem);
        }
        else
        {
            logger.error("Unknown lock type: " + lockType);
        }

        iconImageView = titleBar.getIconImageView();
        nameTextView = titleBar.getNameTextView();

        if (lockingViewCallback != null)
        {
            lockingViewCallback.setForceStopDialogView(fakeForceStopDialogView);
            lockingViewCallback.setAppIconView(appIconView);
            lockingViewCallback.setTitleViews(alsaToIconView, null);
            lockingViewCallback.setTitleViews(iconImageView, nameTextView);
            // The title's app icon and name start fully transparent; onExpandPercentChanged raises
            // their alpha as the ad layout expands.
            titleBar.getAppIconNameView().setAlpha(0f);
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // Both ad presenters are released when the view leaves the window.
        if (adPresenter != null)
        {
            adPresenter.destroy(getContext());
        }
        if (bottomAdPresenter != null)
        {
            bottomAdPresenter.destroy(getContext());
        }

        super.onDetachedFromWindow();
    }

    /**
     * {@link AdDragLayout}的状态接口
     */
    private final AdDragLayout.AdDragLayoutListener adDragListener = new AdDragLayout.AdDragLayoutListener()
    {
        @Override
        public final void onAdContainerReady(final ViewGroup adContainerView)
        {
            // Posting runs the height check later on the UI thread rather than inside the listener
            // call.
            post(new Runnable()
            {
                @Override
                public void run()
                {
                    float adContainerHeight = DimensionUtils.pxToDp(getContext(), topAdContainer.getHeight());
                    logger.debug("Ads Container height: " + adContainerHeight);

                    // 不显示广告
                    if (adContainerHeight < 200)
                    {
                        logger.debug("Top card height is too small, don't show ads.");
                        return;
                    }

                    // Height picks the slot: under 200 dp shows nothing, 200 to under 250 dp uses
                    // AppLockTopCardSmall, and 250 dp or more uses AppLockTopCard; for example,
                    // 220 dp gives the small slot and 300 dp the normal one.
                    String presenterName;
                    if (adContainerHeight < 250)// 小广告ad id
                    {
                        logger.debug("Top card height is small, show small ads.");
                        presenterName = "AppLockTopCardSmall";
                    }
                    else// 正常的广告
                    {
                        logger.debug("Top card height is small, show normal ads.");
                        presenterName = "AppLockTopCard";
                    }

                    // Resetting adLoaded makes the slide-in below run again for the first load of
                    // this new presenter.
                    adLoaded = false;

                    // Any earlier top presenter is destroyed before it is replaced, so only one
                    // top presenter is held at a time.
                    if (adPresenter != null)
                    {
                        adPresenter.destroy(getContext());
                    }

                    adPresenter = AdManager.getInstance().createAdPresenter(getContext(), presenterName, true);

                    // If no presenter can be created, the top ad is skipped without a log entry.
                    if (adPresenter == null)
                    {
                        return;
                    }

                    adPresenter.callback = new AdPresenterListener()
                    {
                        @Override
                        public final void onAdLoaded(String adType)
                        {
                            // The drag layout is made visible only now that there is an ad to
                            // show.
                            adDragLayout.setVisibility(VISIBLE);

                            adPresenter.showAd(getContext(), adContainerView);

                            // After showing, another ad for the same slot name is preloaded.
                            AdManager.getInstance().preloadAd(getContext(), presenterName);

                            // Only the first load for each presenter plays the slide; later
                            // onAdLoaded calls just show the new ad.
                            if (!adLoaded)
                            {
                                logger.debug("moveAdToCenter");
                                final AdDragLayout layout = adDragLayout;
                                // Animates an offset from 0 to the layout's width over 500 ms and
                                // feeds it to the layout as a fake drag, so the ad slides across
                                // as if pulled by hand.
                                ValueAnimator animator = ValueAnimator.ofInt(0, layout.getWidth());
                                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                                animator.setDuration(500L);
                                animator.addListener(new AnimatorListenerAdapter()
                                {
                                    @Override
                                    public void onAnimationEnd(Animator animation)
                                    {
                                        // The fake drag ends once the full width has been covered.
                                        layout.endFakeDrag();
                                    }
                                });
                                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
                                {
                                    private int lastValue;

                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation)
                                    {
                                        // Each update drags only by the change since the previous
                                        // frame, so the steps add up to the full width: with width
                                        // 1080 and values 0, 300, 800, 1080, the drags are 0, 300,
                                        // 500 and 280.
                                        int value = (Integer) animation.getAnimatedValue();
                                        layout.fakeDragBy(value - lastValue);
                                        lastValue = value;
                                    }
                                });

                                // 开始模拟拖动
                                if (!layout.isBeingDragged)
                                {
                                    // Starts the fake drag by setting the layout's drag fields
                                    // directly: state 1, origin x 0, a new or cleared
                                    // VelocityTracker seeded with one ACTION_DOWN at 0,0, and the
                                    // start time. This step is skipped while a real drag is in
                                    // progress.
                                    layout.isFakeDragging = true;
                                    layout.setScrollState(1);
                                    layout.initialMotionX = 0f;
                                    layout.lastMotionX = 0f;
                                    if (layout.velocityTracker == null)
                                    {
                                        layout.velocityTracker = VelocityTracker.obtain();
                                    }
                                    else
                                    {
                                        layout.velocityTracker.clear();
                                    }
                                    long uptimeMillis = SystemClock.uptimeMillis();
                                    MotionEvent event = MotionEvent.obtain(uptimeMillis, uptimeMillis, 0, 0f, 0f, 0);
                                    layout.velocityTracker.addMovement(event);
                                    event.recycle();
                                    layout.fakeDragBeginTime = uptimeMillis;
                                }
                                animator.start();

                                adLoaded = true;
                            }
                        }

                        @Override
                        public void onAdError()
                        {
                            logger.error("onAdError");
                        }
                    };

                    adPresenter.loadAd(getContext());
                }
            });
        }

        @Override
        public final void onExpandPercentChanged(float expandPercent)
        {
            //round to 2 decimal places
            float p = Math.round(100 * expandPercent) / 100f;

            // With the percent rounded, 0.4567 becomes 0.46, which gives the title app view alpha
            // 0.46 and both AlsaTo icons 0.54.
            View titleAppView = titleBar.getAppIconNameView();
            View titleAppIconView = titleBar.getAlsaToIconView();

            titleAppView.setAlpha(p);
            // Cross-fade: the app icon and name in the title fade in while both AlsaTo icons
            // fade out. The two alphas always sum to 1.
            float reverseP = 1 - p;
            alsaToIconView.setAlpha(reverseP);
            titleAppIconView.setAlpha(reverseP);
        }
    };

    /**
     * 为解锁视图设置回调，用于真正实现解锁逻辑
     *
     * @param lockingViewCallback Callback to set.
     */
    public void setLockingViewCallback(LockingViewCallback lockingViewCallback)
    {
        this.lockingViewCallback = lockingViewCallback;
    }

    /**
     * 设置当前解锁视图的界面样式
     *
     * @param lockType Locking view type, 1 for pattern, otherwise PIN.
     */
    public void setLockType(int lockType)
    {
        // Visibility is switched only when the type actually changes; the matching menu item is
        // chosen separately, on attach.
        if (this.lockType == lockType)
        {
            return;
        }

        this.lockType = lockType;
        if (this.lockType == 1)
        {
            patternLockView.setVisibility(View.VISIBLE);
            numericPasswordView.setVisibility(View.GONE);
        }
        else
        {
            patternLockView.setVisibility(View.GONE);
            numericPasswordView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置图案解锁的线条是否显示
     *
     * @param hidePatternPath  True to make pattern line invisible, False otherwise.
     */
    public void setHidePatternPath(boolean hidePatternPath)
    {
        // Keeps the menu checkbox in step with the stealth setting, so the next menu toggle starts
        // from the right state.
        patternLockView.setInStealthMode(hidePatternPath);
        patternMenuItem.setMenuChecked(hidePatternPath);
    }

    /**
     * 启用密码键盘随机。
     *
     * @param enableRandomPasswordKeyboard True to order the dial pad's number rows randomly, False otherwise.
     */
    public void setRandomPasswordKeyboard(boolean enableRandomPasswordKeyboard)
    {
        // Rebuilds the keys with the same specs as the constructor, changing only the shuffle
        // flag.
        dialPadView.setup(DialPadKeyProvider.getKeys(getContext()), DialPadView.ButtonSpec.createDefault(), DialPadView.ButtonSpec.create(true, 256), enableRandomPasswordKeyboard);
    }

    public void setVibrationFeedbackEnabled(boolean enabled)
    {
        // One flag drives tactile feedback on both the dial pad and the pattern view.
        dialPadView.setTactileFeedbackEnabled(enabled);
        patternLockView.setTactileFeedbackEnabled(enabled);
    }

    /**
     * 设置是否显示指纹解锁卡片
     *
     * @param visible True to show fingerprint card, False otherwise
     */
    public void setFingerprintVisibility(boolean visible)
    {
        fingerprintVisible = visible;
        updateCardVisibility();
    }

    /**
     * 根据是否广告，是否开启指纹功能更新指纹卡片的显示或者隐藏
     */
    private void updateCardVisibility()
    {
        // At most one card container ends up VISIBLE. With fingerprint shown, it is the bottom one
        // when the bottom ad slot is enabled and the top one otherwise; with fingerprint hidden,
        // both are INVISIBLE. INVISIBLE rather than GONE keeps their space in the layout.
        if (fingerprintVisible)
        {
            if (bottomAdEnabled)
            {
                bottomCardContainer.setVisibility(VISIBLE);
                topCardContainer.setVisibility(INVISIBLE);
            }
            else
            {
                bottomCardContainer.setVisibility(INVISIBLE);
                topCardContainer.setVisibility(VISIBLE);
            }
        }
        else
        {
            topCardContainer.setVisibility(INVISIBLE);
            bottomCardContainer.setVisibility(INVISIBLE);
        }
    }

    public final void playCardAnimation()
    {
        Context context = getContext();
        // Only VISIBLE containers are animated, and both share this one loaded Animation instance.
        final Animation showCardAnimation = AnimationUtils.loadAnimation(context, R.anim.a6);
        if (topCardContainer.getVisibility() == VISIBLE)
        {
            topCardContainer.startAnimation(showCardAnimation);
        }

        if (bottomCardContainer.getVisibility() == VISIBLE)
        {
            bottomCardContainer.startAnimation(showCardAnimation);
        }
    }

    /**
     * Shows or hides the "fake force stop" dialog container.
     *
     * @param enabled True to enable disguise lock mode, False otherwise.
     */
    public void setDisguiseLockModeEnabled(boolean enabled)
    {
        disguiseLockModeEnabled = enabled;
        if (disguiseDialogContainer != null)
        {
            disguiseDialogContainer.setVisibility(disguiseLockModeEnabled ? VISIBLE : GONE);
        }
    }

    /**
     * 用于处理图案密码解锁的Listener
     */
    private final PatternLockListener patternListener = new PatternLockListener()
    {
        @Override
        public final void onStarted()
        {
            // Starting a new pattern cancels the pending clear from a failed attempt, so it does
            // not wipe the pattern being drawn.
            removeCallbacks(clearPatternRunnable);
        }

        @Override
        public final void onComplete(List<PatternLockViewFixed.Dot> pattern)
        {
            // The pattern is turned into a string and checked by the callback; with no callback,
            // every pattern counts as wrong.
            String inputPassword = PatternLockViewFixed.patternToString(patternLockView, pattern);

            if (lockingViewCallback != null && lockingViewCallback.verifyPatternPassword(inputPassword))
            {
                // Success sets mode 0. On failure, the attempt goes to onPasswordSubmitted, the
                // view switches to mode 2, and the pattern is cleared after 1000 ms unless a new
                // one starts first.
                patternLockView.setViewMode(0);
                lockingViewCallback.onUnlocked();
            }
            else
            {
                if (lockingViewCallback != null)
                {
                    lockingViewCallback.onPasswordSubmitted(inputPassword);
                }
                patternLockView.setViewMode(2);
                postDelayed(clearPatternRunnable, 1000);
            }
        }

        @Override
        public final void onCleared()
        {
        }
    };

    private final DialPadView.OnDialPadListener dialPadListener = new DialPadView.OnDialPadListener()
    {
        @Override
        public final void onKeyClicked(int keyCode)
        {
            // Key 256 submits: the R.anim.a6 animation plays on the pad container, the trimmed
            // entry goes to onPasswordSubmitted only if it is not blank, and the field is always
            // emptied.
            if (keyCode == 256)
            {
                Animation shakeAnim = AnimationUtils.loadAnimation(getContext(), R.anim.a6);
                dialPadContainer.startAnimation(shakeAnim);

                if (lockingViewCallback != null && !TextUtils.isEmpty(passwordInput.getText().toString().trim()))
                {
                    lockingViewCallback.onPasswordSubmitted(passwordInput.getText().toString().trim());
                }

                passwordInput.setText("");
                return;
            }

            // Any other key code is appended as its decimal text, so "12" plus 7 gives "127"; the
            // PIN check happens in PasswordTextWatcher.
            String text = passwordInput.getText().toString();
            passwordInput.setText(String.format("%s%s", text, keyCode));
        }
    };

    private Runnable clearPatternRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            patternLockView.clearPattern();
        }
    };

    /**
     * Empties the PIN field; PasswordTextWatcher schedules it 2000 ms after any change that leaves
     * four or more characters.
     */
    private Runnable clearInputRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            passwordInput.setText("");
        }
    };

    /**
     * Checks the PIN after each change that leaves at least four characters, but skips the check
     * when the entry just got shorter; lastLength holds the previous length for that test.
     */
    final class PasswordTextWatcher implements TextWatcher
    {
        int lastLength;

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }

        @Override
        public final void afterTextChanged(Editable s)
        {
            // Each change cancels the pending clear, so the 2000 ms timer restarts from the latest
            // edit.
            removeCallbacks(clearInputRunnable);
            String currentInput = passwordInput.getText().toString();
            // With fewer than four characters, no check runs and lastLength resets to 0, so the
            // next entry that reaches four characters is checked.
            if (currentInput.length() < 4)
            {
                lastLength = 0;
                return;
            }

            // 清空输入框
            postDelayed(clearInputRunnable, 2000);

            // A deletion from a long entry is not checked: going from "12345" to "1234" finds 4 <
            // 5 and only records 4.
            if (currentInput.length() < lastLength)
            {
                lastLength = currentInput.length();
                return;
            }

            lastLength = currentInput.length();

            // On a match, the clear is cancelled and the callback unlocks; a mismatch leaves the
            // entry for the timer to clear.
            if (lockingViewCallback != null && lockingViewCallback.verifyPinPassword(currentInput))
            {
                removeCallbacks(clearInputRunnable);
                lockingViewCallback.onUnlocked();
            }
        }
    }

    /**
     * 为解锁视图提供回调的接口
     */
    public interface LockingViewCallback
    {
        /**
         * The view calls the three setters on attach to hand over its force-stop dialog, app icon
         * and title views.
         */
        void setAppIconView(ImageView appIconView);
        void setForceStopDialogView(FakeForceStopDialogView fakeForceStopDialogView);
        void setTitleViews(ImageView iconView, TextView description);
        /**
         * Decides whether the title bar gets an OK item that submits a null password.
         */
        boolean isSetupMode();
        /**
         * Both verify methods receive the entered secret as a string and return true to unlock; a
         * failed pattern check is followed by onPasswordSubmitted.
         */
        boolean verifyPatternPassword(String patternPassword);
        boolean verifyPinPassword(String password);
        void onUnlocked();
        void onPasswordSubmitted(String password);
        void onKeyPressed(int keyCode);
        /**
         * menuId is 2, 4, 5 or 6 from this view's menu items, and checked is always true for 4 and
         * 6.
         */
        void onMenuItemChecked(int menuId, boolean checked);
        void onForceStopDismissed();
    }
}
