/*
 * Draws a horizontal scan line that sweeps up and down over two stacked images. The top image
 * shows only above the line and the bottom image only below it, so the line seems to turn one
 * picture into the other. Both images come from the view's XML attributes and are inset by a
 * margin derived from the measured width. startAnimation runs an ObjectAnimator on
 * SCAN_LINE_Y_PROPERTY, whose setter moves the line, redraws it and re-clips both images.
 * cancelAnimation stops the sweep where it is.
 */
package com.alsato.boost.common.ui.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Property;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.alsato.boost.R;

public class ScanAnimationView extends FrameLayout {

    private Drawable scanLineDrawable;
    private ImageView topImage;
    private ImageView bottomImage;
    private ObjectAnimator scanAnimator;

    private int topImageResId;
    private int bottomImageResId;
    private int scanLineY = 0;

    public ScanAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context, attrs);
    }

    public ScanAnimationView(Context context, AttributeSet attrs,
                             int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ScanAnimationView);
        if (typedArray != null) {
            // Indexes 0 and 1 of the styleable hold the top and bottom images; a missing attribute
            // yields 0.
            topImageResId = typedArray.getResourceId(0, 0);
            bottomImageResId = typedArray.getResourceId(1, 0);

            typedArray.recycle();
        }

        View view = LayoutInflater.from(context).inflate(R.layout.ib, this);
        topImage = view.findViewById(R.id.h3);
        bottomImage = view.findViewById(R.id.hr);
        topImage.setImageResource(topImageResId);
        bottomImage.setImageResource(bottomImageResId);
        scanLineDrawable = ContextCompat.getDrawable(context, R.drawable.o5);

        // A FrameLayout skips onDraw by default; without this call the scan line would never be
        // drawn.
        setWillNotDraw(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        float contentScale = 0.3f;
        // Each side gets 15% of the width; for example, a 400-pixel-wide view gives a 60-pixel
        // margin on all four sides of both images.
        int padding = (int) (getMeasuredWidth() * contentScale * 0.5);

        // Inset both images by the same margin
        MarginLayoutParams topImageLayoutParams =
                (MarginLayoutParams) topImage.getLayoutParams();
        topImageLayoutParams.setMargins(padding, padding, padding, padding);

        MarginLayoutParams bottomImageLayoutParams =
                (MarginLayoutParams) bottomImage.getLayoutParams();
        bottomImageLayoutParams.setMargins(padding, padding, padding, padding);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The line is as tall as its drawable's intrinsic height, with its top edge at scanLineY.
        scanLineDrawable.setBounds(0, scanLineY, getWidth(),
                scanLineY + scanLineDrawable.getIntrinsicHeight());
        scanLineDrawable.draw(canvas);
    }

    private int getScanLineY() {
        return scanLineY;
    }

    private void setScanLineY(int y) {
        scanLineY = y;
        invalidate();

        Rect rect = new Rect();
        rect.left = 0;
        rect.top = 0;
        rect.right = topImage.getWidth();
        // Converts the line to each image's own coordinates by subtracting the image's top. With
        // the line at 200 and an image top of 60, the top image keeps rows 0 to 140 and the bottom
        // image starts at row 140.
        rect.bottom = scanLineY - topImage.getTop();
        topImage.setClipBounds(rect);

        rect = new Rect();
        rect.left = 0;
        rect.top = scanLineY - bottomImage.getTop();
        rect.right = bottomImage.getWidth();
        rect.bottom = bottomImage.getHeight();
        bottomImage.setClipBounds(rect);
    }

    public final void startAnimation() {
        // Posting delays the work so getHeight is read later, after the view has had a chance to
        // be laid out. Any previous animator is stopped first, with its listeners removed so
        // ending it fires none.
        post(new Runnable() {
            @Override
            public void run() {
                if (scanAnimator != null) {
                    scanAnimator.removeAllListeners();
                    scanAnimator.end();
                }

                // Runs from the line resting on the bottom edge up to the top edge. A 500-pixel
                // view with a 20-pixel line goes from 480 to 0 in 2 seconds, then back down, with
                // no end.
                scanAnimator = ObjectAnimator.ofInt(ScanAnimationView.this, SCAN_LINE_Y_PROPERTY,
                        getHeight() - scanLineDrawable.getIntrinsicHeight(), 0);
                scanAnimator.setDuration(2000);
                scanAnimator.setRepeatMode(ValueAnimator.REVERSE);
                scanAnimator.setRepeatCount(ValueAnimator.INFINITE);
                scanAnimator.start();
            }
        });
    }

    public final void cancelAnimation() {
        if (scanAnimator != null) {
            // cancel leaves the line and both clips exactly where they were at that moment.
            scanAnimator.cancel();
            scanAnimator = null;
        }
    }

    /**
     * Lets the animator call the private getter and setter directly, with no reflection on method
     * names.
     */
    static final Property<ScanAnimationView, Integer> SCAN_LINE_Y_PROPERTY =
            new Property<ScanAnimationView, Integer>(Integer.class, "scan_line_y") {
                @Override
                public Integer get(ScanAnimationView object) {
                    return object.getScanLineY();
                }

                @Override
                public void set(ScanAnimationView object, Integer value) {
                    object.setScanLineY(value);
                }
            };
}
