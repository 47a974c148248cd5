/*
 * Full-screen URL editor, opened with a starting URL and answering with the chosen URL as an
 * activity result. Each edit of the text field asks the presenter for suggestions. The presenter
 * answers through showSuggestions or filterSuggestions, which feed SuggestionAdapter. Shortcut
 * buttons insert URL fragments or move the cursor. The go icon, the keyboard done or enter key,
 * and a suggestion click all end in goToWebPage, which sets RESULT_OK with a "url" extra and
 * finishes.
 */
package com.alsato.boost.securebrowser.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.R;
import com.alsato.boost.securebrowser.business.BrowserThemeUtils;
import com.alsato.boost.securebrowser.business.BrowserUtils;
import com.alsato.boost.securebrowser.model.SuggestionItem;
import com.alsato.boost.securebrowser.ui.adapter.SuggestionAdapter;
import com.alsato.boost.securebrowser.ui.contract.EditUrlContract;
import com.alsato.boost.securebrowser.ui.presenter.WebBrowserEditUrlPresenter;
import com.welvelix.common.ui.mvp.annotation.PresenterBinding;

@PresenterBinding(value = WebBrowserEditUrlPresenter.class)
public class WebBrowserEditUrlActivity extends SecureBrowserBaseActivity<EditUrlContract.EditUrlPresenter>
        implements View.OnClickListener, EditUrlContract.EditUrlView {

    /**
     * Package-private so the anonymous listeners and the text watcher below can read it.
     */
    EditText urlEditText;

    private SuggestionAdapter suggestionAdapter;

    /**
     * The caller must handle request code 5 in onActivityResult to read the "url" extra that
     * goToWebPage returns.
     */
    public static void start(Activity context, String url) {
        Intent intent = new Intent(context, WebBrowserEditUrlActivity.class);
        intent.putExtra("url", url);
        context.startActivityForResult(intent, 5);
        // Zero animation ids turn off the opening transition; finish does the same for closing.
        context.overridePendingTransition(0, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If super.onCreate has already finished the activity, the layout setup is skipped.
        // suggestionAdapter then stays null, which the null checks in onDestroy and the view
        // callbacks allow for.
        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.ch);

        findViewById(R.id.y7).setOnClickListener(this);
        findViewById(R.id.uz).setOnClickListener(this);
        findViewById(R.id.u_).setOnClickListener(this);
        findViewById(R.id.x9).setOnClickListener(this);
        findViewById(R.id.i9).setOnClickListener(this);
        findViewById(R.id.i_).setOnClickListener(this);

        LinearLayout shortcutBarLayout = findViewById(R.id.l9);
        View toolBarSeparator = findViewById(R.id.yv);
        RelativeLayout defaultShortcutBar = findViewById(R.id.nv);
        shortcutBarLayout.setBackgroundColor(BrowserThemeUtils.getBackgroundColor(this));
        toolBarSeparator.setBackgroundColor(BrowserThemeUtils.getBackgroundColor(this));
        defaultShortcutBar.setBackgroundResource(BrowserThemeUtils.getBackgroundDrawableRes(this));

        urlEditText = findViewById(R.id.e9);
        urlEditText.setOnEditorActionListener(editorActionListener);
        // The watcher is attached before the initial setText below, so that call also triggers a
        // first suggestion query.
        urlEditText.addTextChangedListener(urlTextWatcher);
        urlEditText.setHintTextColor(BrowserUtils.isDarkModeEnabled(this) ? getResources().getColor(R.color.b5) : getResources().getColor(R.color.b9));
        // The hint text and both icons use the same dark-mode colour choice.
        int iconColor = getResources().getColor(BrowserUtils.isDarkModeEnabled(this) ? R.color.b5 : R.color.b9);
        ((ImageView) findViewById(R.id.g5)).setColorFilter(iconColor);
        ((ImageView) findViewById(R.id.g9)).setColorFilter(iconColor);
        findViewById(R.id.g5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the field also fires the watcher, which then queries suggestions for an
                // empty string.
                urlEditText.setText(null);
            }
        });
        findViewById(R.id.g9).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToWebPage(urlEditText.getText().toString());
            }
        });

        RecyclerView suggestionRecyclerView = findViewById(R.id.ot);
        suggestionRecyclerView.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        suggestionRecyclerView.setLayoutManager(linearLayoutManager);

        suggestionAdapter = new SuggestionAdapter(this, suggestionListener);
        // The adapter starts locked, and the first showSuggestions or filterSuggestions call
        // unlocks it.
        suggestionAdapter.locked = true;
        suggestionRecyclerView.setAdapter(suggestionAdapter);

        String url = getIntent().getStringExtra("url");
        urlEditText.setText(url);
        urlEditText.requestFocus();
        // With focus and everything selected, typing replaces the whole incoming URL.
        urlEditText.selectAll();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs on every finish path, including goToWebPage, so the closing transition is always
        // disabled.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onDestroy() {
        // Filter and suggestion item are cleared before the base class tears down the activity.
        if (suggestionAdapter != null) {
            suggestionAdapter.setFilter(null);
            suggestionAdapter.setSuggestionItem(null);
        }

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.y7: {
                // Text is inserted at the selection start without replacing any selected range.
                // With "example" and the cursor at 7, the .com button gives "example.com".
                int start = urlEditText.getSelectionStart();
                Editable editable = urlEditText.getText();
                editable.insert(start, "www");
                break;
            }
            case R.id.uz: {
                int start = urlEditText.getSelectionStart();
                urlEditText.getText().insert(start, ".");
                break;
            }
            case R.id.u_: {
                int start = urlEditText.getSelectionStart();
                urlEditText.getText().insert(start, ".com");
                break;
            }
            case R.id.x9: {
                int start = urlEditText.getSelectionStart();
                urlEditText.getText().insert(start, "/");
                break;
            }
            case R.id.i9:
                // The cursor moves left by one only when it is not at 0; setSelection with one
                // index collapses any selected range there.
                if (urlEditText.getSelectionStart() > 0) {
                    urlEditText.setSelection(urlEditText.getSelectionStart() - 1);
                }
                break;
            case R.id.i_:
                // The cursor moves right only while it is before the end; at the end, the button
                // does nothing.
                if (urlEditText.getSelectionStart() < urlEditText.length()) {
                    urlEditText.setSelection(urlEditText.getSelectionStart() + 1);
                }
                break;
        }
    }

    @Override
    public final void showSuggestions(SuggestionItem suggestionItem) {
        // Both presenter callbacks unlock the adapter before handing it new data, and both skip
        // the adapter when it was never created.
        if (suggestionAdapter != null) {
            suggestionAdapter.locked = false;
            suggestionAdapter.setSuggestionItem(suggestionItem);
        }
    }

    @Override
    public final void filterSuggestions(String filter) {
        if (suggestionAdapter != null) {
            suggestionAdapter.locked = false;
            suggestionAdapter.setFilter(filter);
        }
    }

    @Override
    public final Context getContext() {
        return this;
    }

    /**
     * The raw field text is returned as entered; no URL checks or normalising happen here.
     */
    private void goToWebPage(String url) {
        Intent data = new Intent();
        data.putExtra("url", url);
        setResult(RESULT_OK, data);
        finish();
    }

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // The event is null for a pure IME action, so it is checked before its key code is
            // read. Returning true consumes the action.
            if ((actionId == EditorInfo.IME_ACTION_DONE) || ((event != null) && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                goToWebPage(urlEditText.getText().toString());
                return true;
            }
            return false;
        }
    };

    private TextWatcher urlTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The full current text is sent on each change, not just the changed part, so the
            // presenter always works on the whole URL.
            presenterDelegate.getPresenter().querySuggestions(urlEditText.getText().toString());
        }
    };

    private SuggestionAdapter.SuggestionListener suggestionListener = new SuggestionAdapter.SuggestionListener() {
        @Override
        public void onSuggestionClick(String url) {
            // A chosen suggestion is returned directly, without being copied into the text field
            // first.
            goToWebPage(url);
        }
    };
}
