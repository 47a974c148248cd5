/*
 * Implements a toolbar view with three stacked panels (View, Edit and Search), all inflated from
 * one layout, of which one is shown at a time. Callers store titles, button items, listeners and
 * colors through the inner Configure builder, then call apply(). apply() runs refresh(): first
 * background and elevation, then title texts, then the left button and the right-hand button row.
 * Each button row shows up to a per-mode number of items and puts the rest into a popup opened by
 * a generated more button. setTitleMode refreshes the new panel, cross-fades to it, shows or hides
 * the soft keyboard for Search, and remembers the mode it left so the Edit close button can return
 * to it.
 */
package com.welvelix.common.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.alsato.boost.R;
import com.welvelix.common.ui.ThemeUtils;
import com.welvelix.common.util.DimensionUtils;
import com.welvelix.common.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * All state lives in fields of this view. Configure setters and the static helpers only write
 * fields, and nothing on screen changes until refresh() or updateButtons() runs.
 */
public class TitleBar extends FrameLayout {
    private Context context;
    /**
     * A single builder instance is created in initView and handed out by getConfigure(), so every
     * caller's settings land in the same fields of this bar.
     */
    private Configure configure;

    // ── Mode ──
    private TitleMode titleMode = TitleMode.View;
    /**
     * Holds the mode that was active before the last switch in setTitleMode, and is null until the
     * first switch. The Edit mode close button returns to it, falling back to View when it is
     * null.
     */
    private TitleMode previousMode = null;

    // ── Elevation ──
    private float elevation;

    // ── Background ──
    private boolean hasBackgroundColor = false;
    /**
     * Used only while hasBackgroundColor is true; otherwise every refresh takes the theme's title
     * bar color.
     */
    private int backgroundColor;

    // ── Tint ──
    private boolean hasTintColor = false;
    /**
     * Color filter for View mode icons (left button, right buttons and more button) when
     * hasTintColor is set; otherwise the theme's view-mode button color is used.
     */
    private int tintColor;

    // ── Per-mode view references ──
    private ModeViews viewMode;
    /**
     * Views of the Edit panel, bound in initView the same way as viewMode; its title, button count
     * and more flag are kept apart from View mode's.
     */
    private ModeViews editMode;
    /**
     * Views of the Search panel; the listeners on its exit button, clear button and text field are
     * attached once, at bind time.
     */
    private SearchViews searchViews;

    // ── Buttons ──
    private List<TitleButtonItem> viewButtons;
    /**
     * Button items used while in Edit mode; View and Search modes read viewButtons instead. When
     * this is null, Edit mode shows no right-hand buttons.
     */
    private List<TitleButtonItem> editButtons;
    /**
     * Left button of View mode. When it is null, the left icon is hidden and the title gets a 15dp
     * start padding instead.
     */
    private LeftButtonInfo leftButtonInfo;
    /**
     * Refers to the more button built by the latest setupMoreButton call, and is replaced on each
     * rebuild that needs one.
     */
    private View moreButton;

    // ── Popup ──
    PopupWindow popupWindow;
    TitleBarCallback callback;

    // ── Listeners ──
    private View.OnClickListener titleClickListener;
    private OnModeChangeListener modeListener;
    /**
     * Receives the search field text on every change, including changes made by setSearchText and
     * by the clear button.
     */
    private OnSearchTextListener searchListener;
    private View.OnClickListener clearSearchListener;
    private View.OnClickListener closeListener;
    private View.OnClickListener searchBackListener;

    // ── Edit mode color ──
    private int editButtonColor;

    // ── Title label colors (View mode) ──
    private boolean hasTitleColor = false;
    /**
     * Applied to the View mode title text at refresh only when hasTitleColor is true.
     */
    private int titleColor;
    private boolean hasSubtitleColor = false;
    /**
     * Applied to the View mode subtitle at refresh only when hasSubtitleColor is true and a
     * subtitle is shown.
     */
    private int subtitleColor;

    // ── Root view ──
    private View rootView;

    // ── Theme style ──
    private int themeStyle = ThemeStyle.FIRST;

    /**
     * Writes the tint into the given bar without enabling it or refreshing; call enableTintColor
     * and then refresh() for the icons to change. Returns the color it was given.
     */
    public static int setTintColor(TitleBar titleBar, int color) {
        titleBar.tintColor = color;
        return color;
    }

    /**
     * Turns on the custom tint for the given bar, so later refreshes use tintColor instead of the
     * theme button color. Always returns true.
     */
    public static boolean enableTintColor(TitleBar titleBar) {
        titleBar.hasTintColor = true;
        return true;
    }

    /**
     * Drops a background color set earlier, so the theme's is used again at the next refresh.
     */
    public static void resetTitleBackground(TitleBar titleBar) {
        titleBar.hasBackgroundColor = false;
    }

    // ── Per-mode view group ──
    final class ModeViews {
        View root;
        ImageView leftIcon;
        ImageView highlightDot;
        ProgressBar progressBar;
        LinearLayout buttonContainer;
        View titleBackground;
        TextView titleText;
        TextView subtitleText;
        ImageView endIcon;
        /**
         * Maximum number of slots in the right-hand row, counting the more button when one is
         * needed. It must stay above zero, or rebuildButtons throws.
         */
        int buttonCount = 2;
        /**
         * When true, a more button is shown even if all items would fit, and it takes one of the
         * slots.
         */
        boolean moreAlways;
        String title;
        String subtitle;
        Drawable endIconDrawable;
        /**
         * Applied to the title text once, at bind time. setTitleTextEllipsize changes the view
         * directly without updating this field.
         */
        TextUtils.TruncateAt titleEllipsize = TextUtils.TruncateAt.END;
    }

    final class SearchViews {
        View root;
        View exitButton;
        EditText searchEditText;
        View clearButton;
    }

