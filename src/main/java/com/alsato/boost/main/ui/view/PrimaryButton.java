/*
 * Draws the ring and the inner circle itself in onDraw and stacks three text lines over them.
 * Display goes through shownPercentage: showPercentage updates it along with the text, and
 * setMemoryUsagePercentage feeds it directly when no count-up is running.
 * PrimaryButtonAnimateStrategy animates it from 0 to percentage and then calls startIdleAnimation.
 * The idle mode is chosen from inHealthPeriod at that moment: a turning ring or a pulsing inner
 * circle, each repeating without end.
 */
package com.alsato.boost.main.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsato.boost.R;

/**
 * The round button of the entry screen: a ring filled to the memory usage, with the usage, a
 * title and a junk message inside. While idle the ring turns (in the health period after a boost)
 * or the fill waves.
 */
public class PrimaryButton extends FrameLayout {

    public interface PrimaryButtonListener {
        void onPrimaryButtonClicked();
    }

    /**
     * Counts the ring up to the current usage, then starts the idle animation.
     */
    public static class PrimaryButtonAnimateStrategy implements Runnable {
        private final PrimaryButton button;

        public PrimaryButtonAnimateStrategy(PrimaryButton button) {
            this.button = button;
        }

        @Override
        public void run() {
            button.animationRunnable = this;
            // A count already running is cancelled, so only the new count writes the shown value.
            if (button.percentAnimator != null) {
                button.percentAnimator.cancel();
            }
            // The end value is read once here. A percentage set while counting is stored but not
            // shown until the next set or the next run.
            button.percentAnimator = ValueAnimator.ofInt(0, button.percentage);
            button.percentAnimator.setDuration(1000);
            button.percentAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    button.showPercentage((int) animation.getAnimatedValue());
                }
            });
            button.percentAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Clearing the field before idling lets setMemoryUsagePercentage show values
                    // directly again.
                    button.percentAnimator = null;
                    button.startIdleAnimation();
                }
            });
            button.percentAnimator.start();
        }
    }

    public ObjectAnimator rotateAnimator;
    public Runnable animationRunnable;
    public ValueAnimator waveAnimator;
    public ValueAnimator percentAnimator;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringBounds = new RectF();
    private final TextView percentTextView;
    private final TextView titleTextView;
    private final TextView junkTextView;
    private PrimaryButtonListener listener;
    private boolean inHealthPeriod;
    int percentage;
    int shownPercentage;
    private float ringRotation;
    private float waveLevel = 1f;

    public PrimaryButton(Context context) {
        this(context, null);
    }

    public PrimaryButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FrameLayout skips onDraw by default; this turns drawing on so the ring and circle are
        // painted.
        setWillNotDraw(false);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        // dp here is not rounded, so the 8dp stroke may be a fractional number of pixels.
        ringPaint.setStrokeWidth(dp(8));
        ringPaint.setColor(0xFFFFFFFF);
        circlePaint.setColor(0x33FFFFFF);

        LinearLayout textLayout = new LinearLayout(context);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        textLayout.setGravity(Gravity.CENTER);
        percentTextView = addText(textLayout, 40);
        titleTextView = addText(textLayout, 18);
        titleTextView.setText(R.string.main_primary_title);
        junkTextView = addText(textLayout, 12);
        addView(textLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPrimaryButtonClicked();
                }
            }
        });
    }

    private TextView addText(LinearLayout parent, int sizeSp) {
        TextView textView = new TextView(getContext());
        textView.setTextColor(0xFFFFFFFF);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        textView.setGravity(Gravity.CENTER);
        parent.addView(textView);
        return textView;
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    void startIdleAnimation() {
        if (inHealthPeriod) {
            // ObjectAnimator sets the ringRotation property through setRingRotation, so that
            // setter must keep its name and stay public.
            rotateAnimator = ObjectAnimator.ofFloat(this, "ringRotation", 0f, 360f);
            rotateAnimator.setDuration(2000);
            rotateAnimator.setInterpolator(new LinearInterpolator());
            rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
            rotateAnimator.start();
        } else {
            // The inner circle's radius scale goes from 1 to 0.85 over 1.5 seconds, then back,
            // repeating.
            waveAnimator = ValueAnimator.ofFloat(1f, 0.85f);
            waveAnimator.setDuration(1500);
            waveAnimator.setRepeatCount(ValueAnimator.INFINITE);
            waveAnimator.setRepeatMode(ValueAnimator.REVERSE);
            waveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    waveLevel = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            waveAnimator.start();
        }
    }

    public void setRingRotation(float ringRotation) {
        this.ringRotation = ringRotation;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = ringPaint.getStrokeWidth();
        // The ring is inset by the full stroke width on each side. The stroke straddles the path,
        // so this keeps it inside the view with room to spare.
        ringBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        float radius = Math.min(ringBounds.width(), ringBounds.height()) / 2f;
        canvas.drawCircle(ringBounds.centerX(), ringBounds.centerY(), radius * waveLevel, circlePaint);
        // Starting at ringRotation - 90 puts rotation 0 at twelve o'clock. The sweep is a share of
        // 360, so 45 percent gives 162 degrees clockwise.
        canvas.drawArc(ringBounds, ringRotation - 90, 360f * shownPercentage / 100f, false, ringPaint);
    }

    void showPercentage(int shownPercentage) {
        // The text and the drawn arc both follow this value, not percentage.
        this.shownPercentage = shownPercentage;
        percentTextView.setText(shownPercentage + "%");
        invalidate();
    }

    public void setPrimaryButtonListener(PrimaryButtonListener listener) {
        this.listener = listener;
    }

    public void setMemoryUsagePercentage(int percentage) {
        this.percentage = percentage;
        // While a count-up runs, the new value is only stored so the animation is not overwritten.
        if (percentAnimator == null) {
            showPercentage(percentage);
        }
    }

    public void setPrimaryColor(int color) {
        // Keeps the colour's RGB and forces alpha 0x66, about 40 percent: 0xFF2196F3 becomes
        // 0x662196F3.
        circlePaint.setColor((color & 0x00FFFFFF) | 0x66000000);
        invalidate();
    }

    public void setCircleColor(int color) {
        ringPaint.setColor(color);
        invalidate();
    }

    public void setIsInHealthPeriod(boolean inHealthPeriod) {
        // Only startIdleAnimation reads this, so a change applies at the next idle start and not
        // to an animation already running.
        this.inHealthPeriod = inHealthPeriod;
    }

    public void setJunkInfoMsg(String message) {
        junkTextView.setText(message);
    }

    public void setPrimaryTitle(String title) {
        titleTextView.setText(title);
    }
}
