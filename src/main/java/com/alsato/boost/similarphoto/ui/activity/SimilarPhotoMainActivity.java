/*
 * Scans for groups of similar photos, lists them in a three-column grid whose group headers take a
 * full row, and deletes a selection or a whole group after the user confirms. The bound presenter
 * reports scan start, progress, results and clean progress back through the view callbacks, which
 * switch the scanning overlay, spinner, empty view and bottom clean bar and feed the adapter.
 * Selection totals reported by the adapter set the clean button label. After a clean, a result
 * card with a scaling thumbnail appears, then either showInterstitialAd takes over or the result
 * fragment is shown, with back presses ignored while the card animates.
 */
package com.alsato.boost.similarphoto.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;

import com.alsato.boost.R;
import com.alsato.boost.ads.MvpAdManager;
import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.common.config.AdConfigStrings;
import com.alsato.boost.common.taskresult.model.ResultCardInfo;
import com.alsato.boost.common.taskresult.model.TaskResultInfo;
import com.alsato.boost.common.ui.activity.BaseAdActivity;
import com.alsato.boost.common.ui.view.ScanAnimationView;
import com.alsato.boost.junkclean.ui.activity.ScanJunkActivity;
import com.alsato.boost.similarphoto.model.PhotoGroup;
import com.alsato.boost.similarphoto.model.PhotoItem;
import com.alsato.boost.similarphoto.ui.adapter.PhotoAdapter;
import com.alsato.boost.similarphoto.ui.contract.SimilarPhotoMainContract;
import com.alsato.boost.similarphoto.ui.presenter.SimilarPhotoMainPresenter;
import com.welvelix.common.track.AnalyticsTracker;
import com.welvelix.common.util.SizeFormatter;
import com.welvelix.common.ui.mvp.annotation.PresenterBinding;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.ui.dialog.ProgressDialogFragment;
import com.welvelix.common.ui.view.ThinkRecyclerView;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@PresenterBinding(SimilarPhotoMainPresenter.class)
public class SimilarPhotoMainActivity extends BaseAdActivity<SimilarPhotoMainContract.Presenter>
        implements SimilarPhotoMainContract.View {

    /**
     * Built when the post-clean result card appears and reused by onPostResume, so it stays null
     * until the first clean finishes.
     */
    TaskResultInfo cardResult;
    TextView countText;
    /**
     * Its adPresenterStr is handed to MvpAdManager.isNativeAdLoaded in onPostResume, and the whole
     * object goes to the result fragment.
     */
    ResultCardInfo cardTaskResultInfo = new ResultCardInfo("SimilarPhotosTaskResultTopCard");
    ImageView thumbnailView;
    PhotoAdapter photoAdapter;
    View resultCardView;
    /**
     * Set true when the card animation starts and back to false 500 ms after it ends;
     * onBackPressed ignores presses while it is true.
     */
    boolean isCardAnimating = false;
    /**
     * Elapsed-realtime stamp taken in onScanStarted, read only for the debug timing toast in
     * onScanFinished.
     */
    private long scanStartTime;
    private View scanningContainer;
    private ScanAnimationView scanAnimationView;
    private TextView scanHintText;
    private ProgressBar loadingProgress;
    private View cleanBottomBar;
    CheckBox selectAllCheckBox;
    private Button cleanButton;
    private View emptyView;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the activity; used to delay the result card after a clean.
     */
    private Handler handler = new Handler();
    /**
     * Adapter callbacks for tapping a photo, asking to clean one group and selection changes;
     * assigned to the adapter before it is attached to the grid.
     */
    private final PhotoAdapter.PhotoItemListener photoItemListener = new PhotoAdapter.PhotoItemListener() {
        @Override
        public final void onImageClick(int n, PhotoGroup photoGroup) {
            SimilarPhotoImageViewActivity.launch(SimilarPhotoMainActivity.this, photoGroup, n);
        }

        @Override
        public final void onCleanGroupClick(int n, PhotoGroup photoGroup) {
            // An empty group has nothing to confirm, so no dialog opens.
            if (photoGroup.items.isEmpty()) {
                return;
            }
            // Sums every item in the group, selected or not; for example items of 2 MB and 3 MB
            // give 5 MB in the dialog.
            long cost = 0;
            for (PhotoItem photoItem : (photoGroup.items)) {
                cost += photoItem.size;
            }
            // The adapter position goes into the dialog arguments so the confirm button can fetch
            // the same group again when clicked.
            CleanPhotosConfirmDialogFragment.newGroupInstance(photoGroup.items.size(), cost, n).showSafely(SimilarPhotoMainActivity.this, "ConfirmCleanPhotosDialogFragment");
        }

        @Override
        public final void onSelectionChanged(int n, long size) {
            // A count of zero disables the button and unchecks select-all; a positive count
            // enables it but never re-checks select-all.
            if (n <= 0) {
                cleanButton.setText(R.string.d_);
                cleanButton.setEnabled(false);
                selectAllCheckBox.setChecked(false);
                return;
            }
            cleanButton.setText(SimilarPhotoMainActivity.this.getString(R.string.c4, new Object[]{n, SizeFormatter.formatSize(size)}));
            cleanButton.setEnabled(true);
        }
    };
    /**
     * Posted 8 s after a scan starts and removed when it stops or finishes, so the hint shows only
     * during long scans.
     */
    private final Runnable showScanHintRunnable = new Runnable() {
        @Override
        public final void run() {
            scanHintText.setVisibility(View.VISIBLE);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c9);
        List<TitleBar.TitleButtonItem> icons = new ArrayList<>();
        // The single title-bar action opens PhotoRecycleBinActivity on top of this screen.
        icons.add(new TitleBar.TitleButtonItem(new TitleBar.IconSource(R.drawable.fs), new TitleBar.TitleSource(R.string.t7), new TitleBar.OnActionListener() {
            @Override
            public final void perform() {
                Intent intent = new Intent(SimilarPhotoMainActivity.this, PhotoRecycleBinActivity.class);
                startActivity(intent);
            }
        }));
        ((TitleBar) this.findViewById(R.id.sa)).getConfigure().setTitle(TitleBar.TitleMode.View, R.string.a0l).setButtonItems(icons).setBackButtonClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                finish();
            }
        }).apply();
        scanningContainer = this.findViewById(R.id.o8);
        scanAnimationView = scanningContainer.findViewById(R.id.n0);
        scanHintText = scanningContainer.findViewById(R.id.wh);
        final ThinkRecyclerView recyclerView = this.findViewById(R.id.p1);
        recyclerView.setHasFixedSize(true);
        // With no item animator, the frequent notifyDataSetChanged calls redraw rows without
        // change animations.
        recyclerView.setItemAnimator(null);
        final GridLayoutManager manager = new GridLayoutManager(this, 3);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public final int getSpanSize(int n) {
                // Headers take all three spans so each group starts on its own row; a header
                // followed by four photos fills rows of 1, 3 and 1 items, and the next header
                // cannot share the last row.
                if (!photoAdapter.isGroupHeader(n)) {
                    return 1;
                }
                return manager.getSpanCount();
            }
        });
        recyclerView.setLayoutManager(manager);
        photoAdapter = new PhotoAdapter(this);
        photoAdapter.listener = photoItemListener;
        recyclerView.setAdapter(photoAdapter);
        emptyView = this.findViewById(R.id.yy);
        // The button in the empty view opens ScanJunkActivity and closes this screen.
        emptyView.findViewById(R.id.u7).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intent intent = new Intent(SimilarPhotoMainActivity.this, ScanJunkActivity.class);
                startActivity(intent);
                finish();
            }
        });
        loadingProgress = this.findViewById(R.id.dd);
        loadingProgress.setIndeterminate(true);
        cleanBottomBar = this.findViewById(R.id.yo);
        selectAllCheckBox = cleanBottomBar.findViewById(R.id.cc);
        cleanBottomBar.findViewById(R.id.ze).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The box is toggled first and its new state read back: checked selects
                // everything, unchecked clears every group.
                selectAllCheckBox.toggle();
                if (selectAllCheckBox.isChecked()) {
                    photoAdapter.selectAll();
                    photoAdapter.notifyDataSetChanged();
                    return;
                }
                int n = photoAdapter.getGroupCount();
                for (int i = 0; i < n; ++i) {
                    (((PhotoGroup) photoAdapter.getGroup(i))).clearSelection();
                }
                // The counters are zeroed by hand to match the per-group clears before
                // refreshSelectionState runs.
                photoAdapter.selectedCount = 0;
                photoAdapter.selectedSize = 0L;
                photoAdapter.refreshSelectionState();
                photoAdapter.notifyDataSetChanged();
            }
        });
        cleanButton = cleanBottomBar.findViewById(R.id.aw);
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Sums the sizes of the adapter's current selection and opens the dialog in
                // whole-selection mode rather than group mode.
                Set<PhotoItem> integers = ((PhotoAdapter) photoAdapter).getSelectedItems();
                long cost = 0;
                for (PhotoItem photoItem : integers) {
                    cost += photoItem.size;
                }
                CleanPhotosConfirmDialogFragment.newInstance(integers.size(), cost).showSafely(SimilarPhotoMainActivity.this, "ConfirmCleanPhotosDialogFragment");
            }
        });
        resultCardView = this.findViewById(R.id.od);
        countText = findViewById(R.id.xh);
        thumbnailView = findViewById(R.id.ip);
        // Only a fresh launch starts a scan here; a recreated activity with saved state does not
        // start another.
        if (savedInstanceState == null) {
            presenterDelegate.getPresenter().startScan();
        }
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        // When consumeAdShowPending returns true the result fragment is shown after 500 ms and the
        // card hidden after 1000 ms; otherwise an interstitial is loaded for later and the native
        // ad is checked.
        if (consumeAdShowPending()) {
            showResultFragmentDelayed(8, cardResult, cardTaskResultInfo, thumbnailView, 500);
            resultCardView.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    resultCardView.setVisibility(View.GONE);
                }
            }, 1000);
        } else {
            loadInterstitialAd("SimilarPhotosTaskResultInterstitial");
            MvpAdManager.isNativeAdLoaded(this, cardTaskResultInfo.adPresenterStr);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed while the card animation runs so the screen is not left midway through
        // the result sequence.
        if (!isCardAnimating) {
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            // Request code 27 redraws the grid first and then reloads the selection; other codes
            // go to the superclass.
            case 27: {
                this.photoAdapter.notifyDataSetChanged();
                this.photoAdapter.reloadSelection();
                break;
            }
            default: {
                super.onActivityResult(requestCode, resultCode, intent);
            }
        }
    }

    @Override
    public final void onNoPhotosFound() {
        // No photos found only removes any result fragment; the empty view is shown by
        // onScanFinished instead.
        removeResultFragment();
    }

    @Override
    public final void onConfirmLeave(boolean confirmed) {
        // True stops the running scan and keeps the screen open; false closes the screen.
        if (confirmed) {
            presenterDelegate.getPresenter().stopScan();
        } else {
            finish();
        }
    }

    @Override
    public final void onScanStarted() {
        scanningContainer.setVisibility(View.VISIBLE);
        scanAnimationView.startAnimation();
        // Hides the clean bar during the scan and resets the adapter's progress to 0 % before
        // marking it as scanning.
        scanHintText.postDelayed(showScanHintRunnable, 8000);
        cleanBottomBar.setVisibility(View.GONE);
        scanStartTime = SystemClock.elapsedRealtime();
        // Progress is an inner class of PhotoAdapter, so each instance is created through the
        // adapter with adapter.new.
        PhotoAdapter.Progress progress = photoAdapter.new Progress();
        progress.inProgress = true;
        progress.percent = 0;
        photoAdapter.updateProgress(progress);
        photoAdapter.scanning = true;
    }

    @Override
    public final void onScanStopped() {
        scanAnimationView.cancelAnimation();
        scanHintText.removeCallbacks(showScanHintRunnable);
        scanningContainer.setVisibility(View.GONE);
    }

    @Override
    public final void onScanProgress(int n, int n2) {
        PhotoAdapter adapter = photoAdapter;
        // n is the total and n2 the count done; multiplying before dividing keeps integer
        // precision, e.g. n=400, n2=100 gives 10000/400 = 25, while n2 * (100 / n) would give 0.
        int n3 = n2 * 100 / n;
        PhotoAdapter.Progress progress = adapter.new Progress();
        progress.inProgress = true;
        progress.percent = n3;
        adapter.updateProgress(progress);
    }

    @Override
    public final void onPhotosLoaded(List<PhotoGroup> photoGroups) {
        // Partial results can be shown while the scan goes on; only the spinner is hidden, not the
        // scanning overlay.
        loadingProgress.setVisibility(View.GONE);
        photoAdapter.setGroups(photoGroups);
        photoAdapter.notifyDataSetChanged();
    }

    @Override
    public final void onPhotoDataChanged() {
        photoAdapter.notifyDataSetChanged();
    }

    @Override
    public final void onScanFinished(List<PhotoGroup> photoGroups, long totalSize) {
        // Repeats the teardown of onScanStopped and also hides the spinner.
        scanAnimationView.cancelAnimation();
        scanHintText.removeCallbacks(showScanHintRunnable);
        scanningContainer.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.GONE);
        // With no groups only the total size is passed on and the empty view shown; otherwise
        // every photo starts selected, matching the checked select-all box and the visible clean
        // bar.
        if (photoGroups.isEmpty()) {
            photoAdapter.setTotalSize(totalSize);
            photoAdapter.notifyDataSetChanged();
            emptyView.setVisibility(View.VISIBLE);
        } else {
            photoAdapter.setGroups(photoGroups);
            photoAdapter.setTotalSize(totalSize);
            photoAdapter.selectAll();
            photoAdapter.notifyDataSetChanged();
            cleanBottomBar.setVisibility(View.VISIBLE);
            selectAllCheckBox.setChecked(true);
        }
        if (AppPrefs.isDebugEnabled(this)) {
            // Whole seconds by integer division, e.g. 7450 ms shows as 7s.
            long cost = SystemClock.elapsedRealtime() - scanStartTime;
            Toast.makeText(this, "Find Complete, " + cost / 1000L + "s", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final void showCleanProgressDialog(String hint, int max) {
        // The fixed tag lets updateCleanProgress and onCleanFinished find this dialog again.
        new ProgressDialogFragment.Builder(this).setTitle(R.string.g3).setMax((long) max).setMessage(hint).show(getSupportFragmentManager(), "clean_photos_progress_dialog");
    }

    @Override
    public final void updateCleanProgress(int progress) {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        ProgressDialogFragment progressDialogFragment = (ProgressDialogFragment) fragmentManager.findFragmentByTag("clean_photos_progress_dialog");
        // If the dialog is not attached yet or already gone, the update is dropped.
        if (progressDialogFragment != null) {
            progressDialogFragment.setProgress(progress);
        }
    }

    @Override
    public final void onCleanFinished(List<PhotoGroup> photoGroups, long totalSize, final int cleanedCount) {
        // Closes the progress dialog by the tag used in showCleanProgressDialog.
        dismissDialog("clean_photos_progress_dialog");
        if (photoGroups.isEmpty()) {
            // An empty result clears the groups, shows the empty view and hides the clean bar;
            // otherwise the remaining groups are shown with the bar kept visible.
            photoAdapter.setGroups(null);
            photoAdapter.setTotalSize(totalSize);
            photoAdapter.notifyDataSetChanged();
            emptyView.setVisibility(View.VISIBLE);
            cleanBottomBar.setVisibility(View.GONE);
        } else {
            photoAdapter.setGroups(photoGroups);
            photoAdapter.setTotalSize(totalSize);
            photoAdapter.notifyDataSetChanged();
            cleanBottomBar.setVisibility(View.VISIBLE);
        }
        // The card appears 500 ms later and is skipped if the activity is already finishing.
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                if (SimilarPhotoMainActivity.this.isFinishing()) {
                    return;
                }
                resultCardView.setVisibility(View.VISIBLE);
                countText.setText(getString(R.string.gc, cleanedCount));
                // The card text and the result passed to the result fragment use the same
                // cleaned-count string.
                cardResult = new TaskResultInfo(getString(R.string.a0l),
                        getString(R.string.gc, cleanedCount));
                // Scales the thumbnail from 0 to 1 in both axes over 500 ms with ease-in and
                // ease-out.
                ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                        float value = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                        thumbnailView.setScaleX(value);
                        thumbnailView.setScaleY(value);
                    }
                });
                valueAnimator.setDuration(500L);
                valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                valueAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public final void onAnimationStart(Animator animator) {
                        isCardAnimating = true;
                    }

                    @Override
                    public final void onAnimationEnd(Animator animator) {
                        // A further 500 ms pause after the animation, so the result step comes
                        // about 1.5 s after onCleanFinished: 500 ms delay, 500 ms animation, 500
                        // ms pause.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                // The flag clears before the lifecycle check so back works again
                                // even if the activity is closing.
                                isCardAnimating = false;
                                if (isFinishing() || isDestroyed()) {
                                    return;
                                }
                                // When showInterstitialAd returns false, the result fragment is
                                // shown now and the card hidden after 1000 ms; when it returns
                                // true nothing more is done here.
                                if (!showInterstitialAd()) {
                                    showResultFragment(8,
                                            cardResult, cardTaskResultInfo, thumbnailView);
                                    resultCardView.postDelayed(new Runnable() {
                                        @Override
                                        public final void run() {
                                            resultCardView.setVisibility(View.GONE);
                                        }
                                    }, 1000);
                                }
                            }
                        }, 500L);
                    }
                });
                valueAnimator.start();
            }
        }, 500L);
    }

    @Override
    public final Context getContext() {
        return this;
    }

    /**
     * Confirmation dialog for deleting photos, built either for the current selection or for one
     * group; the choice travels in the arguments as the clean_group flag.
     */
    public static final class CleanPhotosConfirmDialogFragment extends BaseDialogFragment<SimilarPhotoMainActivity> {

        /**
         * Whole-selection variant: the flag is false, so the confirm button later reads the
         * adapter's selection at click time.
         */
        public static CleanPhotosConfirmDialogFragment newInstance(int value, long size) {
            CleanPhotosConfirmDialogFragment dialogFragment = new CleanPhotosConfirmDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("clean_group", false);
            bundle.putInt("count", value);
            bundle.putLong("size", size);
            dialogFragment.setArguments(bundle);
            return dialogFragment;
        }

        /**
         * Group variant: stores the group's adapter position, which is resolved again only when
         * the user confirms.
         */
        public static CleanPhotosConfirmDialogFragment newGroupInstance(int value, long size, int group) {
            CleanPhotosConfirmDialogFragment dialogFragment = new CleanPhotosConfirmDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("clean_group", true);
            bundle.putInt("group_position", group);
            bundle.putInt("count", value);
            bundle.putLong("size", size);
            dialogFragment.setArguments(bundle);
            return dialogFragment;
        }

        @Override
        public final Dialog onCreateDialog(Bundle bundle) {
            // Both factories set arguments, so they are present when the dialog is created through
            // them.
            Bundle args = getArguments();
            assert args != null;
            int value = args.getInt("count");
            long size = args.getLong("size");
            View view = View.inflate(getContext(), R.layout.dc, null);
            TextView countView = view.findViewById(R.id.x6);
            TextView sizeView = view.findViewById(R.id.xv);
            // Count and formatted size come from the arguments, not from the adapter, so they show
            // the totals at the time the dialog opened.
            countView.setText(getString(R.string.hh, value));
            sizeView.setText(getString(R.string.ho, SizeFormatter.formatSize(size)));
            BaseDialogFragment.Builder builder = new BaseDialogFragment.Builder(getContext()).setTitle(R.string.k1);
            builder.customView = view;
            return builder.setPositiveButton(R.string.d_, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int which) {
                    // getActivity can be null once the fragment is detached, and then the click
                    // does nothing.
                    SimilarPhotoMainActivity activity = (SimilarPhotoMainActivity) getActivity();
                    if (activity != null) {
                        PhotoAdapter photoAdapter = activity.photoAdapter;
                        // Group mode cleans every item of the group at the stored position,
                        // selected or not; the analytics event records the count as a label.
                        if (args.getBoolean("clean_group")) {
                            Set<PhotoItem> items = ((PhotoGroup) photoAdapter.getGroup(args.getInt("group_position"))).items;
                            activity.presenterDelegate.getPresenter().cleanPhotos(items);
                            AnalyticsTracker.getInstance().sendEvent("clean_similar_photos", AnalyticsTracker.EventParams.create(AdConfigStrings.getCountLabel(items.size())));
                        } else {
                            // Selection mode reads the selection again at click time, so it
                            // reflects any changes made after the dialog opened.
                            Set<PhotoItem> selectedItems = photoAdapter.getSelectedItems();
                            activity.presenterDelegate.getPresenter().cleanPhotos(selectedItems);
                            AnalyticsTracker.getInstance().sendEvent("clean_similar_photos", AnalyticsTracker.EventParams.create(AdConfigStrings.getCountLabel(selectedItems.size())));
                        }
                    }
                }
            }).setNegativeButton(R.string.co, null).create();
        }
    }
}