    // ── Enums ──
    public enum TitleMode {
        View, Edit, Search
    }

    /**
     * Theme styles for the Edit panel colors: FIRST uses the dedicated edit-mode background and
     * button colors, and any other value uses the view-mode button color.
     */
    public static final class ThemeStyle {
        public static final int FIRST = 1;
        public static final int SECOND = 2;
        private static final int[] VALUES = {FIRST, SECOND};

        protected ThemeStyle() {}
    }

    /**
     * Alignment codes stored in TitleButtonItem.style; the public constructor always picks FIRST.
     */
    public static final class ButtonAlignment {
        public static final int FIRST = 1;
        public static final int SECOND = 2;
        public static final int THIRD = 3;
        private static final int[] VALUES = {FIRST, SECOND, THIRD};

        protected ButtonAlignment() {}
    }

    // ── Interfaces ──
    public interface OnActionListener {
        /**
         * Runs when a right-hand button, or its entry in the more popup, is tapped.
         */
        void perform();
    }

    public interface OnModeChangeListener {
        /**
         * Called at the end of setTitleMode with the mode just entered, after panels, buttons and
         * keyboard have been updated.
         */
        void onModeChanged(TitleMode newMode);
    }

    public interface OnSearchTextListener {
        /**
         * Receives the whole current text of the search field, as a String, after each change.
         */
        void onTextChanged2(String text);
    }

    // ── Data classes ──
    public static final class TitleSource {
        private String titleText;
        private int titleResId;

        public TitleSource(String text) {
            this.titleText = text;
        }

        public TitleSource(int resId) {
            this.titleResId = resId;
        }

        /**
         * Prefers literal text; the resource id is looked up only when no text was given, so a
         * TitleSource built from a string never touches resources.
         */
        final String resolveText(Context context) {
            if (titleText != null) {
                return titleText;
            }
            return context.getString(titleResId);
        }
    }

    public static final class IconSource {
        private int iconResId = 0;
        private Drawable iconDrawable = null;

        public IconSource() {}

        public IconSource(int resId) {
            this.iconResId = resId;
        }

        /**
         * Returns the drawable if one was set; otherwise it loads the resource id through
         * AppCompat, which handles vector drawables; otherwise it returns null. The no-argument
         * constructor therefore gives no icon.
         */
        final Drawable resolveIcon(Context context) {
            Drawable iconDrawableResolved = null;
            if (iconDrawable != null) {
                iconDrawableResolved = iconDrawable;
            } else if (iconResId != 0) {
                iconDrawableResolved = AppCompatResources.getDrawable(context, iconResId);
            }
            return iconDrawableResolved;
        }
    }

    public static final class LeftButtonInfo {
        public IconSource icon;
        View.OnClickListener clickListener;
        public boolean showHighlightDot;

        /**
         * Starts with the highlight dot hidden; set showHighlightDot before a refresh to show the
         * dot next to the left icon.
         */
        public LeftButtonInfo(IconSource icon, View.OnClickListener clickListener) {
            this.icon = icon;
            this.clickListener = clickListener;
            this.showHighlightDot = false;
        }
    }

    /**
     * Describes one right-hand button. The title serves as the long-press hint and as the popup
     * entry text. The flags are read at rebuild time: visible=false drops the item entirely,
     * tinted applies the mode color, highlighted shows a dot, and animation plays after the button
     * is added.
     */
    public static final class TitleButtonItem {
        public TitleSource title;
        public IconSource icon;
        public int style = ButtonAlignment.FIRST;
        public boolean highlighted;
        public boolean visible = true;
        public boolean tinted = true;
        OnActionListener action;
        public AnimationInfo animation;

        public TitleButtonItem(IconSource icon, TitleSource title, OnActionListener action) {
            this(icon, title, ButtonAlignment.FIRST, action);
        }

        private TitleButtonItem(IconSource icon, TitleSource title, int alignment,
                OnActionListener action) {
            this.title = title;
            this.icon = icon;
            this.style = alignment;
            this.highlighted = false;
            this.tinted = true;
            this.action = action;
            this.animation = null;
        }
    }

    public static final class AnimationInfo {
        /**
         * Animation resource loaded for a button. By default it starts 3000 ms after the button is
         * added; a delay of 0 or less starts it at once.
         */
        int animResId = R.anim.af;
        long delay = 3000;
    }

