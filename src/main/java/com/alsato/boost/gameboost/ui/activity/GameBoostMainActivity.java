/*
 * Shows the game boost screen: a grid of the user's games, a native ad card at the top, entry
 * interstitial ads and a dialog suggesting game shortcuts. The bound presenter is asked for the
 * games on every onStart and returns them through updateGameApps, which fills the adapter. Tapping
 * a game opens the boost animation, asks the presenter to boost it and sets hasStartedGame. That
 * flag is kept across recreation and makes the next onStart show the interstitial again. Both back
 * paths go through canExit, which may show the shortcut dialog instead of finishing.
 */
package com.alsato.boost.gameboost.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;

import com.alsato.boost.R;
import com.alsato.boost.ads.MvpAdManager;
import com.alsato.boost.gameboost.GameBoostHelper;
import com.alsato.boost.gameboost.model.GameApp;
import com.alsato.boost.gameboost.ui.adapter.GameListAdapter;
import com.alsato.boost.gameboost.ui.contract.GameBoostMainContract;
import com.alsato.boost.gameboost.ui.presenter.GameBoostMainPresenter;
import com.alsato.boost.shortcutboost.shortcut.ShortcutCreator;
import com.alsato.boost.common.ui.activity.FinishOnStopActivity;
import com.welvelix.common.Logger2;
import com.welvelix.common.ad.presenter.NativeAndBannerPresenter;
import com.welvelix.common.ad.presenter.listener.AdPresenterListener;
import com.welvelix.common.ui.mvp.annotation.PresenterBinding;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.ui.view.ThinkRecyclerView;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * @描述 游戏加速的主界面，显示游戏列表。
 */
