/*
 * Draws a 3 by 3 grid of dots, lets the user join them with one touch stroke, and reports the
 * stroke to every registered PatternLockListener. A down clears the previous pattern and calls
 * onStarted, and each move adds any new dot under the current or historical points. The up sends a
 * copy of the joined dots to onComplete if at least one dot was hit. The pattern list, viewMode
 * and the drawing flag are shared between touch handling and onDraw, which colours joined dots and
 * the lines between them unless stealth mode hides them.
 */
package com.alsato.boost.applock.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3×3 grid of dots; the user joins dots with one stroke, and the listeners get the dots in the
 * order they were joined.
 */
public class PatternLockViewFixed extends View {
    private static final int CORRECT_COLOR = Color.WHITE;
    private static final int WRONG_COLOR = Color.rgb(0xF4, 0x43, 0x36);
    private static final int DOT_COLOR = Color.argb(0x99, 0xFF, 0xFF, 0xFF);

    private final List<PatternLockListener> listeners = new ArrayList<>();
    /**
     * Joined dots in order; each dot appears at most once, because hitDot refuses dots already in
     * this list.
     */
    private final List<Dot> pattern = new ArrayList<>();
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean inStealthMode;
    private boolean tactileFeedbackEnabled = true;
    /**
     * 0 while drawing or correct, 2 after a wrong pattern.
     */
    private int viewMode;
    /**
     * The last finger position, kept so onDraw can draw the trailing line from the last dot to the
     * finger.
     */
    private float lastX;
    private float lastY;
    /**
     * True only between a down and its up, while the trailing line to the finger is drawn.
     */
    private boolean drawing;

    public PatternLockViewFixed(Context context) {
        this(context, null);
    }

    public PatternLockViewFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        // The stroke width is 8 dp converted to pixels, so lines look the same at any screen
        // density.
        pathPaint.setStrokeWidth(8 * getResources().getDisplayMetrics().density);
    }

    /**
     * One dot of the grid, row and column from 0 to 2.
     */
    public static final class Dot {
        public final int row;
        public final int column;

        Dot(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getId() {
            // Numbers dots row by row: row 1, column 2 gives 5, and ids range from 0 to 8.
            return row * 3 + column;
        }
    }

    public void addPatternLockListener(PatternLockListener listener) {
        listeners.add(listener);
    }

    public void setInStealthMode(boolean inStealthMode) {
        this.inStealthMode = inStealthMode;
        invalidate();
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        tactileFeedbackEnabled = enabled;
    }

    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
        invalidate();
    }

    /**
     * Also resets the mode, so the wrong-pattern colour is gone after clearing, and then notifies
     * onCleared.
     */
    public void clearPattern() {
        pattern.clear();
        viewMode = 0;
        drawing = false;
        invalidate();
        for (PatternLockListener listener : listeners) {
            listener.onCleared();
        }
    }

    /**
     * The dot ids in drawing order, such as "0124" for a stroke from the top left dot along the
     * top row and down to the centre.
     */
    public static String patternToString(PatternLockViewFixed view, List<Dot> pattern) {
        // Each id is a single digit, so the string has one character per joined dot.
        StringBuilder builder = new StringBuilder();
        for (Dot dot : pattern) {
            builder.append(dot.getId());
        }
        return builder.toString();
    }

    private float cellWidth() {
        // The area inside the padding is split into three equal cells; a 300-pixel content width
        // gives 100-pixel cells.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int column) {
        // Centre of a cell: with 100-pixel cells and 20 pixels of left padding, column 1 is at 20
        // + 150 = 170.
        return getPaddingLeft() + cellWidth() * (column + 0.5f);
    }

    private float centerY(int row) {
        return getPaddingTop() + cellHeight() * (row + 0.5f);
    }

    private Dot hitDot(float x, float y) {
        // A touch counts within 35% of the smaller cell side of a dot's centre, so a 100 by 120
        // cell gives a 35-pixel radius.
        float radius = Math.min(cellWidth(), cellHeight()) * 0.35f;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                if (Math.hypot(x - centerX(column), y - centerY(row)) <= radius) {
                    // Returns null for an already joined dot, so passing over it again adds
                    // nothing.
                    for (Dot dot : pattern) {
                        if (dot.row == row && dot.column == column) {
                            return null;
                        }
                    }
                    return new Dot(row, column);
                }
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        lastX = event.getX();
        lastY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new stroke drops the old pattern and the wrong-pattern colour before its first
                // dot.
                pattern.clear();
                viewMode = 0;
                drawing = true;
                for (PatternLockListener listener : listeners) {
                    listener.onStarted();
                }
                addDotAt(lastX, lastY);
                break;
            case MotionEvent.ACTION_MOVE:
                // Historical points are the positions batched into this move; testing them too
                // keeps a fast swipe from skipping a dot between two events.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    addDotAt(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                addDotAt(lastX, lastY);
                break;
            case MotionEvent.ACTION_UP:
                // The up point is tested as well, so a single tap on a dot gives a one-dot
                // pattern.
                addDotAt(lastX, lastY);
                drawing = false;
                // A stroke that hit no dot reports nothing, not even an empty onComplete.
                if (!pattern.isEmpty()) {
                    // Listeners get a copy, so a listener that clears the view or starts a new
                    // stroke does not change the list it was given.
                    List<Dot> drawn = new ArrayList<>(pattern);
                    for (PatternLockListener listener : listeners) {
                        listener.onComplete(drawn);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture clears the pattern and calls onCleared instead of
                // onComplete.
                clearPattern();
                break;
            default:
                return false;
        }
        // Redrawn after every handled event, so the trailing line follows the finger.
        invalidate();
        return true;
    }

    private void addDotAt(float x, float y) {
        Dot dot = hitDot(x, y);
        if (dot == null) {
            return;
        }
        pattern.add(dot);
        if (tactileFeedbackEnabled) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int color = viewMode == 2 ? WRONG_COLOR : CORRECT_COLOR;
        // Dots are drawn at 8% of the smaller cell side, well inside the 35% hit radius.
        float radius = Math.min(cellWidth(), cellHeight()) * 0.08f;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                dotPaint.setColor(DOT_COLOR);
                // A joined dot takes the correct or wrong colour and other dots stay translucent
                // white; in stealth mode all dots stay plain.
                for (Dot dot : pattern) {
                    if (dot.row == row && dot.column == column && !inStealthMode) {
                        dotPaint.setColor(color);
                    }
                }
                canvas.drawCircle(centerX(column), centerY(row), radius, dotPaint);
            }
        }
        if (inStealthMode || pattern.isEmpty()) {
            return;
        }
        pathPaint.setColor(color);
        for (int i = 1; i < pattern.size(); i++) {
            Dot from = pattern.get(i - 1);
            Dot to = pattern.get(i);
            canvas.drawLine(centerX(from.column), centerY(from.row), centerX(to.column), centerY(to.row), pathPaint);
        }
        if (drawing) {
            Dot last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last.column), centerY(last.row), lastX, lastY, pathPaint);
        }
    }
}