    // ── Constructors ──
    public TitleBar(Context context) {
        super(context);
        // All three constructors end here; attrs and defStyle reach only the FrameLayout
        // superclass.
        initView(context);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Inflates the layout into this view, sets the theme background and elevation, binds the views
     * of all three panels, and shows only the current mode's panel. It runs from the constructors,
     * so the flags it reads still hold their field defaults: no custom background color, and View
     * mode.
     */
    private void initView(Context context) {
        this.context = context;
        this.configure = new Configure();

        // Inflate XML
        rootView = LayoutInflater.from(context).inflate(R.layout.th_title_bar, this);

        // ── Background ──
        if (hasBackgroundColor) {
            setBackgroundColor(backgroundColor);
        } else {
            int defaultBgRes = getDefaultBackgroundColor(getContext());
            setBackgroundColor(ContextCompat.getColor(getContext(), defaultBgRes));
        }

        // ── Elevation ──
        elevation = (getResources().getDimension(R.dimen.th_title_elevation));
        // The elevation read from resources is kept in the field, so each refresh reapplies it
        // unless Configure.setElevation replaced it.
        ViewCompat.setElevation(this, elevation);

        // ── Bind View Mode ──
        viewMode = new ModeViews();
        View viewModeRoot = rootView.findViewById(R.id.mode_view);
        // Both mode panels go through the same static binder, so they must use the same child view
        // ids in the layout.
        bindModeViews(viewMode, viewModeRoot);

        // ── Bind Edit Mode ──
        editMode = new ModeViews();
        View editModeRoot = rootView.findViewById(R.id.mode_edit);
        bindModeViews(editMode, editModeRoot);

        // ── Bind Search Mode ──
        searchViews = new SearchViews();
        View searchModeRoot = rootView.findViewById(R.id.mode_search);
        // The Search panel listeners are attached here once and stay for the life of the view.
        bindSearchViews(searchViews, searchModeRoot);

        // ── Set initial visibility ──
        if (titleMode == TitleMode.View) {
            // Sets the initial visibility only; later switches rely on crossFade to show the new
            // panel and hide the old one.
            viewMode.root.setVisibility(View.VISIBLE);
            editMode.root.setVisibility(View.GONE);
            searchViews.root.setVisibility(View.GONE);
        } else if (titleMode == TitleMode.Edit) {
            viewMode.root.setVisibility(View.GONE);
            editMode.root.setVisibility(View.VISIBLE);
            searchViews.root.setVisibility(View.GONE);
        } else {
            viewMode.root.setVisibility(View.GONE);
            editMode.root.setVisibility(View.GONE);
            searchViews.root.setVisibility(View.VISIBLE);
        }
    }

    // ── Configure (builder) ──
    public final class Configure {

        /**
         * Installs the standard back-arrow left button with the given click listener, replacing
         * any earlier left button.
         */
        public final Configure setBackButtonClickListener(View.OnClickListener clickListener) {
            return setLeftButtonInfo(new LeftButtonInfo(new IconSource(R.drawable.th_ic_vector_arrow_back),
                    clickListener));
        }

        private Configure setLeftButtonInfo(LeftButtonInfo leftButtonInfo) {
            TitleBar.this.leftButtonInfo = leftButtonInfo;
            return this;
        }

        /**
         * Stores a custom background color. Unlike setTitleBarBackgroundColor, it takes effect
         * only when apply() runs.
         */
        public final Configure setBackgroundColor2(int color) {
            TitleBar.this.hasBackgroundColor = true;
            TitleBar.this.backgroundColor = color;
            return this;
        }

        /**
         * Stores the title for View or Edit mode; a title for Search mode is ignored. The title is
         * shown at the next refresh.
         */
        public final Configure setTitle(TitleMode mode, String title) {
            if (mode == TitleMode.View) {
                TitleBar.this.viewMode.title = title;
            } else if (mode == TitleMode.Edit) {
                TitleBar.this.editMode.title = title;
            }
            return this;
        }

        public final Configure setTitle(TitleMode mode, int titleResId) {
            // Resolves the resource string right away and stores it as a plain title.
            return setTitle(mode, TitleBar.this.getContext().getString(titleResId));
        }

        /**
         * Sets the View mode items, which Search mode also reads. The list reference is kept as
         * given, so later changes to that list appear at the next rebuild.
         */
        public final Configure setButtonItems(List<TitleButtonItem> items) {
            TitleBar.this.viewButtons = items;
            return this;
        }

        /**
         * Must be at least 1 by the time buttons are rebuilt; getVisibleButtonCount shows how this
         * number splits items between the row and the popup.
         */
        public final Configure setVisibleButtonCount(TitleMode mode, int count) {
            if (mode == TitleMode.View) {
                TitleBar.this.viewMode.buttonCount = count;
            } else if (mode == TitleMode.Edit) {
                TitleBar.this.editMode.buttonCount = count;
            }
            return this;
        }

        /**
         * Forces the more button for that mode. For example, with buttonCount 2 and two items, one
         * item is shown and the other moves to the popup.
         */
        public final Configure setMoreButtonAlways(TitleMode mode) {
            if (mode == TitleMode.View) {
                TitleBar.this.viewMode.moreAlways = true;
            } else if (mode == TitleMode.Edit) {
                TitleBar.this.editMode.moreAlways = true;
            }
            return this;
        }

        public final Configure setOnSearchTextListener(OnSearchTextListener listener) {
            TitleBar.this.searchListener = listener;
            return this;
        }

        /**
         * Called after the clear button has emptied the search field, so the search text listener
         * has already received an empty string.
         */
        public final Configure setOnClearSearchClickListener(View.OnClickListener listener) {
            TitleBar.this.clearSearchListener = listener;
            return this;
        }

        public final Configure setOnModeChangeListener(OnModeChangeListener listener) {
            TitleBar.this.modeListener = listener;
            return this;
        }

        /**
         * A non-null listener also gives the title area a pressable background at refresh.
         */
        public final Configure setTitleClickListener(View.OnClickListener listener) {
            TitleBar.this.titleClickListener = listener;
            return this;
        }

        /**
         * Told after the Edit mode close button has switched the bar back.
         */
        public final Configure setOnCloseListener(View.OnClickListener listener) {
            TitleBar.this.closeListener = listener;
            return this;
        }

        /**
         * Told after the Search mode exit button has switched the bar back to View mode.
         */
        public final Configure setSearchBackClickListener(View.OnClickListener listener) {
            TitleBar.this.searchBackListener = listener;
            return this;
        }

        /**
         * Only stored here; the value is applied to the view when apply() runs refresh().
         */
        public final Configure setElevation(float elevationPx) {
            TitleBar.this.elevation = elevationPx;
            return this;
        }

        /**
         * Pushes all stored settings to the views and returns the bar, so the chain can end in one
         * expression.
         */
        public final TitleBar apply() {
            TitleBar.this.refresh();
            return TitleBar.this;
        }
    }

    public Configure getConfigure() {
        return configure;
    }

    public TitleMode getTitleMode() {
        return titleMode;
    }

    /**
     * Overrides the View method of this name, so it reports whether this bar is in its Edit mode.
     */
    @Override
    public boolean isInEditMode() {
        return titleMode == TitleMode.Edit;
    }

    /**
     * Changes only the View mode title view, directly, without storing the value.
     */
    public void setTitleTextEllipsize(TextUtils.TruncateAt where) {
        viewMode.titleText.setEllipsize(where);
    }

    /**
     * The order matters: applyBackground computes editButtonColor, which rebuildButtons then uses
     * for Edit mode buttons.
     */
    public final void refresh() {
        applyBackground();
        updateTitleTexts();
        updateButtons();
    }

    /**
     * Same effect as Configure.setVisibleButtonCount for View mode; it takes effect at the next
     * refresh or updateButtons.
     */
    public void setRightButtonCount(int count) {
        viewMode.buttonCount = count;
    }

    public LeftButtonInfo getLeftButtonInfo() {
        return leftButtonInfo;
    }

    /**
     * Applies the color at once and also records it, so later refreshes keep it instead of falling
     * back to the theme color.
     */
    public void setTitleBarBackgroundColor(int color) {
        hasBackgroundColor = true;
        backgroundColor = color;
        setBackgroundColor(color);
    }

    /**
     * Reapplies background and elevation on each refresh, then recolors the Edit panel.
     */
    private void applyBackground() {
        if (hasBackgroundColor) {
            setBackgroundColor(backgroundColor);
        } else {
            int defaultBgRes = getDefaultBackgroundColor(getContext());
            setBackgroundColor(ContextCompat.getColor(getContext(), defaultBgRes));
        }
        ViewCompat.setElevation(this, elevation);

        applyEditModeColors();
    }

    /**
     * Chooses the Edit panel's button color and background by themeStyle, then paints the Edit
     * panel background, close icon and title with them.
     */
    private void applyEditModeColors() {
        int viewModeBgRes;
        if (themeStyle == ThemeStyle.FIRST) {
            editButtonColor = ContextCompat.getColor(context, R.color.th_title_bar_edit_mode_button);
            viewModeBgRes = R.color.th_title_bar_edit_mode_bg;
        } else {
            editButtonColor = ContextCompat.getColor(context, R.color.th_title_bar_view_mode_button);
            viewModeBgRes = hasBackgroundColor ? backgroundColor : R.color.transparent;
        }
        editMode.root.setBackgroundColor(context.getResources().getColor(viewModeBgRes));
        editMode.leftIcon.setColorFilter(editButtonColor);
        editMode.titleText.setTextColor(editButtonColor);
    }

    /**
     * Resolves a color resource id from the theme attribute colorThTitleBarBgPrimary through
     * ThemeUtils; callers turn that id into a color with ContextCompat.
     */
    private static int getDefaultBackgroundColor(Context context) {
        return ThemeUtils.getColorResIdFromAttr(context, R.attr.colorThTitleBarBgPrimary,
                R.color.th_title_bar_bg);
    }

    // ── Bind views ──
    private static void bindModeViews(ModeViews mv, View root) {
        // Only progressBar and titleText are null-checked here; the other views are used unguarded
        // later, so both mode layouts must contain them.
        mv.root = root;
        mv.leftIcon = root.findViewById(R.id.th_btn_title_left_button);
        mv.highlightDot = root.findViewById(R.id.th_iv_left_button_highlight_dot);
        mv.progressBar = root.findViewById(R.id.th_progress_bar);
        // The indeterminate spinner gets a fixed color filter, on API 21 and above only.
        if (android.os.Build.VERSION.SDK_INT >= 21 && mv.progressBar != null) {
            mv.progressBar.getIndeterminateDrawable().setColorFilter(
                    Color.parseColor("#AAffffff"), PorterDuff.Mode.SRC_IN);
        }
        mv.titleBackground = root.findViewById(R.id.th_v_title);
        mv.titleText = root.findViewById(R.id.th_tv_title);
        if (mv.titleText != null) {
            mv.titleText.setEllipsize(mv.titleEllipsize);
        }
        mv.subtitleText = root.findViewById(R.id.th_tv_subtitle);
        mv.endIcon = root.findViewById(R.id.th_iv_title_end_icon);
        mv.buttonContainer = root.findViewById(R.id.ll_right_button_container);
    }

    /**
     * Wires the Search panel: exit returns to View mode, clear empties the field, text changes go
     * to the search listener, and the keyboard's search or Enter key hides the keyboard.
     */
    private void bindSearchViews(SearchViews sv, View root) {
        sv.root = root;
        sv.exitButton = root.findViewById(R.id.th_btn_exit);
        sv.searchEditText = root.findViewById(R.id.th_et_search);
        sv.clearButton = root.findViewById(R.id.th_btn_clear_search);

        // The mode is switched before the listener runs, so the listener already sees View mode
        // and the keyboard hidden.
        sv.exitButton.setOnClickListener(view -> {
            setTitleMode(TitleMode.View);
            if (searchBackListener != null) {
                searchBackListener.onClick(view);
            }
        });
        sv.clearButton.setOnClickListener(view -> {
            // Setting null text fires the TextWatcher below, so the search listener receives an
            // empty string before clearSearchListener runs.
            searchViews.searchEditText.setText(null);
            if (clearSearchListener != null) {
                clearSearchListener.onClick(view);
            }
        });

        sv.searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every edit, including programmatic ones from setSearchText and the
                // clear button.
                if (searchListener != null) {
                    searchListener.onTextChanged2(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
        // Handles the IME search action or an Enter key event by dropping focus and hiding the
        // keyboard. It returns true (consumed) only when the input method service was obtained;
        // otherwise it returns false and default handling continues.
        sv.searchEditText.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
            if ((actionId == EditorInfo.IME_ACTION_SEARCH)
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                searchViews.searchEditText.clearFocus();
                if (searchListener != null) {
                    sv.searchEditText.getText();
                }
                InputMethodManager imm = (InputMethodManager) getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
                    return true;
                }
            }
            return false;
        });
    }

