/*
 * Host activity that shows a dialog suggesting the user lock one app, named by the "app_name" and
 * "package_name" intent extras. showDialogFragment copies both extras into the fragment's
 * arguments. onCreateDialog builds a custom view with a message, the app's icon loaded through
 * Glide, and No and Yes buttons. Yes inserts the package into the locked_app table through the
 * controller's DAO and, only when a row was added, sends a config-change notification. Both
 * buttons and every dismissal finish the host activity.
 */
package com.alsato.boost.applock.ui.activity;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.alsato.boost.R;
import com.alsato.boost.applock.AppLockController;
import com.alsato.boost.applock.config.ConfigChangeController;
import com.alsato.boost.applock.model.AppInfo;
import com.alsato.boost.common.db.BaseDao;
import com.alsato.boost.common.glide.GlideRequests;
import com.welvelix.common.ui.activity.DialogFragmentActivity;
import com.welvelix.common.ui.dialog.BaseDialogFragment;

/**
 * 提示用户为应用上锁的对话框页面
 */
public class RecommendToLockDialogActivity extends DialogFragmentActivity {

    @Override
    public final void showDialogFragment() {
        // Missing extras come back as null and are passed on unchanged.
        String appName = getIntent().getStringExtra("app_name");
        String packageName = getIntent().getStringExtra("package_name");

        RecommendToLockDialogFragment dialogFragment = RecommendToLockDialogFragment.newInstance();
        Bundle args = new Bundle();
        args.putString("app_name", appName);
        args.putString("package_name", packageName);
        dialogFragment.setArguments(args);
        dialogFragment.showSafely(this, "RecommendToLockDialogFragment");
    }

    public static final class RecommendToLockDialogFragment extends BaseDialogFragment {
        public static RecommendToLockDialogFragment newInstance() {
            RecommendToLockDialogFragment dialogFragment = new RecommendToLockDialogFragment();
            // Not cancelable, so only the two buttons close the dialog.
            dialogFragment.setCancelable(false);
            return dialogFragment;
        }

        @Override
        public final void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            finishHostActivity();
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = getArguments();
            assert args != null;
            String appName = args.getString("app_name");
            final String packageName = args.getString("package_name");
            assert getContext() != null;
            // The application context is captured for the toast, which is shown right before the
            // host finishes.
            final Context appContext = getContext().getApplicationContext();

            final View view = View.inflate(getContext(), R.layout.db, null);
            ImageView img = view.findViewById(R.id.jc);
            img.setImageResource(R.drawable.i3);

            TextView tv = view.findViewById(R.id.uq);
            ImageView appIconView = view.findViewById(R.id.gw);
            // The format string is filled with the app name and then parsed as HTML, so it may
            // carry markup.
            tv.setText(Html.fromHtml(getString(R.string.k_, appName)));
            GlideRequests glideRequestManager = (GlideRequests) Glide.with(view);
            // The icon is loaded from an AppInfo built from the package name alone.
            AppInfo loadingPkg = new AppInfo(packageName);
            glideRequestManager.load(loadingPkg)
                    .into(appIconView);

            Button noButton = view.findViewById(R.id.bj);
            noButton.setText(R.string.co);
            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishHostActivity();
                }
            });
            Button yesButton = view.findViewById(R.id.bn);
            yesButton.setText(R.string.pn);
            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Add the package to the locked app table
                    AppLockController controller = AppLockController.getInstance(getContext());
                    BaseDao dao = controller.lockedAppDao;
                    ContentValues values = new ContentValues();
                    values.put("package_name", packageName);
                    // SQLiteDatabase.insert returns the new row id, or -1 on failure, so the
                    // notification is sent only when a row was added.
                    if (dao.dbHelper.getWritableDatabase().insert("locked_app", null, values) > 0L) {
                        ConfigChangeController.notifyConfigChanged(controller.context, 4);
                    }
                    // The toast and finishHostActivity run whether or not the insert added a row.
                    Toast.makeText(appContext, R.string.a16, Toast.LENGTH_SHORT).show();
                    finishHostActivity();
                }
            });

            // The custom view carries the message and buttons, so the builder's own title is
            // hidden.
            Builder builder = new Builder(getContext());
            // The custom view carries all the content.
            builder.titleVisibility = View.GONE;
            builder.customView = view;
            return builder.create();
        }
    }
}
