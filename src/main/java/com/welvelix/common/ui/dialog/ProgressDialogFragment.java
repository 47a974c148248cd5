/*
 * Shows a progress dialog with a circular bar, a percentage and progress/max text, and can later
 * switch to a result view with an icon, a done button and an optional second button. A Builder
 * fills a Parcelable Parameter, puts it into the fragment arguments and records the id of an
 * optional IdProvider. onCreateView reads the parameter back from the saved state after
 * recreation, or from the arguments otherwise, then inflates and configures the views. setProgress
 * updates the shared parameter and redraws, and ShowResultRunnable moves the fragment into the
 * result view through showResult. The parameter, listener id, result flag and result type are
 * saved, so a recreated dialog shows the same screen, and a restored dialog whose Host no longer
 * has the listener is dismissed.
 */
package com.welvelix.common.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.welvelix.common.ui.R;
import com.welvelix.common.ui.ResultType;
import com.welvelix.common.ui.ThemeUtils;
import com.welvelix.common.ui.view.CircularProgressBar;

/**
 * {@link BaseDialogFragment} that provides the progress of an operation.
 * Create a ProgressDialog with {@link Builder}.
 *
 */
public final class ProgressDialogFragment extends BaseDialogFragment {

    /**
     * Default for Parameter.delayMillis, in milliseconds.
     */
    private static final long DELAY_AUTO_DISMISS_RESULT = 1500L;

    /**
     * Keys for both the arguments bundle, which only uses the parameter key, and the saved
     * instance state, which uses all four.
     */
    private static final String KEY_PARAMETER = "parameter";
    private static final String KEY_LISTENER_ID = "listener_id";
    private static final String KEY_IS_RESULT_VIEW = "is_result_view";
    private static final String KEY_DIALOG_STATE = "dialog_state";

    /**
     * Integer values for Parameter.cancelMode. They only take effect when Parameter.cancelable is
     * true; otherwise onCreateView makes the dialog non-cancelable and hides the cancel button.
     */
    static final class CancelMode {
        /**
         * {@link ProgressDialogFragment} has to be canceled by a button. Touching exterior, or pressing the back key does
         * not cancel the {@link ProgressDialogFragment}.
         */
        public static final int BUTTON_ONLY = 1;

        /**
         * A button is not equipped with a {@link ProgressDialogFragment}. Touching exterior, or pressing the back key
         * cancels the {@link ProgressDialogFragment}.
         */
        public static final int DIALOG_ONLY = 2;

        /**
         * A button is equipped with a {@link ProgressDialogFragment}. Touching exterior, or pressing the back key
         * cancels the {@link ProgressDialogFragment}.
         */
        public static final int BUTTON_AND_DIALOG = 3;

        /**
         * The Parameter parcel constructor indexes this table with cancelMode minus BUTTON_ONLY,
         * so the order must stay 1, 2, 3.
         */
        private static final int[] ALL_MODES = {
                BUTTON_ONLY,
                DIALOG_ONLY,
                BUTTON_AND_DIALOG,
        };

        /**
         * Returns a copy, so callers cannot change the shared table.
         */
        public static int[] values() {
            return ALL_MODES.clone();
        }
    }

    private CircularProgressBar progressBar;
    private TextView percentageView;
    private TextView progressValueView;
    public TextView messageView;
    private TextView subMessageView;
    private FrameLayout extendAreaTop;
    private FrameLayout extendAreaBottom;
    private Button cancelButton;
    private Button doneButton;
    private int messageLines;
    private Button secondButtonView;
    private TextView linkButtonView;

    /**
     * Picks the result icon in showResult; it is saved by its value and restored with
     * ResultType.fromValue.
     */
    ResultType resultType = ResultType.SUCCESS;
    public ActionButton secondButton;
    private ImageView resultImageView;

    /**
     * Optional callback owner. Its id is kept in listenerId, which survives recreation and is used
     * to look the owner up again through Host.
     */
    IdProvider idProvider;
    String listenerId;

