/*
 * Shows a rating dialog with a star bar, a face image that follows the current star count, and a
 * message, then hands the chosen count to the subclass through onRateStarsSelected. Subclasses
 * supply the title text and the callback. Each time the dialog starts, the stars sweep from 1 to 5
 * twice as a hint, and the confirm button is ignored while a sweep runs. One second after a sweep
 * ends, the bar goes back to 0. Confirming with no stars replays one sweep and shows a toast
 * instead of reporting a rating.
 */
package com.welvelix.common.ui.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.welvelix.common.ui.R;

public abstract class RateStarsDialogFragment extends BaseDialogFragment {

    /**
     * animating blocks the confirm button during a sweep. sweepId numbers the sweeps, so only the
     * latest one resets the bar.
     */
    private RatingBar ratingBar;
    private boolean animating = false;
    private int sweepId = 0;

    @Override
    public void onStart() {
        super.onStart();
        // A repeat count of 1 plays the 1-to-5 sweep twice, and this happens each time the dialog
        // starts.
        animateRating(1);
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        @SuppressLint("InflateParams") View contentView = View.inflate(getContext(), R.layout.th_dialog_rate_stars, null);

        final ImageView expressionView = contentView.findViewById(R.id.iv_expression);
        final TextView primaryButton = contentView.findViewById(R.id.btn_primary);
        TextView titleTextView = contentView.findViewById(R.id.tv_title);
        final TextView contentTextView = contentView.findViewById(R.id.tv_content);
        ratingBar = contentView.findViewById(R.id.ratingBar);

        // The subclass's title is inserted into the title string resource.
        titleTextView.setText(getString(R.string.th_dialog_title_rate_stars, getTitle()));

        // Each rounded star count picks a face image. The message changes only for user input, and
        // five stars get their own message. Any other count, such as 0 after a sweep resets the
        // bar, shows the fifth face and the default message.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                int stars = Math.round(rating);
                switch (stars) {
                    case 1:
                        expressionView.setImageResource(R.drawable.th_img_vector_star1);
                        if (fromUser) {
                            contentTextView.setText(R.string.th_dialog_msg_rate_stars);
                        }
                        break;
                    case 2:
                        expressionView.setImageResource(R.drawable.th_img_vector_star2);
                        if (fromUser) {
                            contentTextView.setText(R.string.th_dialog_msg_rate_stars);
                        }
                        break;
                    case 3:
                        expressionView.setImageResource(R.drawable.th_img_vector_star3);
                        if (fromUser) {
                            contentTextView.setText(R.string.th_dialog_msg_rate_stars);
                        }
                        break;
                    case 4:
                        expressionView.setImageResource(R.drawable.th_img_vector_star4);
                        if (fromUser) {
                            contentTextView.setText(R.string.th_dialog_msg_rate_stars);
                        }
                        break;
                    case 5:
                        expressionView.setImageResource(R.drawable.th_img_vector_star5);
                        if (fromUser) {
                            contentTextView.setText(R.string.th_dialog_msg_rate_stars_5_stars);
                        }
                        break;
                    default:
                        expressionView.setImageResource(R.drawable.th_img_vector_star5);
                        contentTextView.setText(R.string.th_dialog_msg_rate_stars);

                }
            }
        });

        primaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }

                // Taps during a sweep are dropped, so an animated value is never taken as the
                // user's rating.
                if (animating) {
                    return;
                }

                // Rounded the same way as in the listener. A count of 0 means nothing was chosen,
                // so one sweep replays, a toast is shown and the dialog stays open.
                int stars = Math.round(ratingBar.getRating());
                if (stars <= 0) {
                    animateRating(0);
                    Toast.makeText(activity, R.string.th_toast_rate_stars_not_rated, Toast.LENGTH_LONG).show();
                    return;
                }
                // The subclass receives the count before the dialog is dismissed.
                onRateStarsSelected(stars);

                dismissSafely(activity);
            }
        });

        contentView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    dismissSafely(activity);
                }
            }
        });

        // Wraps the custom layout in the base dialog builder with 8 as the content padding.
        Builder builder = new Builder(getContext());
        builder.contentPadding = 8;
        builder.customView = contentView;
        return builder.create();
    }

    /**
     * Animates the bar linearly from 1 to 5 over 1000 ms, played repeat + 1 times. Each call takes
     * a new sweepId. One second after the end, the bar goes back to 0 and animating is cleared
     * only if no later sweep has started; for example, a sweep started during that second keeps
     * the bar and the flag for itself.
     */
    private void animateRating(int repeat) {
        final int id = ++sweepId;
        ValueAnimator valueAnimator = ValueAnimator.ofInt(1, 5);
        valueAnimator.setDuration(1000);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                ratingBar.setRating(((Integer) valueAnimator.getAnimatedValue()).intValue());
            }
        });

        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Set when the animation actually starts, so the flag covers the whole visible
                // sweep.
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A newer sweep owns the bar and the flag.
                        if (id != sweepId) {
                            return;
                        }
                        ratingBar.setRating(0);
                        animating = false;
                    }
                }, 1000);
            }
        });

        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setRepeatCount(repeat);

        valueAnimator.start();
    }

    /**
     * Receives a count above zero, rounded from the bar.
     */
    protected abstract void onRateStarsSelected(int rating);

    /**
     * Text inserted into the dialog title.
     */
    protected abstract String getTitle();

    // Cancelling needs no handling here.
    @Override
    public void onCancel(DialogInterface dialog) {
    }

}
