/*
 * Lets the user pick games in a three-column grid and remove them. The presenter is asked for the
 * games at the end of onCreate. showProgress displays the spinner, and updateGameApps hides it,
 * sets the list and clears any selection. The remove button sends the adapter's selected games to
 * removeGameApps, and the presenter ends the screen through closeActivity. The adapter's update
 * listener enables the button only while at least one game is selected.
 */
package com.alsato.boost.gameboost.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.GridLayoutManager;

import com.alsato.boost.R;
import com.alsato.boost.common.ui.activity.FinishOnStopActivity;
import com.alsato.boost.common.ui.adapter.DeferredUpdateAdapter;
import com.alsato.boost.gameboost.model.GameApp;
import com.alsato.boost.gameboost.ui.adapter.SelectableGameAppAdapter;
import com.alsato.boost.gameboost.ui.contract.RemoveGameContract;
import com.alsato.boost.gameboost.ui.presenter.RemoveGamePresenter;
import com.welvelix.common.ui.mvp.annotation.PresenterBinding;
import com.welvelix.common.ui.view.ThinkRecyclerView;
import com.welvelix.common.ui.view.TitleBar;

import java.util.List;

/**
 * @描述 移除用户在GameBoost中添加的游戏的界面
 */
@PresenterBinding(value = RemoveGamePresenter.class)
public class RemoveGameActivity extends FinishOnStopActivity<RemoveGameContract.RemoveGamePresenterContract>
        implements RemoveGameContract.RemoveGameView {

    /**
     * 显示列表的RecyclerView的适配器
     */
    SelectableGameAppAdapter gameAdapter;

    /**
     * 显示GameApp列表时的加载中Loading的view
     */
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.c0);

        //titlebar设置
        TitleBar titleBar = findViewById(R.id.sa);
        //设置标题栏
        titleBar.getConfigure().setTitle(TitleBar.TitleMode.View, R.string.a0b).setBackButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        }).apply();

        ThinkRecyclerView gameRecyclerView = findViewById(R.id.ol);
        gameAdapter = new SelectableGameAppAdapter(this);
        // adapterListener is a field initializer that runs at construction, so it is already
        // non-null here even though it is declared after onCreate.
        gameAdapter.listener2 = adapterListener;
        gameAdapter.markDirty();
        gameRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        gameRecyclerView.setAdapter(gameAdapter);
        gameRecyclerView.setHasFixedSize(true);

        //移除游戏通过的按钮
        final Button button = findViewById(R.id.bp);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the adapter's selected games themselves, as held at the moment of the
                // click.
                presenterDelegate.getPresenter().removeGameApps(gameAdapter.selectedGameApps); //移除选择的游戏
            }
        });
        // Disabled until the update listener sees a non-empty selection.
        button.setEnabled(false);

        progressBar = findViewById(R.id.dd);

        gameAdapter.listener = new DeferredUpdateAdapter.UpdateListener() {
            @Override
            public final void onUpdated() {
                // Re-evaluated after each adapter update, so deselecting the last game disables
                // removal again.
                button.setEnabled(!gameAdapter.selectedGameApps.isEmpty());
            }
        };

        presenterDelegate.getPresenter().loadGameApps();
    }

    /**
     * 游戏列表的选择事件监听器
     */
    private final SelectableGameAppAdapter.OnItemToggleListener adapterListener = new SelectableGameAppAdapter.OnItemToggleListener() {
        @Override
        public final void onItemToggle(SelectableGameAppAdapter adapter, int position) {
            // Each toggle refreshes only its own position, and only if that item changed.
            adapter.notifyItemIfChanged(position);
        }
    };

    @Override
    public final void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public final void updateGameApps(List<GameApp> gameApps) {
        // The spinner is hidden as soon as any result arrives, including an empty list.
        progressBar.setVisibility(View.GONE);

        //将GameApp列表数据设置给游戏列表适配器
        gameAdapter.gameApps = gameApps;
        //标记游戏列表里所有item都没用被用户选择
        gameAdapter.selectedGameApps.clear();
        gameAdapter.notifyDataSetChanged();
    }

    @Override
    public final void closeActivity() {
        finish();
    }

    @Override
    public final Context getContext() {
        return this;
    }
}
