/*
 * Shows a list of apps given by the presenter, reloaded on every onStart, and hands each tap to
 * the presenter. PhoneBoostAddWhiteListActivity reuses the same layout and code, changes only the
 * title through getTitleRes, and loses the Add button through the exact class check. Rows are
 * rebuilt from scratch on each showApps call.
 */
package com.alsato.boost.phoneboost.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsato.boost.R;
import com.alsato.boost.phoneboost.model.RunningApp;
import com.alsato.boost.phoneboost.ui.contract.PhoneBoostWhiteListContract;
import com.alsato.boost.phoneboost.ui.presenter.PhoneBoostWhiteListMainPresenter;
import com.welvelix.common.ui.activity.MvpActivity;
import com.welvelix.common.ui.mvp.annotation.PresenterBinding;

import java.util.List;

/**
 * The apps that phone boost never lists or kills. A tap takes an app off; Add opens
 * PhoneBoostAddWhiteListActivity.
 */
@PresenterBinding(PhoneBoostWhiteListMainPresenter.class)
public class PhoneBoostWhiteListMainActivity extends MvpActivity<PhoneBoostWhiteListContract.Presenter> implements PhoneBoostWhiteListContract.View {
    private ViewGroup appListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phoneboost_white_list);
        appListView = findViewById(R.id.phoneboost_app_list);
        ((TextView) findViewById(R.id.phoneboost_title)).setText(getTitleRes());
        View addButton = findViewById(R.id.phoneboost_add);
        // An exact class check, unlike instanceof, excludes subclasses, so the add screen hides
        // its own Add button.
        if (getClass() == PhoneBoostWhiteListMainActivity.class) {
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(PhoneBoostWhiteListMainActivity.this, PhoneBoostAddWhiteListActivity.class));
                }
            });
        } else {
            addButton.setVisibility(View.GONE);
        }
    }

    /**
     * Package-private hook that the add screen overrides.
     */
    int getTitleRes() {
        return R.string.phoneboost_white_list;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loading in onStart means that returning from the add screen reloads the list with the
        // apps added there.
        presenterDelegate.getPresenter().loadApps();
    }

    @Override
    public final void showApps(List<RunningApp> apps) {
        // Earlier rows are removed because each call rebuilds the whole list.
        appListView.removeAllViews();
        PackageManager packageManager = getPackageManager();
        for (final RunningApp app : apps) {
            View itemView = LayoutInflater.from(this).inflate(R.layout.phoneboost_app_item, appListView, false);
            // A package that is no longer installed keeps the layout's empty icon.
            try {
                ((ImageView) itemView.findViewById(R.id.phoneboost_app_icon)).setImageDrawable(packageManager.getApplicationIcon(app.packageName));
            } catch (PackageManager.NameNotFoundException e) {
                // Keeps the empty icon.
            }
            ((TextView) itemView.findViewById(R.id.phoneboost_app_name)).setText(app.appName);
            // The checkbox is hidden, so the whole row acts as the button.
            itemView.findViewById(R.id.phoneboost_app_check).setVisibility(View.GONE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each listener captures its own row's app.
                    presenterDelegate.getPresenter().onAppClicked(app);
                }
            });
            appListView.addView(itemView);
        }
        // The empty view shows only when no app is listed.
        findViewById(R.id.phoneboost_empty).setVisibility(apps.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public final Context getContext() {
        return this;
    }
}
