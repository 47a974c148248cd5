/*
 * Lists browser bookmarks behind an optional app lock and lets the user add, edit, delete or open
 * them. The activity is the view of a BookmarkContract presenter. onStart asks it to
 * loadBookmarks, and the presenter pushes the result back through setBookmarkList.
 * EditBookmarkDialog serves both adding and editing: a negative bookmarkId means a new bookmark.
 * Its buttons call addBookmark, updateBookmark or deleteBookmark on the host activity's presenter.
 * Clicking a bookmark starts WebBrowserActivity with the URL and closes this screen.
 */
package com.alsato.boost.securebrowser.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.R;
import com.alsato.boost.applock.AppLockManager;
import com.alsato.boost.common.ui.activity.FinishOnStopActivity;
import com.alsato.boost.securebrowser.model.BookmarkItem;
import com.alsato.boost.securebrowser.ui.adapter.BookmarkAdapter;
import com.alsato.boost.securebrowser.ui.contract.BookmarkContract;
import com.alsato.boost.securebrowser.ui.presenter.WebBrowserBookmarkPresenter;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.welvelix.common.Logger2;
import com.welvelix.common.auth.AuthCallback;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.ui.mvp.annotation.PresenterBinding;
import com.welvelix.common.ui.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;
import com.welvelix.common.ui.view.ThinkRecyclerView;
import com.welvelix.common.ui.view.TitleBar;

import java.util.List;

/**
 * The annotation names the presenter class that presenterDelegate supplies for this view.
 */
