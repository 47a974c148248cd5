/*
 * Connects the clipboard screen to clip storage. View actions start background tasks that delete,
 * remove, edit or clear clips. Reload requests from onStart, reloadClips or a
 * ClipContentChangedEvent all flow through one Rx chain, which loads clips on an io thread and
 * hands the batch to the view on the main thread. onTakeView must run first, because it sets
 * clipManager and subscribes the chain. onDropView disposes the chain and cancels the newest task
 * of each kind, and EventBus reloads only arrive between onStart and onStop.
 */
package com.alsato.boost.clipboardmanager.ui.presenter;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.alsato.boost.clipboardmanager.ClipManager;
import com.alsato.boost.clipboardmanager.business.task.ClearAllClipsTask;
import com.alsato.boost.clipboardmanager.business.task.DeleteClipTask;
import com.alsato.boost.clipboardmanager.business.task.EditClipTask;
import com.alsato.boost.clipboardmanager.business.task.RemoveClipTask;
import com.alsato.boost.clipboardmanager.db.ClipDatabaseHelper;
import com.alsato.boost.clipboardmanager.model.ClipContent;
import com.alsato.boost.clipboardmanager.model.ClipContentBatch;
import com.alsato.boost.clipboardmanager.model.ClipContentChangedEvent;
import com.alsato.boost.clipboardmanager.ui.contract.ClipboardManagerContract;
import com.welvelix.common.Logger2;
import com.welvelix.common.TaskExecutor;
import com.welvelix.common.ui.mvp.presenter.BasePresenter;
import com.welvelix.common.ui.mvp.view.MvpView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Presenter for the clipboard screen. Every reload request pushes reloadToken into reloadSubject,
 * and the stream built in onTakeView turns each push into a load and a showClips update.
 */