@PresenterBinding(value = GameBoostMainPresenter.class)
public class GameBoostMainActivity extends FinishOnStopActivity<GameBoostMainContract.GameBoostMainPresenterContract>
        implements GameBoostMainContract.GameBoostMainView {
    static final Logger2 LOG = Logger2.createLogger(GameBoostMainActivity.class);
    /**
     * Shared with the span lookup, canExit and the nested dialog fragment, which reads its
     * gameApps to build shortcuts, so it must be set before any of them run.
     */
    GameListAdapter gameAdapter;

    /**
     * 标记是否已经开始选择游戏加速，用来决定之后回来时是否显示Ad
     */
    private boolean hasStartedGame = false;

    /**
     * Created in onCreate and released in onDestroy; it stays null when MvpAdManager returns no
     * presenter for the placement.
     */
    NativeAndBannerPresenter adPresenter;

    /**
     * 游戏列表的点击事件监听器。
     */
    private final GameListAdapter.ListActionListener adapterListener = new GameListAdapter.ListActionListener() {
        /**
         * 点击游戏列表里的item时触发
         * @param gameApp 点击的GameApp对象
         */
        @Override
        public final void onGameAppClick(GameApp gameApp) {
            //跳转到加速动画界面
            GameBoostAnimActivity.start(GameBoostMainActivity.this, gameApp);

            //加速GameApp
            presenterDelegate.getPresenter().boostGame(gameApp);

            // Set after the boost starts, so that when the user comes back from the animation
            // screen the next onStart shows the entry interstitial again.
            hasStartedGame = true;
        }

        /**
         * 点击移除游戏的item时触发
         */
        @Override
        public final void onGameAppLongClick() {
            //跳转到移除游戏的界面
            Intent intent = new Intent(GameBoostMainActivity.this, RemoveGameActivity.class);
            startActivity(intent);
        }

        /**
         * 点击新增游戏的item时触发
         */
        @Override
        public final void onAddGameClick() {
            Intent intent = new Intent(GameBoostMainActivity.this, AddGameActivity.class);
            startActivity(intent);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bj);

        //设置TitleBar
        TitleBar titleBar = findViewById(R.id.sa);
        List<TitleBar.TitleButtonItem> buttonItems = new ArrayList<>();
        //设置一个创建游戏快捷图标的按钮
        buttonItems.add(new TitleBar.TitleButtonItem(new TitleBar.IconSource(), new TitleBar.TitleSource(R.string.gg), new TitleBar.OnActionListener() {
            @Override
            public final void perform() {
                //点击创建快捷图标按钮后显示提示弹窗
                SuggestCreateShortcutDialogFragment.newInstance(false).showSafely(GameBoostMainActivity.this, "SuggestCreateGameShortcutDialogFragment");
            }
        }));
        titleBar.setTitleMode(TitleBar.TitleMode.View);
        titleBar.getConfigure().setTitle(TitleBar.TitleMode.View, R.string.zt).setButtonItems(buttonItems).setBackButtonClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (canExit()) finish();
            }
        }).apply();

        //设置游戏列表的RecyclerView
        ThinkRecyclerView gameRecyclerView = findViewById(R.id.os);
        // Three columns; the span lookup below decides whether an item takes one column or the
        // whole row.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public final int getSpanSize(int position) {
                //类型为2的item只占一格，其余item占满一行
                boolean isGridItem = (gameAdapter.getItemViewType(position) == 2);
                // getSpanCount is 3 here, so an item of view type 2 fills one of the three cells
                // in a row, while any other type fills the full row.
                return isGridItem ? 1 : gridLayoutManager.getSpanCount();
            }
        });
        gameRecyclerView.setLayoutManager(gridLayoutManager);
        gameAdapter = new GameListAdapter(this);
        gameAdapter.listener = adapterListener;
        gameRecyclerView.setAdapter(gameAdapter);
        // With no item animator, the full refreshes from updateGameApps appear without change
        // animations.
        gameRecyclerView.setItemAnimator(null);

        GameBoostHelper.markEntered(this);

        GameBoostHelper.setEnterFlag(this, false);

        // Restores the flag, so a recreated activity still shows the interstitial on its next
        // onStart when a game was started before recreation.
        if (savedInstanceState != null) hasStartedGame = savedInstanceState.getBoolean("HasStartedGame", false);

        loadEnterInterstitialAd();

        // Releases any earlier presenter before a new one replaces the reference.
        if (adPresenter != null) {
            adPresenter.destroy(this);
        }

        final CardView cardView = findViewById(R.id.dg);
        final LinearLayout cardContent = findViewById(R.id.k9);
        //设置默认背景色为白色
        cardContent.setBackgroundColor(Color.WHITE);

        adPresenter = MvpAdManager.getNativeAd(this, "GameBoostMainTopCard");
        if (adPresenter == null) {
            LOG.error("Create AdPresenter from AD_PRESENTER_GAME_BOOST is null");
            // Returning here skips both the callback and the load, so this activity never makes
            // the ad card visible.
            return;
        }

        adPresenter.callback = new AdPresenterListener() {
            @Override
            public final void onAdLoaded(String type) {
                // A late ad result is ignored while the activity is finishing, so the ad is not
                // shown into a closing screen.
                if (isFinishing()) return;

                // onDestroy sets adPresenter to null, so a callback that arrives afterwards takes
                // the else branch instead of showing the ad.
                if (adPresenter != null) {
                    cardView.setVisibility(View.VISIBLE);
                    if ("Native".equals(type)) {
                        cardContent.setBackgroundColor(Color.WHITE);
                    }
                    adPresenter.showAd(GameBoostMainActivity.this, cardContent);

                } else {
                    LOG.debug("mAdPresenter is null");
                }

            }

            @Override
            public final void onAdError() {
                LOG.error("onAdError");
            }
        };
        adPresenter.loadAd(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloaded on every start, so games added or removed in the other screens appear when the
        // user returns.
        presenterDelegate.getPresenter().loadGameApps();

        if (hasStartedGame) {
            // Cleared before showing, so each started game leads to at most one extra
            // interstitial.
            hasStartedGame = false;
            loadEnterInterstitialAd();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("HasStartedGame", hasStartedGame);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // Nulling the field after destroy is what lets the onAdLoaded check detect that the
        // activity is gone.
        if (adPresenter != null) {
            adPresenter.destroy(this);
            adPresenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (canExit()) {
            super.onBackPressed();
        }
    }


    /**
     * 退出当前界面前检查是否需要提醒用户创建游戏的快捷方式。
     * @return 返回true则可以退出，否则阻断退出。
     */
    final boolean canExit() {
        // Blocks exit only when the helper asks for a suggestion and at least one game is listed;
        // the dialog is created with true, so pressing cancel then finishes the activity.
        if (GameBoostHelper.shouldSuggestCreateShortcut(this) && gameAdapter.getDataCount() > 0) {
            SuggestCreateShortcutDialogFragment.newInstance(true).showSafely(this, "SuggestCreateGameShortcutDialogFragment");
            return false;
        }
        return true;
    }

    private void loadEnterInterstitialAd() {
        // Both calls use the same placement name: show comes first, then load follows for a later
        // visit.
        MvpAdManager.showInterstitialAd(this, "GameBoostMainEnterInterstitial");
        MvpAdManager.loadInterstitialAd(this, "GameBoostMainEnterInterstitial");
    }


    @Override
    public final void updateGameApps(List<GameApp> gameApps) {
        GameListAdapter adapter = gameAdapter;
        adapter.gameApps = gameApps;
        //超过6个游戏时记录前6个游戏
        adapter.hasFooter = adapter.gameApps != null && adapter.gameApps.size() > 6;
        adapter.expanded = adapter.hasFooter;
        if (adapter.hasFooter) {
            adapter.limitedGameApps = adapter.gameApps.subList(0, 6);
        }
        // A full refresh, because the item count and the footer state can both change.
        gameAdapter.notifyDataSetChanged();
    }

    @Override
    public final Context getContext() {
        return this;
    }

    /**
     * 提示创建游戏快捷方式的弹窗
     */
    public static final class SuggestCreateShortcutDialogFragment extends BaseDialogFragment<GameBoostMainActivity> {

        /**
         * 是否在关闭弹窗后就结束运行GameBoostMainActivity
         */
        private boolean shouldFinishOnCancel;

        /**
         * 创建一个对象
         * @param shouldFinishOnCancel 是否在关闭弹窗后就结束运行GameBoostMainActivity
         * @return SuggestCreateShortcutDialogFragment对象
         */
        public static SuggestCreateShortcutDialogFragment newInstance(boolean shouldFinishOnCancel) {
            Bundle bundle = new Bundle();
            // Read back in onCreateDialog under the same key, with false as the default.
            bundle.putBoolean("shud_cancel_finish", shouldFinishOnCancel);

            SuggestCreateShortcutDialogFragment fragment = new SuggestCreateShortcutDialogFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = getArguments();
            if (args != null) {
                // Without arguments the flag stays false, so cancel only dismisses the dialog.
                shouldFinishOnCancel = args.getBoolean("shud_cancel_finish", false);
            }

            View customView = View.inflate(getContext(), R.layout.dl, null);
            Button cancelButton = customView.findViewById(R.id.av);
            Button okButton = customView.findViewById(R.id.b4);

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        // The dialog is dismissed first; the activity is finished only when the
                        // dialog came from canExit.
                        dismissSafely(getActivity());
                        if (shouldFinishOnCancel) {
                            LOG.debug("pressed cancel to finish activity");
                            activity.finish();
                        }
                    }
                }
            });

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    GameBoostMainActivity activity = (GameBoostMainActivity) getActivity();
                    // Records that the suggestion was accepted, which the helper can consult in
                    // shouldSuggestCreateShortcut.
                    GameBoostHelper.markShortcutSuggested(activity);
                    if (activity != null) {
                        LOG.debug("==> onConfirmCreateGameShortcut");

                        ShortcutCreator shortcutCreator = new ShortcutCreator(activity);
                        //最多取前4个游戏创建快捷方式
                        List<GameApp> damagedGameApps;
                        GameListAdapter gameAdapter = activity.gameAdapter;
                        // At most 4 games are used. With 7 games the first 4 are passed; with 3
                        // games all 3 are passed; a null list is passed as null.
                        if (gameAdapter.gameApps == null) {
                            damagedGameApps = null;
                        } else if (gameAdapter.gameApps.size() >= 4) {
                            damagedGameApps = gameAdapter.gameApps.subList(0, 4);
                        } else {
                            damagedGameApps = gameAdapter.gameApps;
                        }

                        // API level 26 and above use the compat shortcut call, and older levels
                        // use the legacy one.
                        if (Build.VERSION.SDK_INT >= 26) {
                            ShortcutCreator.addCompatGameShortcut(activity, damagedGameApps);
                        } else {
                            ShortcutCreator.addLegacyGameShortcut(activity, damagedGameApps);
                        }

                        dismissSafely(getActivity());
                    }
                }
            });

            BaseDialogFragment.Builder builder = new BaseDialogFragment.Builder(getContext());
            // The dialog has no title bar; its inflated layout carries the cancel and ok buttons.
            builder.titleVisibility = View.GONE;
            builder.customView = customView;
            return builder.create();
        }
    }
}