@PresenterBinding(value = WebBrowserBookmarkPresenter.class)
public class WebBrowserBookmarkActivity extends FinishOnStopActivity<BookmarkContract.BookmarkPresenter>
        implements BookmarkContract.BookmarkView {

    private static final Logger2 LOG = Logger2.createLogger(WebBrowserBookmarkActivity.class);

    private ThinkRecyclerView bookmarkRecyclerView;
    private LinearLayout lockLayout;
    /**
     * Package-private so the anonymous listeners below can hide and show it.
     */
    FloatingActionButton addButton;

    private BookmarkAdapter bookmarkAdapter;
    /**
     * Set in onStart when the lock is enabled; onStop reads it to cancel a pending authentication.
     */
    private boolean isLocked = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ap);

        configureTitleBar();

        lockLayout = findViewById(R.id.kt);
        addButton = findViewById(R.id.ey);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An id of -1 with empty title and URL opens the dialog in add mode.
                EditBookmarkDialog.newInstance(-1, "", "").showSafely(WebBrowserBookmarkActivity.this, "EditBookmarkDialogFragment");
            }
        });

        bookmarkAdapter = new BookmarkAdapter(this);
        // The listener field is assigned before the adapter is attached to the list.
        bookmarkAdapter.bookmarkItemListener = bookmarkItemListener;
        bookmarkRecyclerView = findViewById(R.id.op);
        bookmarkRecyclerView.setHasFixedSize(true);
        bookmarkRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        bookmarkRecyclerView.setAdapter(bookmarkAdapter);
        // The empty view is tied to the adapter so it can show while the list has no items.
        bookmarkRecyclerView.setEmptyView(findViewById(R.id.e1), bookmarkAdapter);
        bookmarkRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // A positive dy means the list moved down the content, so the button hides; a
                // negative dy shows it again. Each check is guarded by isShown to avoid repeating
                // the call.
                if (dy > 0 && addButton.isShown()) {
                    addButton.hide();
                }
                if (dy < 0 && !addButton.isShown()) {
                    addButton.show();
                }
            }
        });

        VerticalRecyclerViewFastScroller recyclerViewFastScroller = findViewById(R.id.f0);
        // The fast scroller is optional in the layout, so every use of it is inside this null
        // check.
        if (recyclerViewFastScroller != null) {
            // Connect the recycler to the scroller (to let the scroller scroll the list)
            recyclerViewFastScroller.setRecyclerView(bookmarkRecyclerView);

            recyclerViewFastScroller.setTimeout(1000);

            // Connect the scroller to the recycler (to let the recycler scroll the scroller's handle)
            bookmarkRecyclerView.addOnScrollListener(recyclerViewFastScroller.getOnScrollListener());
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // With the lock on, the list and add button are hidden and the lock layout is shown until
        // onAuthSuccess reverses all three.
        if (AppLockManager.getInstance(this).isLockEnabled()) {
            isLocked = true;
            lockLayout.setVisibility(View.VISIBLE);
            addButton.hide();
            bookmarkRecyclerView.setVisibility(View.GONE);
            AppLockManager.getInstance(this).authenticate(new AuthCallback() {
                @Override
                public void onAuthSuccess() {
                    LOG.debug("==> onAuthSuccess");
                    lockLayout.setVisibility(View.GONE);
                    bookmarkRecyclerView.setVisibility(View.VISIBLE);
                    addButton.show();
                }

                @Override
                public void onAuthFailed() {
                    LOG.debug("==> onAuthFailed");

                    // A failed attempt only shakes the lock layout; the content stays hidden and
                    // authentication can be retried.
                    Animation shakeAnimation = AnimationUtils.loadAnimation(WebBrowserBookmarkActivity.this, R.anim.a6);
                    lockLayout.startAnimation(shakeAnimation);
                }

                @Override
                public void onError(int errorCode) {
                    LOG.debug("==> onError, errorId: " + errorCode);

                    // Only error code 1 produces a toast; any other code is just logged.
                    if (errorCode == 1) {
                        Toast.makeText(WebBrowserBookmarkActivity.this, getString(R.string.a18), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        // Bookmarks load on every start, even while locked, so the list is already filled when
        // authentication succeeds and the list becomes visible.
        presenterDelegate.getPresenter().loadBookmarks();
    }

    @Override
    public void onStop() {
        // Cancelling here keeps a pending authentication from calling back into views of an
        // activity that is no longer visible.
        if (isLocked) {
            AppLockManager.getInstance(this).cancelAuthentication();
        }

        super.onStop();
    }

    private void configureTitleBar() {
        TitleBar titleBar = findViewById(R.id.sa);
        // The back button finishes the activity directly.
        titleBar.getConfigure().setTitle(TitleBar.TitleMode.View, R.string.a0d).setBackButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).apply();
    }

    @Override
    public final void setBookmarkList(List<BookmarkItem> bookmarkItemList) {
        // A different list object replaces the adapter's list. The same object is kept, since it
        // may have been changed in place. Both cases notify the adapter of a full data change.
        if (bookmarkAdapter.bookmarkList != bookmarkItemList) {
            bookmarkAdapter.bookmarkList = bookmarkItemList;
        }
        bookmarkAdapter.notifyDataSetChanged();
    }

    @Override
    public final Context getContext() {
        // The contract asks the view for a Context; the activity itself is returned.
        return this;
    }

    private final BookmarkAdapter.BookmarkItemListener bookmarkItemListener = new BookmarkAdapter.BookmarkItemListener() {
        @Override
        public void onBookmarkEdit(BookmarkItem bookmarkItem) {
            // The bookmark's real id is non-negative, so the dialog opens in edit mode with the
            // current title and URL.
            EditBookmarkDialog.newInstance(bookmarkItem.id, bookmarkItem.title, bookmarkItem.url)
                    .showSafely(WebBrowserBookmarkActivity.this, "EditBookmarkDialogFragment");
        }

        @Override
        public void onBookmarkClick(BookmarkItem bookmarkItem) {
            Intent intent = new Intent(WebBrowserBookmarkActivity.this, WebBrowserActivity.class);
            intent.putExtra("url", bookmarkItem.url);
            startActivity(intent);
            // The browser activity is started first, then this screen finishes, so back does not
            // return to the bookmark list.
            finish();
        }
    };

    /**
     * One dialog class serves both modes, chosen by the sign of bookmarkId. Its button handlers
     * cast getActivity to WebBrowserBookmarkActivity, so it must be hosted by that activity.
     */
    public static final class EditBookmarkDialog extends BaseDialogFragment<WebBrowserBookmarkActivity> {

        /**
         * Filled from the arguments in onCreateDialog. DialogFragment calls onCreateDialog before
         * onStart, so onStart sees the value.
         */
        private long bookmarkId;

        /**
         * The values go into the arguments Bundle, not fields, so the fragment framework can
         * restore them when it recreates the dialog.
         */
        public static EditBookmarkDialog newInstance(long bookmarkId, String bookmarkTitle, String bookmarkUrl) {
            EditBookmarkDialog editBookmarkDialog = new EditBookmarkDialog();
            Bundle arguments = new Bundle();
            arguments.putLong("bookmark_id", bookmarkId);
            arguments.putString("edit_bookmark_title", bookmarkTitle);
            arguments.putString("edit_bookmark_url", bookmarkUrl);
            editBookmarkDialog.setArguments(arguments);
            return editBookmarkDialog;
        }

        @Override
        public final void onStart() {
            super.onStart();

            Context context = getContext();
            if (context != null) {
                // AlertDialog buttons only exist after the dialog is shown, which is why the
                // negative button is coloured here in onStart and not at creation. Add and edit
                // modes get different colours.
                if (bookmarkId < 0) {
                    ((AlertDialog) getDialog()).getButton(Dialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context, R.color.hh));
                } else {
                    ((AlertDialog) getDialog()).getButton(Dialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context, R.color.hi));
                }
            }

        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            final Bundle arguments = getArguments();
            assert arguments != null;

            View contentView = View.inflate(getContext(), R.layout.df, null);
            // The id is re-read on every onCreateDialog, so a recreated dialog gets the same mode
            // as the original.
            bookmarkId = arguments.getLong("bookmark_id");
            String bookmarkTitle = arguments.getString("edit_bookmark_title");
            String bookmarkUrl = arguments.getString("edit_bookmark_url");

            final EditText titleEditText = contentView.findViewById(R.id.xq);
            titleEditText.setText(bookmarkTitle);
            final EditText urlEditText = contentView.findViewById(R.id.xy);
            urlEditText.setText(bookmarkUrl);

            Builder builder = new Builder(getContext());

            // The inflated view with both text fields is passed to the builder as the dialog body.
            builder.customView = contentView;

            // Negative id means add mode, with a cancel-style negative button; otherwise edit
            // mode, whose negative button deletes the bookmark.
            if (bookmarkId < 0) {
                return builder
                        .setTitle(R.string.yy)
                        .setPositiveButton(R.string.ah, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String bookmarkTitle = titleEditText.getText().toString();
                                String bookmarkUrl = urlEditText.getText().toString();
                                // The current field text is read at click time. If the title or
                                // URL is empty, addBookmark is skipped and dismissSafely is not
                                // called.
                                if (!TextUtils.isEmpty(bookmarkTitle) && !TextUtils.isEmpty(bookmarkUrl)) {
                                    ((WebBrowserBookmarkActivity) getActivity()).presenterDelegate.getPresenter().addBookmark(bookmarkTitle, bookmarkUrl);
                                    EditBookmarkDialog.this.dismissSafely(getActivity());
                                }
                            }
                        })
                        .setNegativeButton(R.string.co, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                EditBookmarkDialog.this.dismissSafely(getActivity());
                            }
                        })
                        .create();
            } else {
                // Edit mode keeps bookmarkId so the update and delete calls target the existing
                // row.
                return builder
                        .setTitle(R.string.zr)
                        .setPositiveButton(R.string.rs, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String bookmarkTitle = titleEditText.getText().toString();
                                String bookmarkUrl = urlEditText.getText().toString();
                                // The same non-empty rule as in add mode applies before
                                // updateBookmark is called.
                                if (!TextUtils.isEmpty(bookmarkTitle) && !TextUtils.isEmpty(bookmarkUrl)) {
                                    ((WebBrowserBookmarkActivity) getActivity()).presenterDelegate.getPresenter().updateBookmark(bookmarkId, bookmarkTitle, bookmarkUrl);
                                    EditBookmarkDialog.this.dismissSafely(getActivity());
                                }
                            }
                        })
                        .setNegativeButton(R.string.fx, new DialogInterface.OnClickListener() {
                            // Delete acts on the id alone, with no check of the field contents.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((WebBrowserBookmarkActivity) getActivity()).presenterDelegate.getPresenter().deleteBookmark(bookmarkId);
                                EditBookmarkDialog.this.dismissSafely(getActivity());
                            }
                        })
                        .create();
            }
        }
    }
}