public class ClipboardManagerPresenter extends BasePresenter
        implements ClipboardManagerContract.Presenter {
    private static final Logger2 LOG = Logger2.createLogger(ClipboardManagerPresenter.class);
    /**
     * The pushed value carries no data and map ignores it, so one shared instance serves every
     * reload.
     */
    private static final Object reloadToken = new Object();
    ClipManager clipManager;
    private Disposable disposable;
    private DeleteClipTask deleteClipTask;
    private ClearAllClipsTask clearAllClipsTask;
    private RemoveClipTask removeClipTask;
    private EditClipTask editClipTask;
    /**
     * A PublishSubject keeps no items, so a token pushed before onTakeView subscribes, or after
     * onDropView disposes, starts no load.
     */
    private PublishSubject<Object> reloadSubject = PublishSubject.create();
    /**
     * Only logs a failure and never touches the view, so it needs no attachedView check.
     */
    private final DeleteClipTask.Callback deleteCallback = new DeleteClipTask.Callback() {
        @Override
        public final void onResult(boolean result) {
            if (!result) {
                LOG.debug("Fail to delete clip content");
            }
        }
    };
    /**
     * Forwards errors and completion to the view, skipping both once detached; onClipsCleared is
     * still called when result is false, after the warning is logged.
     */
    private final ClearAllClipsTask.Callback clearAllCallback = new ClearAllClipsTask.Callback() {
        @Override
        public final void onError(String msg) {
            // attachedView is null once the view has detached, so every callback checks it first.
            ClipboardManagerContract.ClipboardView view =
                    (ClipboardManagerContract.ClipboardView) ClipboardManagerPresenter.this.attachedView;
            if (view == null) {
                return;
            }
            view.showError(msg);
        }

        @Override
        public final void onResult(boolean result) {
            if (!result) {
                LOG.warn("Failed to delete all clip content");
            }
            ClipboardManagerContract.ClipboardView view =
                    (ClipboardManagerContract.ClipboardView) ClipboardManagerPresenter.this.attachedView;
            if (view == null) {
                return;
            }
            view.onClipsCleared();
        }
    };
    private final EditClipTask.Callback editCallback = new EditClipTask.Callback() {
        @Override
        public final void onResult(boolean result) {
            if (!result) {
                LOG.warn("Failed to edit clip content");
            }
        }
    };
    /**
     * Like deleteCallback, it only logs failures and leaves the view alone.
     */
    private final RemoveClipTask.Callback removeCallback = new RemoveClipTask.Callback() {
        @Override
        public final void onResult(boolean result) {
            if (!result) {
                LOG.debug("Fail to delete clip content");
            }
        }
    };

    @Override
    public final void onTakeView(MvpView view) {
        // clipManager is set only here, so reloadClips and markAllViewed must not run before
        // onTakeView.
        clipManager = ClipManager.getInstance(((ClipboardManagerContract.ClipboardView) view).getContext());
        // map calls loadClips on an io thread, and tokens that arrive during a load wait in
        // observeOn so each gets its own load; accept casts to ClipContentBatch, so loadClips must
        // return that type.
        disposable = reloadSubject.observeOn(Schedulers.io()).map(new Function<Object, Object>() {
            @Override
            public final Object apply(Object token) throws Exception {
                return clipManager.loadClips();
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public final void accept(Object clips) throws Exception {
                ClipContentBatch newData = (ClipContentBatch) clips;
                // The view is read again here on the main thread because it may have detached
                // while the load ran.
                ClipboardManagerContract.ClipboardView view =
                        (ClipboardManagerContract.ClipboardView) ClipboardManagerPresenter.this.attachedView;
                if (view != null) {
                    view.showClips(newData);
                }
            }
        });
    }

    @Override
    public final void onDropView() {
        // Disposing drops any load still in flight and any later token, so showClips is not
        // reached after the view is dropped.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
        if (deleteClipTask != null) {
            // For each of the four task kinds in turn, the callback is detached before
            // cancel(true) and the field is cleared.
            deleteClipTask.callback = null;
            deleteClipTask.cancel(true);
            deleteClipTask = null;
        }
        if (removeClipTask != null) {
            removeClipTask.callback = null;
            removeClipTask.cancel(true);
            removeClipTask = null;
        }
        if (clearAllClipsTask != null) {
            clearAllClipsTask.callback = null;
            clearAllClipsTask.cancel(true);
            clearAllClipsTask = null;
        }
        if (editClipTask != null) {
            editClipTask.callback = null;
            editClipTask.cancel(true);
            editClipTask = null;
        }
    }

    @Override
    public final void onStart() {
        reloadSubject.onNext(reloadToken);
        // EventBus rejects a second registration of the same subscriber, hence the check before
        // registering.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public final void onStop() {
        // Unregistered unconditionally, so reloads from change events stop while the screen is
        // stopped.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public final void markAllViewed() {
        // Runs on a bare thread rather than TaskExecutor and reports nothing back; the update with
        // a null where clause sets isviewed to 1 on every row of clip_content.
        new Thread(new Runnable() {
            @Override
            public final void run() {
                ClipManager clipManager = ClipboardManagerPresenter.this.clipManager;
                // Opens its own ClipDatabaseHelper from clipManager's context instead of going
                // through ClipManager.
                SQLiteDatabase database = new ClipDatabaseHelper(clipManager.context).sqliteOpenHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("isviewed", 1);
                database.update("clip_content", values, null, null);
            }
        }).start();
    }

    @Override
    public final void deleteClip(ClipContent clip) {
        ClipboardManagerContract.ClipboardView view = (ClipboardManagerContract.ClipboardView) attachedView;
        if (view == null) {
            return;
        }
        // The field keeps only the newest task, so onDropView cancels only that one.
        deleteClipTask = new DeleteClipTask(view.getContext());
        deleteClipTask.callback = deleteCallback;
        // The clip is passed as the task's execute argument, whereas editClip hands its data to
        // the constructor and passes an empty Void array.
        TaskExecutor.execute(deleteClipTask, clip);
    }

    @Override
    public final void removeClip(ClipContent clip) {
        ClipboardManagerContract.ClipboardView view = (ClipboardManagerContract.ClipboardView) attachedView;
        if (view == null) {
            return;
        }
        removeClipTask = new RemoveClipTask(view.getContext());
        removeClipTask.callback = removeCallback;
        TaskExecutor.execute(removeClipTask, clip);
    }

    @Override
    public final void editClip(ClipContent clip, String newStr) {
        ClipboardManagerContract.ClipboardView view = (ClipboardManagerContract.ClipboardView) attachedView;
        if (view == null) {
            return;
        }
        editClipTask = new EditClipTask(view.getContext(), clip, newStr);
        editClipTask.callback = editCallback;
        TaskExecutor.execute(editClipTask, new Void[0]);
    }

    @Override
    public final void reloadClips() {
        // The cache is cleared before the token is pushed, so the load this triggers starts after
        // the clear.
        clipManager.clearCache();
        reloadSubject.onNext(reloadToken);
    }

    @Override
    public final void clearAllClips() {
        ClipboardManagerContract.ClipboardView view = (ClipboardManagerContract.ClipboardView) attachedView;
        if (view == null) {
            return;
        }
        // The reload is requested before the clear task starts; the view learns of completion only
        // through clearAllCallback.
        reloadClips();
        clearAllClipsTask = new ClearAllClipsTask(view.getContext());
        clearAllClipsTask.callback = clearAllCallback;
        TaskExecutor.execute(clearAllClipsTask, new Void[0]);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClipContentChangedEvent(ClipContentChangedEvent e) {
        // ThreadMode.MAIN delivers the event on the main thread, and the chain still moves the
        // load itself to io.
        reloadSubject.onNext(reloadToken);
    }
}
