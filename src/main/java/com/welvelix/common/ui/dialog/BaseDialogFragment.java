package com.welvelix.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.List;

/**
 * DialogFragment base of the library: shows and dismisses without losing state, and builds its
 * AlertDialog with {@link Builder}.
 */
public class BaseDialogFragment<A extends FragmentActivity> extends DialogFragment {

    /**
     * Adds the dialog under tag with a commit that allows state loss, so it can be called after
     * onSaveInstanceState. A finishing activity shows nothing.
     */
    public void showSafely(FragmentActivity activity, String tag) {
        // A null or finishing activity makes this call a no-op.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        Fragment old = fragmentManager.findFragmentByTag(tag);
        // Adding this same instance again would throw, since a fragment can be added only once. A
        // different fragment under the same tag does not stop the add.
        if (old == this) {
            return;
        }
        // The commit may run after onSaveInstanceState without throwing, but the addition can be
        // lost if state is later restored.
        fragmentManager.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }

    public void dismissSafely(FragmentActivity activity) {
        // getFragmentManager() is null while this fragment is not attached, and then there is
        // nothing to dismiss. The activity argument is only checked for null.
        if (activity == null || getFragmentManager() == null) {
            return;
        }
        dismissAllowingStateLoss();
    }

    /**
     * Ends the activity that hosts this dialog, e.g. a {@link com.welvelix.common.ui.activity.DialogFragmentActivity}.
     */
    protected void finishHostActivity() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Returned from onCreateDialog when the arguments it needs are missing: an empty dialog that
     * closes itself as soon as it is shown.
     */
    protected Dialog createFallbackDialog() {
        // An empty dialog with no title, message or buttons.
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                // Dismissing on show removes the fragment right after its dialog appears.
                dismissAllowingStateLoss();
            }
        });
        return dialog;
    }

    /**
     * One entry of {@link Builder#setItems(List, DialogInterface.OnClickListener)}.
     */
    public static class DialogListItem {
        public int id;
        public String text;

        public DialogListItem(int id, String text) {
            this.id = id;
            this.text = text;
        }
    }

    /**
     * Builds the library's AlertDialog. Fields set directly take effect at create().
     */
    public static class Builder {
        private final Context context;
        public String title;
        /**
         * Any value other than View.VISIBLE drops the title in create().
         */
        public int titleVisibility = View.VISIBLE;
        public CharSequence message;
        public int messageResId;
        public View customView;
        /**
         * Padding in dp applied to all four sides of customView; a negative value keeps the view's
         * own padding.
         */
        public int contentPadding = -1;
        /**
         * Any value other than View.VISIBLE drops the message, custom view and items, while the
         * buttons stay.
         */
        public int contentVisibility = View.VISIBLE;
        public Drawable iconDrawable;
        public int headImageResId;
        public int style;
        private int positiveTextId;
        private DialogInterface.OnClickListener positiveListener;
        private int negativeTextId;
        private DialogInterface.OnClickListener negativeListener;
        private CharSequence[] items;
        private DialogInterface.OnClickListener itemsListener;
        private boolean singleChoice;
        /**
         * Position checked in single-choice mode; -1 checks none.
         */
        private int checkedItem;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int titleResId) {
            // The string is resolved now with the builder's context, not in create().
            title = context.getString(titleResId);
            return this;
        }

        public Builder setHeadImage(int drawableResId) {
            headImageResId = drawableResId;
            return this;
        }

        public Builder setPositiveButton(int textResId, DialogInterface.OnClickListener listener) {
            positiveTextId = textResId;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textResId, DialogInterface.OnClickListener listener) {
            negativeTextId = textResId;
            negativeListener = listener;
            return this;
        }

        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            this.items = items;
            itemsListener = listener;
            return this;
        }

        /**
         * Radio items with checkedItem checked (-1 for none); a click checks an item and keeps the
         * dialog open.
         */
        public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
            singleChoice = true;
            this.checkedItem = checkedItem;
            return setItems(items, listener);
        }

        /**
         * The listener's which is the position of the clicked item in the list.
         */
        public Builder setItems(List<DialogListItem> items, DialogInterface.OnClickListener listener) {
            // Only the text is passed on. The listener gets the position, and the caller maps it
            // back to the id with items.get(which).id.
            CharSequence[] texts = new CharSequence[items.size()];
            for (int i = 0; i < texts.length; i++) {
                texts[i] = items.get(i).text;
            }
            return setItems(texts, listener);
        }

        public AlertDialog create() {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // A null or empty title is left out even when it is visible.
            if (titleVisibility == View.VISIBLE && !TextUtils.isEmpty(title)) {
                builder.setTitle(title);
            }
            // iconDrawable takes precedence over headImageResId, and a headImageResId of 0 means
            // no icon.
            if (iconDrawable != null) {
                builder.setIcon(iconDrawable);
            } else if (headImageResId != 0) {
                builder.setIcon(headImageResId);
            }
            if (contentVisibility == View.VISIBLE) {
                // message takes precedence over messageResId, and a messageResId of 0 means no
                // message.
                if (message != null) {
                    builder.setMessage(message);
                } else if (messageResId != 0) {
                    builder.setMessage(messageResId);
                }
                if (customView != null) {
                    if (contentPadding >= 0) {
                        // Converts dp to px. For example, contentPadding 16 at density 2.0 gives
                        // 32 px, and 7 at density 1.5 gives 10.5, which rounds to 11.
                        int padding = Math.round(contentPadding * context.getResources().getDisplayMetrics().density);
                        customView.setPadding(padding, padding, padding, padding);
                    }
                    builder.setView(customView);
                }
                // Radio items are used when setSingleChoiceItems was called, a plain list
                // otherwise.
                if (items != null && singleChoice) {
                    builder.setSingleChoiceItems(items, checkedItem, itemsListener);
                } else if (items != null) {
                    builder.setItems(items, itemsListener);
                }
            }
            // A text resource id of 0 leaves the button out.
            if (positiveTextId != 0) {
                builder.setPositiveButton(positiveTextId, positiveListener);
            }
            if (negativeTextId != 0) {
                builder.setNegativeButton(negativeTextId, negativeListener);
            }
            return builder.create();
        }
    }
}
