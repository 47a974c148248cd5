/*
 * Shows a prompt naming the number that call assistant blocked. It is started from outside an
 * activity through start(). One button opens the block history and closes the prompt, and the
 * other just closes it.
 */
package com.alsato.boost.callassistant.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alsato.boost.R;
import com.welvelix.common.ui.activity.BaseActivity;

/**
 * After-call alert: once the phone is idle again, it tells which number call assistant blocked
 * and opens the block history.
 */
public class CallIdleAlertActivity extends BaseActivity {
    private static final String EXTRA_PHONE_NUMBER = "phone_number";

    /**
     * The number travels as an intent extra and is read back in onCreate.
     */
    public static void start(Context context, String phoneNumber) {
        Intent intent = new Intent(context, CallIdleAlertActivity.class);
        intent.putExtra(EXTRA_PHONE_NUMBER, phoneNumber);
        // NEW_TASK is needed because the context may be a service or receiver rather than an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.callassistant_idle_alert);
        ((TextView) findViewById(R.id.w1)).setText(getString(R.string.callassistant_call_blocked,
                getIntent().getStringExtra(EXTRA_PHONE_NUMBER)));
        findViewById(R.id.ko).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The history screen is started before this prompt finishes, so the user lands on
                // the history rather than on whatever lay beneath.
                startActivity(new Intent(CallIdleAlertActivity.this, CallBlockHistoryActivity.class));
                finish();
            }
        });
        findViewById(R.id.hb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
