/*
 * Overlay that covers an activity's decor view and holds one bubble, placed above or below a
 * target view. The Builder owns a TipView and rebuilds the bubble on every setText,
 * setBackgroundColor or setContentView, so the last such call decides its look. show adds the
 * overlay if it has no parent and positions the bubble. dismiss removes the overlay and posts the
 * listener call to the decor view.
 */
package com.welvelix.common.ui.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welvelix.common.util.DimensionUtils;

/**
 * Guide bubble laid over an activity next to a target view, on a dimmed screen. A tap anywhere
 * dismisses it; the listener hears of a dismissal after the tip has left the screen.
 */
public class TipView extends FrameLayout {

    public interface Listener {
        void onDismissed(TipView tip);
    }

    private View targetView;
    private View bubble;
    private Listener listener;

    TipView(Activity activity) {
        super(activity);
        setBackgroundColor(0x66000000);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay is built with an activity, so its context is that activity.
                dismiss((Activity) getContext());
            }
        });
    }

    /**
     * Text with simple HTML markup such as &lt;b&gt; turned into styles.
     */
    @SuppressWarnings("deprecation")
    public static CharSequence formatText(String text) {
        // On API 24 and up, FROM_HTML_MODE_LEGACY keeps the parsing of the single-argument form,
        // which is deprecated there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(text);
    }

    public void show(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Calling show again only repositions the bubble; the overlay is never added twice.
        if (getParent() == null) {
            decor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        if (targetView != null) {
            int[] target = new int[2];
            targetView.getLocationInWindow(target);
            LayoutParams params = (LayoutParams) bubble.getLayoutParams();
            // Above the target when it sits in the lower half of the screen, else below it.
            if (target[1] > decor.getHeight() / 2) {
                params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                // The bottom margin runs from the target's top to the decor's bottom, so the
                // bubble ends at the target's top edge. With a 2000px decor and the target at
                // 1500, the margin is 500.
                params.bottomMargin = decor.getHeight() - target[1];
            } else {
                params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                // Below the target, the margin reaches the target's bottom edge.
                params.topMargin = target[1] + targetView.getHeight();
            }
            bubble.setLayoutParams(params);
        }
    }

    public void dismiss(Activity activity) {
        // Dismissing a tip that is not showing does nothing and notifies no one.
        if (getParent() == null) {
            return;
        }
        ((ViewGroup) getParent()).removeView(this);
        if (listener != null) {
            // The listener runs on a later pass of the main loop rather than inside this call, so
            // after a tap it does not run within the click handler that dismissed the tip.
            activity.getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    listener.onDismissed(TipView.this);
                }
            });
        }
    }

    public static class Builder {
        public final TipView tipView;
        private String text;
        private View contentView;
        private int backgroundColor = Color.WHITE;

        public Builder(Activity activity) {
            tipView = new TipView(activity);
        }

        public Builder setTargetView(View targetView) {
            tipView.targetView = targetView;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return build();
        }

        public Builder setBackgroundColor(int color) {
            backgroundColor = color;
            return build();
        }

        /**
         * Shown in the bubble instead of the text.
         */
        public Builder setContentView(View contentView) {
            this.contentView = contentView;
            return build();
        }

        public Builder setListener(Listener listener) {
            tipView.listener = listener;
            return this;
        }

        /**
         * Text is used only when no content view is set, and null text becomes an empty label. The
         * previous bubble is removed first, so the overlay holds one bubble. The 12dp padding also
         * sets the side margins, and half of it sets the corner radius.
         */
        private Builder build() {
            View content = contentView;
            if (content == null) {
                TextView textView = new TextView(tipView.getContext());
                textView.setText(formatText(text == null ? "" : text));
                content = textView;
            }
            if (tipView.bubble != null) {
                tipView.removeView(tipView.bubble);
            }
            int padding = DimensionUtils.dpToPx(tipView.getContext(), 12);
            content.setPadding(padding, padding, padding, padding);
            GradientDrawable background = new GradientDrawable();
            background.setColor(backgroundColor);
            background.setCornerRadius(padding / 2f);
            content.setBackground(background);
            tipView.bubble = content;
            // Centered by default; when there is a target, show replaces the gravity and sets a
            // vertical margin.
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER);
            params.leftMargin = padding;
            params.rightMargin = padding;
            tipView.addView(content, params);
            return this;
        }
    }
}
