/*
 * Backs a screen that shows one contact list, with the subclass choosing which through
 * isBlacklistMode. Load, save and remove each run as a background task through TaskExecutor,
 * carrying the mode, and report back through a callback field that first checks the view is still
 * attached. A finished save starts a fresh load instead of updating the view, so the screen shows
 * the stored list; a removal only tells the view which contact went. onDestroy cancels and
 * detaches all three tasks.
 */
package com.alsato.boost.callassistant.ui.presenter;

import com.alsato.boost.callassistant.business.asynctask.LoadContactsTask;
import com.alsato.boost.callassistant.business.asynctask.RemoveContactTask;
import com.alsato.boost.callassistant.business.asynctask.SaveContactsTask;
import com.alsato.boost.callassistant.model.ContactInfo;
import com.alsato.boost.callassistant.ui.contract.CallAssistantBlackOrWhiteContract.Presenter;
import com.alsato.boost.callassistant.ui.contract.CallAssistantBlackOrWhiteContract.View2;
import com.welvelix.common.TaskExecutor;
import com.welvelix.common.ui.mvp.presenter.BasePresenter;

import java.util.List;
import java.util.Set;

public abstract class CallAssistantBlackOrWhitePresenter extends BasePresenter<View2> implements Presenter {
    private LoadContactsTask loadTask;
    private SaveContactsTask saveTask;
    private RemoveContactTask removeTask;

    /**
     * Each task is cancelled, its callback cleared and its field nulled, so no task keeps the
     * presenter's callbacks.
     */
    @Override
    public final void onDestroy() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask.callback = null;
            loadTask = null;
        }

        if (saveTask != null) {
            saveTask.cancel(true);
            saveTask.callback = null;
            saveTask = null;
        }

        if (removeTask != null) {
            removeTask.cancel(true);
            removeTask.callback = null;
            removeTask = null;
        }

        super.onDestroy();
    }

    @Override
    public final void loadContacts() {
        View2 view = attachedView;
        if (view == null) {
            return;
        }

        view.showLoading();

        // isBlacklistMode is read on each call, so the mode when a task starts decides which list
        // it works on.
        loadTask = new LoadContactsTask(view.getContext(), isBlacklistMode());
        loadTask.callback = loadCallback;
        TaskExecutor.execute(loadTask, new Void[0]);
    }

    @Override
    public final void saveContacts(Set<ContactInfo> contactInfos) {
        View2 view = attachedView;
        if (view == null) {
            return;
        }

        // No loading state is shown here; it appears once saveCallback starts the reload.
        saveTask = new SaveContactsTask(view.getContext(), isBlacklistMode(), contactInfos);
        saveTask.callback = saveCallback;
        TaskExecutor.execute(saveTask, new Void[0]);
    }

    @Override
    public final void removeContact(ContactInfo contactInfo) {
        View2 view = attachedView;
        if (view == null) {
            return;
        }

        // Removal does not reload the list; the view must drop the contact itself in
        // onContactRemoved.
        removeTask = new RemoveContactTask(view.getContext(), isBlacklistMode(), contactInfo);
        removeTask.callback = removeCallback;
        TaskExecutor.execute(removeTask, new Void[0]);
    }

    /**
     * Passed to each of the three tasks to pick the list they read or change.
     */
    protected abstract boolean isBlacklistMode();

    private final RemoveContactTask.Callback removeCallback = new RemoveContactTask.Callback() {

        @Override
        public void onContactRemoved(ContactInfo contactInfo) {
            View2 view = attachedView;
            if (view == null) {
                return;
            }
            view.onContactRemoved(contactInfo);
        }
    };

    private final SaveContactsTask.Callback saveCallback = new SaveContactsTask.Callback() {
        @Override
        public void onContactsSaved() {
            View2 view = attachedView;
            if (view == null) {
                return;
            }

            // The reload shows loading, replaces loadTask, and delivers the saved list through
            // loadCallback.
            loadContacts();
        }
    };

    private final LoadContactsTask.Callback loadCallback = new LoadContactsTask.Callback() {

        @Override
        public void onContactsLoaded(List<ContactInfo> contactInfos) {
            View2 view = attachedView;
            if (view == null) {
                return;
            }

            view.showContacts(contactInfos);
        }
    };
}
