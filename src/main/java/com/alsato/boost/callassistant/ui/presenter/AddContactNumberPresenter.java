/*
 * Loads contacts that can be added on a background task and saves a chosen set to the blacklist or
 * the whitelist. loadContacts shows the loading state, starts the task and routes its result
 * through loadCallback to the view; saveContacts writes synchronously through
 * BlackWhiteListManager and then reports completion. Each entry point, including the callback,
 * checks for an attached view first and does nothing without one.
 */
package com.alsato.boost.callassistant.ui.presenter;

import com.alsato.boost.callassistant.core.BlackWhiteListManager;
import com.alsato.boost.callassistant.business.asynctask.LoadAddableContactsTask;
import com.alsato.boost.callassistant.model.ContactInfo;
import com.alsato.boost.callassistant.ui.activity.AddContactNumberActivity.ListType;
import com.alsato.boost.callassistant.ui.contract.AddContactNumberContract.Presenter;
import com.alsato.boost.callassistant.ui.contract.AddContactNumberContract.View2;
import com.welvelix.common.TaskExecutor;
import com.welvelix.common.ui.mvp.presenter.BasePresenter;

import java.util.List;
import java.util.Set;

public class AddContactNumberPresenter extends BasePresenter<View2> implements Presenter {
    private LoadAddableContactsTask loadTask;

    @Override
    public final void onDestroy() {
        if (loadTask != null) {
            // The callback is detached before cancelling, so the task keeps no link to this
            // presenter's callback.
            loadTask.callback = null;
            loadTask.cancel(true);
            loadTask = null;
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

        // Each call replaces loadTask; an earlier task is not cancelled and still reports through
        // the same callback.
        loadTask = new LoadAddableContactsTask(view.getContext());
        loadTask.callback = loadCallback;
        TaskExecutor.execute(loadTask, new Void[0]);
    }

    @Override
    public final void saveContacts(Set<ContactInfo> contactInfos, int listType) {
        View2 view = attachedView;
        if (view == null) {
            return;
        }

        // listType is compared with each enum's value; any other int returns without saving and
        // without onSaveCompleted.
        if (listType == ListType.BLACKLIST.value) {
            // The write runs on the calling thread, before onSaveCompleted is sent.
            BlackWhiteListManager.getInstance(view.getContext()).addContactsToBlacklist(contactInfos);
        } else if (listType == ListType.WHITELIST.value) {
            BlackWhiteListManager.getInstance(view.getContext()).addContactsToWhitelist(contactInfos);
        } else {
            return;
        }
        view.onSaveCompleted();
    }

    private final LoadAddableContactsTask.Callback loadCallback = new LoadAddableContactsTask.Callback() {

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
