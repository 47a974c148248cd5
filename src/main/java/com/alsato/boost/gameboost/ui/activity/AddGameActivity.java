/*
 * Lists GameApp entries so the user can pick games to add, driven by a presenter bound through the
 * PresenterBinding annotation. Each onStart asks the presenter to load the apps, and the presenter
 * reports back through showLoading, showGameApps and removeGameApp. Those calls toggle the
 * indeterminate progress bar and refresh the adapter. Tapping an entry's action button hands that
 * GameApp to the presenter's addGameApp, and removeGameApp drops an entry from the list already on
 * screen.
 */
package com.alsato.boost.gameboost.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alsato.boost.R;
import com.alsato.boost.common.ui.activity.FinishOnStopActivity;
import com.alsato.boost.common.utils.CollectionUtils;
import com.alsato.boost.gameboost.model.GameApp;
import com.alsato.boost.gameboost.ui.adapter.GameAppAdapter;
import com.alsato.boost.gameboost.ui.contract.AddGameContract;
import com.alsato.boost.gameboost.ui.presenter.AddGamePresenter;
import com.welvelix.common.Logger2;
import com.welvelix.common.ui.mvp.annotation.PresenterBinding;
import com.welvelix.common.ui.view.ThinkRecyclerView;
import com.welvelix.common.ui.view.TitleBar;

import java.util.List;

@PresenterBinding(value = AddGamePresenter.class)
public class AddGameActivity extends FinishOnStopActivity<AddGameContract.Presenter> implements AddGameContract.View2 {

    private static final Logger2 logger = Logger2.createLogger(GameBoostMainActivity.class);

    private GameAppAdapter adapter;
    private ProgressBar progressBar;

    /**
     * Created at field initialisation and attached to the adapter in onCreate; it looks up the
     * presenter through presenterDelegate at click time rather than holding a reference to it.
     */
    private final GameAppAdapter.OnGameAppClickListener gameAppSelectListener = new GameAppAdapter.OnGameAppClickListener() {
        @Override
        public void onGameAppClick(GameApp gameApp) {
            presenterDelegate.getPresenter().addGameApp(gameApp);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a5);

        TitleBar titleBar = findViewById(R.id.sa);
        titleBar.getConfigure()
                .setTitle(TitleBar.TitleMode.View, R.string.z1)
                .setBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .apply();

        ThinkRecyclerView recyclerView = findViewById(R.id.ol);
        adapter = new GameAppAdapter(this);
        adapter.listener = gameAppSelectListener;

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);

        progressBar = findViewById(R.id.dd);
        progressBar.setIndeterminate(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every onStart, not only after onCreate, so each start triggers a fresh load.
        presenterDelegate.getPresenter().loadGameApps();
    }

    @Override
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void showGameApps(List<GameApp> gameApps) {
        progressBar.setVisibility(View.GONE);

        // The adapter keeps this same list object, so later removals in removeGameApp change the
        // list the presenter passed in.
        adapter.gameApps = gameApps;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void removeGameApp(GameApp gameApp) {
        // A null app is ignored entirely. Otherwise removal, matched by equals, is skipped when
        // CollectionUtils reports the list empty, but the adapter is still refreshed.
        if (gameApp != null) {
            if (!CollectionUtils.isEmpty(adapter.gameApps)) {
                adapter.gameApps.remove(gameApp);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public Context getContext() {
        return this;
    }
}
