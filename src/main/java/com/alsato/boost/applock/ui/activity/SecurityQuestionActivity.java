/*
 * Reads a question and an answer from two fields and, on save, stores both through
 * AppLockPreferences, turns security on and closes the screen. Nothing is stored unless both
 * fields are non-empty after trimming.
 */
package com.alsato.boost.applock.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alsato.boost.R;
import com.alsato.boost.applock.config.AppLockPreferences;
import com.welvelix.common.ui.activity.BaseActivity;
import com.welvelix.common.ui.view.TitleBar;

/**
 * Sets the question and answer that let the user in when the pattern is forgotten.
 */
public class SecurityQuestionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.applock_security_question);
        ((TitleBar) findViewById(R.id.sa)).getConfigure().setTitle(TitleBar.TitleMode.View, R.string.ue)
                .setBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).apply();
        final EditText questionInput = findViewById(R.id.applock_question_input);
        final EditText answerInput = findViewById(R.id.applock_answer_input);
        findViewById(R.id.applock_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String question = questionInput.getText().toString().trim();
                String answer = answerInput.getText().toString().trim();
                // Either field empty or only spaces returns with no message and leaves the screen
                // open so the user can fill it in.
                if (TextUtils.isEmpty(question) || TextUtils.isEmpty(answer)) {
                    return;
                }
                AppLockPreferences preferences = AppLockPreferences.getInstance(SecurityQuestionActivity.this);
                // The question is stored first on its own, then again with the answer, and only
                // after both is the security flag set to true.
                preferences.setSecurityQuestion(question);
                preferences.setSecurityAnswer(question, answer);
                preferences.setSecurityEnabled(true);
                finish();
            }
        });
    }
}