    // ── Title & Subtitle (View mode) ──
    private void updateTitleTexts() {
        // Fills the title area of the current mode; Search mode has nothing to update here.
        if (titleMode == TitleMode.View) {
            String title = viewMode.title;
            // An empty or null title hides both texts and returns early, so the end icon and the
            // title click handling keep whatever the previous refresh set.
            if (TextUtils.isEmpty(title)) {
                viewMode.titleText.setVisibility(View.GONE);
                viewMode.subtitleText.setVisibility(View.GONE);
                return;
            } else {
                viewMode.titleText.setVisibility(View.VISIBLE);
                viewMode.titleText.setText(viewMode.title);
                if (hasTitleColor) {
                    viewMode.titleText.setTextColor(titleColor);
                }
                // Title size depends on whether a subtitle shows: the plain size when the title is
                // alone, the smaller with-subtitle size when both lines appear.
                if (TextUtils.isEmpty(viewMode.subtitle)) {
                    viewMode.subtitleText.setVisibility(View.GONE);
                    viewMode.titleText.setTextSize(
                            TypedValue.COMPLEX_UNIT_PX,
                            getResources().getDimensionPixelSize(
                                    R.dimen.title_bar_title_text_size));
                } else {
                    viewMode.subtitleText.setVisibility(View.VISIBLE);
                    viewMode.subtitleText.setText(viewMode.subtitle);
                    if (hasSubtitleColor) {
                        viewMode.subtitleText.setTextColor(subtitleColor);
                    }
                    viewMode.titleText.setTextSize(
                            TypedValue.COMPLEX_UNIT_PX,
                            getResources().getDimensionPixelSize(
                                    R.dimen.title_bar_title_text_size_with_subtitle));
                }

                // Without a left button, 15dp of padding goes on the start side of both texts: the
                // right side in right-to-left layouts, the left side otherwise. With a left
                // button, the padding is reset to zero.
                if (leftButtonInfo == null) {
                    // No left button → 15dp padding on the start side
                    if (NetworkUtils.isRtlLayout(getContext())) {
                        viewMode.titleText.setPadding(
                                0, 0, DimensionUtils.dpToPx(getContext(), 15.0f),
                                0);
                        viewMode.subtitleText.setPadding(
                                0, 0, DimensionUtils.dpToPx(getContext(), 15.0f),
                                0);
                    } else {
                        viewMode.titleText.setPadding(
                                DimensionUtils.dpToPx(getContext(), 15.0f), 0,
                                0, 0);
                        viewMode.subtitleText.setPadding(
                                DimensionUtils.dpToPx(getContext(), 15.0f), 0,
                                0, 0);
                    }
                } else {
                    viewMode.titleText.setPadding(0, 0, 0, 0);
                    viewMode.subtitleText.setPadding(0, 0, 0, 0);
                }
            }

            // End icon
            if (viewMode.endIconDrawable == null) {
                viewMode.endIcon.setImageDrawable(null);
                viewMode.endIcon.setVisibility(View.GONE);
            } else {
                viewMode.endIcon.setImageDrawable(viewMode.endIconDrawable);
                viewMode.endIcon.setVisibility(View.VISIBLE);
            }

            // Title click
            if (titleClickListener == null) {
                // Without a listener, the title area loses its pressed background and click
                // handler, so a listener removed since the last refresh stops receiving taps.
                viewMode.titleBackground.setBackground(null);
                viewMode.titleBackground.setClickable(false);
                viewMode.titleBackground.setOnClickListener(null);
            } else {
                viewMode.titleBackground.setBackgroundResource(
                        R.drawable.th_title_button_bg_selector);
                viewMode.titleBackground.setClickable(true);
                viewMode.titleBackground.setOnClickListener(titleClickListener);
            }
        } else if (titleMode == TitleMode.Edit) {
            // Edit mode sets the title unconditionally, even to null. Visibility and size are set
            // only while the view is hidden, so they stay as set after the first Edit refresh.
            editMode.titleText.setText(editMode.title);
            if (editMode.titleText.getVisibility()
                    == View.GONE) {
                editMode.titleText.setVisibility(View.VISIBLE);
                editMode.titleText.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimensionPixelSize(
                                R.dimen.title_bar_title_text_size_with_subtitle));
            }
            if (TextUtils.isEmpty(editMode.subtitle)) {
                editMode.subtitleText.setVisibility(View.GONE);
            } else {
                editMode.subtitleText.setVisibility(View.VISIBLE);
                editMode.subtitleText.setText(editMode.subtitle);
            }
        }
    }

    // ── Buttons ──
    private List<TitleButtonItem> getButtonItems() {
        // Edit mode reads editButtons; View and Search modes both read viewButtons.
        List<TitleButtonItem> titleButtonInfoList;
        if (titleMode == TitleMode.Edit) {
            titleButtonInfoList = editButtons;
        } else {
            titleButtonInfoList = viewButtons;
        }
        // Builds a fresh list of only the visible items. It is never null, and it is empty when no
        // list was set. The more button's popup keeps this snapshot until the next rebuild.
        List<TitleButtonItem> menuTitleButtonInfoList = new ArrayList<>();
        if (titleButtonInfoList != null) {
            for (TitleButtonItem titleButtonInfo : titleButtonInfoList) {
                if (titleButtonInfo.visible) {
                    menuTitleButtonInfoList.add(titleButtonInfo);
                }
            }
        }
        return menuTitleButtonInfoList;
    }

    /**
     * Updates the left button first, then the right-hand row. It can be called on its own after
     * changing items, without redoing titles or background.
     */
    public final void updateButtons() {
        updateLeftButton();
        rebuildButtons();
    }

    /**
     * Clears and rebuilds the current mode's right-hand row from getButtonItems. The first N items
     * become buttons, and if items remain, a more button opens the rest in a popup. Search mode
     * builds nothing.
     */
    private void rebuildButtons() {
        int viewColor;
        if (titleMode == TitleMode.View) {
            // A count of zero or less throws before the row is cleared, so the old buttons stay on
            // screen.
            if (viewMode.buttonCount <= 0) {
                throw new IllegalArgumentException("");
            }
            // Clearing first keeps repeated refreshes from stacking duplicate buttons.
            viewMode.buttonContainer.removeAllViews();
            List<TitleButtonItem> titleButtonInfoList = getButtonItems();
            if (titleButtonInfoList != null && titleButtonInfoList.size() > 0) {
                int alwaysVisibleButtonCount = getVisibleButtonCount(viewMode,
                        titleButtonInfoList.size());
                for (int i = 0; i < alwaysVisibleButtonCount; i++) {
                    View titleButtonLayout = View.inflate(getContext(),
                            R.layout.th_title_button, null);
                    TitleButtonItem titleButtonInfo = titleButtonInfoList.get(i);
                    // View buttons take the custom tint if it is enabled, else the theme's
                    // view-mode button color; Edit buttons below use editButtonColor instead.
                    viewColor = hasTintColor ? tintColor
                            : ContextCompat.getColor(
                            getContext(),
                            R.color.th_title_bar_view_mode_button);
                    bindButton(titleButtonLayout, titleButtonInfo, i, viewColor);
                    viewMode.buttonContainer.addView(titleButtonLayout, new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                    // Animations start only for buttons placed in the row; items moved to the
                    // popup don't animate.
                    if (titleButtonInfo.animation != null) {
                        animateView(titleButtonLayout, titleButtonInfo.animation);
                    }
                }

                // Example: with 4 visible items, buttonCount 2 and moreAlways false,
                // getVisibleButtonCount returns 1. One button is added above, and the more button
                // lists items 1 to 3.
                if (titleButtonInfoList.size() > alwaysVisibleButtonCount) {
                    View titleButtonLayout = View.inflate(getContext(),
                            R.layout.th_title_button, null);
                    setupMoreButton(titleButtonLayout, titleButtonInfoList, alwaysVisibleButtonCount);
                    viewMode.buttonContainer.addView(titleButtonLayout, new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                }
            }
        } else if (titleMode == TitleMode.Edit) {
            if (editMode.buttonCount <= 0) {
                throw new IllegalArgumentException("");
            }
            // Edit mode follows the same steps but returns early when there are no items, and it
            // starts no item animations.
            editMode.buttonContainer.removeAllViews();
            List<TitleButtonItem> titleButtonInfoList2 = getButtonItems();
            if (titleButtonInfoList2 == null || titleButtonInfoList2.size() <= 0) {
                return;
            }
            int alwaysVisibleButtonCount2 = getVisibleButtonCount(editMode,
                    titleButtonInfoList2.size());
            for (int i = 0; i < alwaysVisibleButtonCount2; i++) {
                View titleButtonLayout = View.inflate(getContext(),
                        R.layout.th_title_button, null);
                bindButton(titleButtonLayout, titleButtonInfoList2.get(i), i, editButtonColor);
                editMode.buttonContainer.addView(titleButtonLayout, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
            }

            if (titleButtonInfoList2.size() > alwaysVisibleButtonCount2) {
                View titleButtonLayout = View.inflate(getContext(),
                        R.layout.th_title_button, null);
                setupMoreButton(titleButtonLayout, titleButtonInfoList2, alwaysVisibleButtonCount2);
                editMode.buttonContainer.addView(titleButtonLayout, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    /**
     * Loads the animation now and starts it on the view either at once or after the delay. The
     * delayed start is posted through a Handler on the calling thread's looper.
     */
    private void animateView(View view, AnimationInfo animationInfo) {
        if (animationInfo == null) {
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(context, animationInfo.animResId);
        if (animationInfo.delay > 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    view.startAnimation(animation);
                }
            }, animationInfo.delay);
        } else {
            view.startAnimation(animation);
        }
    }

    /**
     * Returns how many items get their own button: min(total, buttonCount) slots, minus one when a
     * more button is needed (items overflow, or moreAlways is set). With buttonCount 2: total 2
     * gives 2; total 3 gives 1 (one button plus more); total 1 with moreAlways gives 0, putting
     * that item in the popup.
     */
    private static int getVisibleButtonCount(ModeViews mv, int totalCount) {
        int alwaysVisibleButtonCount;
        if (totalCount <= mv.buttonCount) {
            alwaysVisibleButtonCount = totalCount;
        } else {
            alwaysVisibleButtonCount = mv.buttonCount;
        }
        return (mv.moreAlways || (alwaysVisibleButtonCount < totalCount)) ? (alwaysVisibleButtonCount - 1)
                : alwaysVisibleButtonCount;
    }

    /**
     * Turns an inflated button layout into the more button. Its click builds a popup listing items
     * from alwaysVisibleButtonCount to the end of the list, and its dot shows if any of those
     * items is highlighted.
     */
    private void setupMoreButton(View titleButtonLayout, final List<TitleButtonItem> menuTitleButtonInfoList,
                                 final int alwaysVisibleButtonCount) {
        // Equal counts pass this check and would give an empty popup; rebuildButtons calls this
        // method only when items remain.
        if (alwaysVisibleButtonCount > menuTitleButtonInfoList.size()) {
            throw new IllegalArgumentException("alwaysVisibleButtonCount should not be great than titleButtonInfo count");
        }
        ImageView moreBtn = titleButtonLayout.findViewById(R.id.ib_right_button);
        ImageView moreIcon = titleButtonLayout.findViewById(R.id.iv_highlight_dot);
        moreBtn.setImageResource(R.drawable.th_ic_vector_more);
        int viewColor = hasTintColor ? tintColor
                : ContextCompat.getColor(getContext(),
                R.color.th_title_bar_view_mode_button);
        moreBtn.setColorFilter(viewColor);
        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout contentView = (LinearLayout) View
                        .inflate(getContext(), R.layout.th_popup_actionbar, null);
                // Removes any children the popup layout was inflated with, so only the generated
                // entries remain.
                contentView.removeAllViewsInLayout();

                int menuTitleButtonInfoListSize = menuTitleButtonInfoList.size();

                // The popup is built fresh on each click, from the list captured at rebuild time.
                for (int i = alwaysVisibleButtonCount; i < menuTitleButtonInfoListSize; i++) {
                    final TitleButtonItem titleButtonInfo = menuTitleButtonInfoList
                            .get(i);
                    LinearLayout menuItemContentView = (LinearLayout) View
                            .inflate(getContext(), R.layout.th_popup_action_menu_item, null);
                    ImageView menuItemIconIv = menuItemContentView.findViewById(R.id.iv_menu_item_icon);
                    Drawable iconDrawable = titleButtonInfo.icon.resolveIcon(getContext());
                    // Entries without an icon hide the icon view and show text only.
                    if (iconDrawable != null) {
                        menuItemIconIv.setImageDrawable(iconDrawable);
                    } else {
                        menuItemIconIv.setVisibility(GONE);
                    }
                    if (titleButtonInfo.tinted) {
                        menuItemIconIv.setColorFilter(getResources().getColor(R.color.th_menu_front_color));
                    }
                    TextView menuItemTextTv = menuItemContentView.findViewById(R.id.tv_menu_item_name);
                    menuItemTextTv.setText(titleButtonInfo.title.resolveText(getContext()));
                    // The popup is dismissed and the field cleared before the action runs, so
                    // popupWindow is already null while the action executes.
                    menuItemContentView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            if (popupWindow != null) {
                                popupWindow.dismiss();
                                popupWindow = null;
                            }
                            if (titleButtonInfo.action != null) {
                                titleButtonInfo.action.perform();
                            }
                        }
                    });

                    if (titleButtonInfo.highlighted) {
                        View highlightDot = menuItemContentView.findViewById(R.id.iv_highlight_dot);
                        highlightDot.setVisibility(VISIBLE);
                    }

                    contentView.addView(menuItemContentView);
                }

                // Measuring with 0 for both specs means UNSPECIFIED, which gives the content's
                // natural width; that width becomes the popup width.
                contentView.measure(0, 0);
                int menuPopupWidth = contentView.getMeasuredWidth();
                popupWindow = new PopupWindow(contentView,
                        menuPopupWidth, WindowManager.LayoutParams.WRAP_CONTENT);
                popupWindow.setBackgroundDrawable(new BitmapDrawable());

                // More than one entry uses the list animation style; a single entry uses its own
                // style.
                if ((menuTitleButtonInfoListSize - alwaysVisibleButtonCount) > 1) {
                    popupWindow.setAnimationStyle(R.style.th_title_bar_menu_popup_animation);
                } else {
                    popupWindow.setAnimationStyle(R.style.th_title_bar_menu_popup_animation_single);
                }

                // A y offset of minus the anchor height lifts the popup, so its top lines up with
                // the more button's top instead of opening below it.
                int popupWindowY = -v.getHeight();
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    // The overload that takes a gravity needs API 19; older versions use the plain
                    // drop-down placement.
                    popupWindow.showAsDropDown(v, 0, popupWindowY, Gravity.END | Gravity.BOTTOM);
                } else {
                    popupWindow.showAsDropDown(v, 0, popupWindowY);
                }

                // These flags are set after the popup is shown, so update() is called to apply
                // them to the open popup.
                popupWindow.setFocusable(true);
                popupWindow.setTouchable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.update();
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        if (callback != null) {
                            TitleBarCallback titleBarCallback = callback;
                        }
                    }
                });
            }
        });

        moreButton = moreBtn;
        // A long press shows the "more" string as a hint, the same way titles appear for regular
        // buttons.
        setLongClickHint(moreBtn, getContext().getString(R.string.more));
        // The more button's dot appears when at least one overflow item is highlighted; the loop
        // stops at the first one it finds.
        int actionbarMoreIconVisibility = GONE;
        for (int i = alwaysVisibleButtonCount; i < menuTitleButtonInfoList.size(); i++) {
            TitleButtonItem titleButtonInfo = menuTitleButtonInfoList.get(i);
            if (titleButtonInfo.highlighted) {
                actionbarMoreIconVisibility = VISIBLE;
                break;
            }
        }
        moreIcon.setVisibility(actionbarMoreIconVisibility);
    }

    /**
     * Sets up one row button: the icon (animated drawables start playing), an optional tint with
     * viewColor, a long-press hint from the item title, the click action, and the highlight dot.
     */
    private void bindButton(View titleButtonLayout, TitleButtonItem titleButtonInfo, int position, int viewColor) {
        final TitleButtonItem itemInfo = titleButtonInfo;
        ImageView nbBtn = titleButtonLayout.findViewById(R.id.ib_right_button);
        ImageView nbIcon = titleButtonLayout.findViewById(R.id.iv_highlight_dot);
        Drawable icDrawable = titleButtonInfo.icon.resolveIcon(getContext());
        // A null icon leaves whatever image the button layout defines.
        if (icDrawable != null) {
            nbBtn.setImageDrawable(icDrawable);
            if (icDrawable instanceof AnimationDrawable) {
                ((AnimationDrawable) icDrawable).start();
            }
        }

        if (itemInfo.tinted) {
            nbBtn.setColorFilter(viewColor);
        }
        setLongClickHint(nbBtn, itemInfo.title.resolveText(getContext()));
        final OnActionListener action = itemInfo.action;
        // Items without an action get no click listener.
        if (action != null) {
            nbBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    action.perform();
                }
            });
        }
        nbIcon.setVisibility(itemInfo.highlighted ? View.VISIBLE : View.GONE);
    }

    /**
     * In View mode, shows the configured left icon tinted and wired, or hides it. In Edit mode,
     * always shows a close icon that returns to the mode before Edit and then calls closeListener.
     */
    private void updateLeftButton() {
        if (titleMode == TitleMode.View) {
            if (leftButtonInfo != null) {
                Drawable leftButtonBgDrawable = leftButtonInfo.icon.resolveIcon(getContext());
                viewMode.leftIcon.setImageDrawable(leftButtonBgDrawable);
                int viewColor2 = hasTintColor ? tintColor
                        : ContextCompat.getColor(
                        getContext(),
                        R.color.th_title_bar_view_mode_button);
                viewMode.leftIcon.setColorFilter(viewColor2);
                viewMode.leftIcon.setOnClickListener(leftButtonInfo.clickListener);
                viewMode.leftIcon.setVisibility(View.VISIBLE);
                viewMode.highlightDot.setVisibility(leftButtonInfo.showHighlightDot ? View.VISIBLE : View.GONE);
            } else {
                viewMode.leftIcon.setVisibility(View.GONE);
            }
        } else if (titleMode == TitleMode.Edit) {
            editMode.leftIcon.setImageResource(R.drawable.th_ic_vector_title_close);
            editMode.leftIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // previousMode holds the mode left when Edit was entered, so Search → Edit →
                    // close returns to Search; a null value falls back to View.
                    if (previousMode != null) {
                        setTitleMode(previousMode);
                    } else {
                        setTitleMode(TitleMode.View);
                    }
                    if (closeListener != null) {
                        closeListener.onClick(view);
                    }
                }
            });
            if (editMode.leftIcon.getVisibility() == View.GONE) {
                editMode.leftIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sets the long-press action: a short toast of the title placed under the button, followed by
     * NetworkUtils.performLongClickFeedback.
     */
    private void setLongClickHint(View button, CharSequence title) {
        button.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
                int[] point = new int[2];
                v.getLocationOnScreen(point);
                int x = point[0];
                int y = point[1];
                // Example: a button at screen x 20 with an offset of 40 gives -20, which is
                // clamped to 0.
                x -= getResources().getDimensionPixelOffset(R.dimen.th_menu_toast_offset_x);
                if (x < 0) {
                    x = 0;
                }
                // The toast's y is the button's top plus its height plus the y offset, which puts
                // it just below the button.
                y += v.getHeight();
                y += getResources().getDimensionPixelOffset(R.dimen.th_menu_toast_offset_y);

                Toast toast = Toast.makeText(TitleBar.this.getContext(), title, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP | Gravity.LEFT, x, y);
                toast.show();
                NetworkUtils.performLongClickFeedback(TitleBar.this.getContext());
                // Returning true consumes the long press.
                return true;
            }
        });
    }

    // ── Mode switching ──
    public final void setTitleMode(TitleMode newMode) {
        // Switching to the current mode does nothing, not even the mode listener call.
        if (titleMode == newMode) return;
        TitleMode oldMode = titleMode;
        titleMode = newMode;
        // Recorded so the Edit close button can go back to it.
        previousMode = oldMode;
        // Refresh runs after the mode is set, so the new panel is filled before it fades in.
        refresh();

        // Animate mode transition (cross-fade)
        View fromView = getModeView(oldMode);
        View toView = getModeView(titleMode);
        if (fromView != null && toView != null) {
            // The arguments are (new, old): the new panel fades in while the old one fades out and
            // is hidden at the end.
            crossFade(toView, fromView);
        }

        // Focus search edit text if entering search mode
        if (titleMode == TitleMode.Search) {
            // Entering Search focuses the field and requests the keyboard implicitly; any other
            // mode drops focus and hides the keyboard.
            searchViews.searchEditText.requestFocus();
            InputMethodManager imm = (InputMethodManager) getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(searchViews.searchEditText, InputMethodManager.SHOW_IMPLICIT);
            }
        } else {
            searchViews.searchEditText.clearFocus();
            InputMethodManager imm = (InputMethodManager) getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
            }
        }

        // The listener is told last, after all view and keyboard changes.
        if (modeListener != null) {
            modeListener.onModeChanged(titleMode);
        }
    }

    /**
     * Also reaches the search text listener through the TextWatcher.
     */
    public void setSearchText(String text) {
        searchViews.searchEditText.setText(text);
    }

    private View getModeView(TitleMode mode) {
        switch (mode) {
            case View:
                return viewMode.root;
            case Edit:
                return editMode.root;
            case Search:
                return searchViews.root;
            default:
                return null;
        }
    }

    /**
     * Fades newView from 0 to 1 and oldView to 0, over 200 ms each, and hides oldView when its
     * fade ends. The hidden view's alpha stays 0 until it is faded in again.
     */
    private static void crossFade(final View newView, final View oldView) {
        newView.setAlpha(0f);
        newView.setVisibility(View.VISIBLE);

        // Clearing the listener matters: a view's animator keeps its listener, so a panel that was
        // last faded out would otherwise be set GONE again when this fade-in ends.
        newView.animate().alpha(1f).setDuration(200).setListener(null);
        oldView.animate().alpha(0f).setDuration(200).setListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                oldView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Returns the navigation bar size in landscape, or 0 if the resource is missing.
     */
    private int getNavigationBarLandscapeWidth() {
        // Looks up the platform dimension by name. getIdentifier returns 0 when the resource is
        // absent, and the method then returns 0.
        Resources resources = getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height_landscape", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    // ── Popup callback interface ──
    public interface TitleBarCallback {
    }
}
