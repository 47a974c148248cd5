package com.alsato.boost.applock.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsato.boost.R;

/**
 * The disguise: a dialog that says the locked app has stopped. A tap on OK goes home; a long
 * press on OK is the secret way to the real lock screen.
 */
public class FakeForceStopDialogView extends LinearLayout {
    private final TextView messageView;
    private FakeForceStopListener listener;

    public FakeForceStopDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.applock_fake_force_stop, this);
        messageView = findViewById(R.id.applock_fake_message);
        View okButton = findViewById(R.id.applock_fake_ok);
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onForceStopConfirmed();
                }
            }
        });
        okButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return listener != null && listener.onDismissRequested();
            }
        });
    }

    public void setAppName(CharSequence appName) {
        messageView.setText(getContext().getString(R.string.applock_app_stopped, appName));
    }

    public void setFakeForceStopListener(FakeForceStopListener listener) {
        this.listener = listener;
    }

    public interface FakeForceStopListener {
        /**
         * @return true when the dialog goes away.
         */
        boolean onDismissRequested();

        void onForceStopConfirmed();
    }
}