    public Parameter parameter;
    /**
     * Set to true once the result view is shown; onCreateView calls showResult again when this is
     * restored as true.
     */
    boolean isResultView;
    /**
     * Set when back or an outside touch cancels the dialog, or when the user answers yes in the
     * cancel confirmation.
     */
    private boolean cancelRequested;
    /**
     * Yes/no confirmation opened by the cancel button; it is kept so onDismiss can close it as
     * well.
     */
    private AlertDialog confirmDialog;
    /**
     * Elapsed realtime in milliseconds, reset on every onCreateView, including after recreation.
     */
    public long startTime;

    /**
     * Wraps the parameter for setArguments; onCreateView reads it back under the same key when
     * there is no saved state.
     */
    protected static Bundle createArguments(@NonNull Parameter parameter) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_PARAMETER, parameter);
        return bundle;
    }

    /**
     * Only reached while the dialog is cancelable, that is through back or an outside touch.
     */
    @Override
    public final void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        cancelRequested = true;
    }

    /**
     * Closes a confirmation that is still showing, so it does not stay on screen after the
     * progress dialog is gone.
     */
    @Override
    public final void onDismiss(DialogInterface dialog) {
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        super.onDismiss(dialog);
    }

    /**
     * Stores the progress in the shared parameter, so it is also saved on recreation, then
     * redraws. The views from onCreateView must already exist.
     */
    public final void setProgress(long progress) {
        parameter.progress = progress;
        refreshProgress();
    }

    private void refreshProgress() {
        // With autoIndeterminate, a max of 0 or 1 switches to the indeterminate style and hides
        // the percentage, which overrides the flag set by Builder.setMax.
        if (parameter.autoIndeterminate) {
            parameter.indeterminate = parameter.max <= 1;
            progressBar.setIndeterminate(parameter.indeterminate);
            percentageView.setVisibility(parameter.indeterminate ? View.GONE : View.VISIBLE);
        }

        // The max > 0 check guards the division. An indeterminate bar keeps its earlier text.
        if (!parameter.indeterminate && parameter.max > 0) {
            // Computed in long arithmetic before the int cast. For example, progress 37 and max
            // 120 give 3700 / 120 = 30, shown as 30% and 37/120.
            int percentage = (int) (100 * parameter.progress / parameter.max);
            percentageView.setText(getString(R.string.th_percentage_text, percentage));
            progressBar.setProgress(percentage);
            String progressValueStr = parameter.progress + "/" + parameter.max;
            progressValueView.setText(progressValueStr);
        }
    }

    /**
     * The message shown is parameter.message, so callers set it first, as ShowResultRunnable does.
     * The views from onCreateView must already exist.
     */
    final void showResult() {
        messageView.setText(parameter.message);
        //show done button cancel button hide progress bar and message
        doneButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.GONE);
        percentageView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        progressValueView.setVisibility(View.GONE);
        subMessageView.setVisibility(View.GONE);
        linkButtonView.setVisibility(View.GONE);
        resultImageView.setVisibility(View.VISIBLE);
        // secondButton is read when this runs, so assigning it later has no effect until
        // showResult runs again.
        if (secondButton != null) {
            secondButtonView.setVisibility(View.VISIBLE);
            secondButtonView.setText(secondButton.text);
            secondButtonView.setOnClickListener(secondButton.listener);
        } else {
            secondButtonView.setVisibility(View.GONE);
        }
        // Success is the fallback for any result type not matched below.
        int resId = R.drawable.th_ic_vector_success;
        switch (resultType) {
            case SUCCESS:
                resId = R.drawable.th_ic_vector_success;
                break;
            case FAILED:
                resId = R.drawable.th_ic_vector_failed;
                break;
            case WARNING:
                resId = R.drawable.th_ic_vector_warning;
                break;
        }
        resultImageView.setImageResource(resId);
        // Once the result view is shown, back or an outside touch dismisses the dialog, whatever
        // the cancel mode.
        setCancelable(true);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Saves exactly what the saved-state branch of onCreateView reads back; the keys must
        // match.
        outState.putParcelable(KEY_PARAMETER, parameter);
        outState.putString(KEY_LISTENER_ID, listenerId);
        outState.putBoolean(KEY_IS_RESULT_VIEW, isResultView);
        outState.putInt(KEY_DIALOG_STATE, resultType.value);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        startTime = SystemClock.elapsedRealtime();
        // After recreation the parameter comes from the saved state, which holds later changes
        // such as progress and the result message. Otherwise it comes from the arguments set by
        // the Builder.
        if (savedInstanceState == null) {
            if (getArguments() != null) {
                parameter = getArguments().getParcelable(KEY_PARAMETER);
            }
        } else {
            parameter = savedInstanceState.getParcelable(KEY_PARAMETER);
            listenerId = savedInstanceState.getString(KEY_LISTENER_ID);
            isResultView = savedInstanceState.getBoolean(KEY_IS_RESULT_VIEW);
            resultType = ResultType.fromValue(savedInstanceState.getInt(KEY_DIALOG_STATE));
        }
        // Falls back to defaults when neither source had a parameter, so the code below can read
        // it without null checks.
        if (parameter == null) {
            parameter = new Parameter();
        }

        // Applied before the views are set up, so the bar below starts in the right mode; for
        // example, max 0 or 1 gives an indeterminate bar.
        if (parameter.autoIndeterminate) {
            parameter.indeterminate = parameter.max <= 1;
        }

        View view = inflater.inflate(R.layout.th_dialog_progress, container);
        messageView = view.findViewById(R.id.tv_message);
        progressBar = view.findViewById(R.id.cpb_line);
        percentageView = view.findViewById(R.id.tv_percentage);
        progressValueView = view.findViewById(R.id.tv_progress_value);
        subMessageView = view.findViewById(R.id.tv_sub_message);
        cancelButton = view.findViewById(R.id.btn_cancel);
        doneButton = view.findViewById(R.id.btn_done);
        secondButtonView = view.findViewById(R.id.btn_second_button);

        // DO_NOT_SET (-1) keeps the bar's own color.
        if (parameter.progressColor != Parameter.DO_NOT_SET) {
            progressBar.setProgressColor(parameter.progressColor);
        }
        // When above zero, limits the sub-message to that many lines, ending with an ellipsis.
        if (messageLines > 0) {
            subMessageView.setLines(messageLines);
            subMessageView.setEllipsize(TextUtils.TruncateAt.END);
        }

        extendAreaTop = view.findViewById(R.id.v_extend_area_top);
        extendAreaBottom = view.findViewById(R.id.v_extend_area_bottom);
        resultImageView = view.findViewById(R.id.iv_result);
        linkButtonView = view.findViewById(R.id.tv_link_button);

        view.setKeepScreenOn(parameter.keepScreenOn);
        // If cancelable is false, the dialog cannot be cancelled at all. BUTTON_ONLY shows the
        // button but ignores back and outside touches. DIALOG_ONLY allows only back and outside
        // touches. BUTTON_AND_DIALOG, or any other value, allows both.
        if (!parameter.cancelable) {
            setCancelable(false);
            cancelButton.setVisibility(View.GONE);
        } else if (parameter.cancelMode == ProgressDialogFragment.CancelMode.BUTTON_ONLY) {
            setCancelable(false);
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            setCancelable(true);
            if (parameter.cancelMode == ProgressDialogFragment.CancelMode.DIALOG_ONLY) {
                cancelButton.setVisibility(View.GONE);
            } else {
                cancelButton.setVisibility(View.VISIBLE);
            }
        }
        // The whole link text becomes one clickable span. LinkMovementMethod is what lets a
        // ClickableSpan receive taps.
        if (!TextUtils.isEmpty(parameter.linkText)) {
            linkButtonView.setMovementMethod(LinkMovementMethod.getInstance());
            linkButtonView.setClickable(true);
            SpannableString string = new SpannableString(parameter.linkText);
            string.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    if (idProvider != null) {
                        IdProvider provider = idProvider;
                        Parameter clickedParameter = parameter;
                    }
                    Selection.setSelection(string, 0);
                }

                // Colors the link from the colorThSecondary theme attribute, with
                // th_clickable_span passed as the fallback resource.
                @Override
                public void updateDrawState(@NonNull TextPaint paint) {
                    super.updateDrawState(paint);
                    Context context = ProgressDialogFragment.this.getContext();
                    int color = ThemeUtils.getColorResIdFromAttr(context, R.attr.colorThSecondary, R.color.th_clickable_span);
                    paint.setColor(ContextCompat.getColor(context, color));
                }
            }, 0, string.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            linkButtonView.setText(string);
            // A transparent highlight hides the background that a tap would otherwise leave.
            linkButtonView.setHighlightColor(ContextCompat.getColor(getContext(), R.color.transparent));
        }
        // Always starts in the progress layout; showResult later replaces the bar with the result
        // icon.
        resultImageView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setIndeterminate(parameter.indeterminate);
        if (!parameter.indeterminate) {
            // The bar always works in percent: its max is 100 and its progress is
            // parameter.progress scaled to parameter.max.
            progressBar.setMax(100);
            if (parameter.max > 0) {
                progressBar.setProgress((int) (100 * parameter.progress / parameter.max));
            }
        }
        percentageView.setVisibility(parameter.indeterminate ? View.GONE : View.VISIBLE);
        progressValueView.setVisibility(parameter.indeterminate ? View.GONE : View.VISIBLE);
        // Hides the progress/max text even when the bar is determinate.
        if (parameter.hideProgressValue) {
            progressValueView.setVisibility(View.GONE);
        }
        subMessageView.setVisibility(View.GONE);
        // The cancel button only asks for confirmation. Yes sets cancelRequested, and No just
        // closes the confirmation.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseDialogFragment.Builder builder = new BaseDialogFragment.Builder(getActivity())
                        .setTitle(R.string.cancel);
                builder.messageResId = R.string.th_cancel_confirm;
                confirmDialog = builder
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cancelRequested = true;
                            }
                        })
                        .setNegativeButton(R.string.no, null)
                        .create();
                // Ties the confirmation to the fragment's current activity.
                confirmDialog.setOwnerActivity(getActivity());
                confirmDialog.show();
            }
        });
        doneButton.setVisibility(View.GONE);
        // Done dismisses the dialog through dismissSafely with the current activity.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissSafely(getActivity());
                if (idProvider != null) {
                    IdProvider provider = idProvider;
                }
            }
        });
        // Draws the restored progress and message, then returns to the result view if it was
        // showing before recreation.
        refreshProgress();
        messageView.setText(parameter.message);
        if (isResultView) {
            showResult();
        }
        // Runs only after recreation, and asks the host whether the listener saved by id still
        // exists. If it does not, dismissal is posted to a Handler so it runs after view creation
        // has finished. If it does, idProvider is bound again from the host.
        if (savedInstanceState != null && getActivity() instanceof Host) {
            Host host = (Host) getActivity();
            // Checked with the saved listener id; when the host has nothing registered, the
            // restored dialog is dropped.
            if (!host.hasListener(listenerId)) {
                //撤销dialog
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        dismissSafely(getActivity());
                    }
                });
            } else {
                if (listenerId != null) {
                    idProvider = host.findListener(listenerId);
                }
            }
        }
        return view;
    }

    /**
     * Collects settings into a Parameter and builds the fragment. It keeps the application
     * context, so it does not hold on to an activity.
     */
    public static final class Builder {
        private Context context;
        public ProgressDialogFragment.Parameter parameter;
        private ProgressDialogFragment.IdProvider idProvider;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
            parameter = new ProgressDialogFragment.Parameter();
        }

        /**
         * A positive max turns off indeterminate mode. With autoIndeterminate, the default,
         * onCreateView still treats a max of 1 as indeterminate: setMax(1) gives a spinner, while
         * setMax(10) gives a percentage bar.
         */
        public Builder setMax(long max) {
            parameter.max = max;
            if (parameter.max > 0) {
                parameter.indeterminate = false;
            }
            return this;
        }

        /**
         * The string resource is resolved at once with the application context.
         */
        public Builder setMessage(int messageId) {
            return setMessage(context.getString(messageId));
        }

        public Builder setMessage(String message) {
            parameter.message = message;
            return this;
        }

        public Builder setTitle(int titleId) {
            parameter.title = context.getString(titleId);
            return this;
        }

        public Builder setDetail(String detail) {
            parameter.footerText = detail;
            return this;
        }

        /**
         * Both show methods build with the title stored by setTitle. This one goes through
         * showSafely with the activity; the other calls show on the manager directly.
         */
        public ProgressDialogFragment show(FragmentActivity activity, String tag) {
            ProgressDialogFragment dialog = buildWithTitle(parameter.title);
            dialog.showSafely(activity, tag);
            return dialog;
        }

        public ProgressDialogFragment show(FragmentManager fragmentManager, String tag) {
            ProgressDialogFragment dialog = buildWithTitle(parameter.title);
            dialog.show(fragmentManager, tag);
            return dialog;
        }

        /**
         * Sets the title, puts the parameter into the arguments and hands over the builder's
         * IdProvider with its id, so listenerId is saved with the fragment and can be matched
         * later through Host.
         */
        public ProgressDialogFragment buildWithTitle(String title) {
            parameter.title = title;
            ProgressDialogFragment dialog = new ProgressDialogFragment();
            dialog.setArguments(ProgressDialogFragment.createArguments(parameter));
            dialog.idProvider = idProvider;
            if (dialog.idProvider != null) {
                dialog.listenerId = dialog.idProvider.getId();
            }
            return dialog;
        }
    }

    /**
     * Settings and live state of one dialog. The Builder, the fragment and ShowResultRunnable all
     * use it, and it is written to a Parcel for the arguments and the saved state.
     */
    public static class Parameter implements Parcelable {
        /**
         * Value of progressColor that means: keep the bar's default color.
         */
        public static final int DO_NOT_SET = -1;
        public String title;
        public String message;
        public long progress = 0;
        public long max = 0;
        public long delayMillis = DELAY_AUTO_DISMISS_RESULT;
        public boolean cancelable = false;
        public int cancelMode = CancelMode.BUTTON_ONLY;
        public boolean indeterminate = true;
        public boolean autoIndeterminate = true;
        public boolean hideProgressValue = false;
        public boolean keepScreenOn = false;
        public @ColorInt
        int progressColor = DO_NOT_SET;
        public String linkText;
        public String footerText;

        protected Parameter() {
        }


        /**
         * The field order must match the Parcel constructor. autoIndeterminate is not written, so
         * a copy read from a parcel gets its default, true.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeString(message);
            dest.writeLong(progress);
            dest.writeLong(max);
            dest.writeByte((byte) (cancelable ? 1 : 0));
            // cancelMode is stored as an index into CancelMode.values(): BUTTON_ONLY (1) becomes 0
            // and BUTTON_AND_DIALOG (3) becomes 2.
            dest.writeInt(cancelMode - CancelMode.BUTTON_ONLY);
            dest.writeByte((byte) (indeterminate ? 1 : 0));
            dest.writeByte((byte) (hideProgressValue ? 1 : 0));
            dest.writeString(linkText);
            dest.writeString(footerText);
            dest.writeByte((byte) (keepScreenOn ? 1 : 0));
            dest.writeLong(delayMillis);
            dest.writeInt(progressColor);

        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Parameter> CREATOR = new Creator<Parameter>() {
            @Override
            public Parameter createFromParcel(Parcel in) {
                return new Parameter(in);
            }

            @Override
            public Parameter[] newArray(int size) {
                return new Parameter[size];
            }
        };

        /**
         * Reads the fields in the same order writeToParcel wrote them.
         */
        protected Parameter(Parcel in) {
            title = in.readString();
            message = in.readString();
            progress = in.readLong();
            max = in.readLong();
            cancelable = in.readByte() != 0;
            // Turns the index back into a mode; for example, index 1 gives values()[1], which is
            // DIALOG_ONLY. An index outside 0 to 2 throws ArrayIndexOutOfBoundsException.
            cancelMode = CancelMode.values()[in.readInt()];
            indeterminate = in.readByte() != 0;
            hideProgressValue = in.readByte() != 0;
            linkText = in.readString();
            footerText = in.readString();
            keepScreenOn = in.readByte() != 0;
            delayMillis = in.readLong();
            progressColor = in.readInt();
        }
    }

    /**
     * Supplies the id that the dialog saves as listenerId.
     */
    public interface IdProvider {
        String getId();
    }

    /**
     * Implemented by the activity so a restored dialog can be attached again: hasListener decides
     * whether the dialog stays, and findListener returns the IdProvider to bind.
     */
    public interface Host {
        boolean hasListener(String listenerId);

        IdProvider findListener(String listenerId);
    }

    /**
     * Optional second button for the result view; showResult applies its text and click listener.
     */
    public static final class ActionButton {
        public String text;
        public View.OnClickListener listener;
    }
}
