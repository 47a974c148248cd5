/*
 * Started by AntivirusSyncReceiver with four extras, from which it rebuilds the AppThreatItem. It
 * shows the app icon, the app name and the threat name coloured by level. Uninstall hands the
 * package to the system uninstall screen. Ignore adds the item to the ignore list without the
 * whitelist flag. Both buttons close the screen.
 */
package com.alsato.boost.antivirus.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alsato.boost.R;
import com.alsato.boost.antivirus.core.AntivirusDataHelper;
import com.alsato.boost.antivirus.model.AppThreatItem;
import com.alsato.boost.antivirus.model.ThreatItem;
import com.alsato.boost.applock.model.AppInfo;
import com.bumptech.glide.Glide;
import com.welvelix.common.ui.activity.BaseActivity;

/**
 * Realtime protection found a threat in a newly installed app: uninstall it, or ignore it.
 */
public class RealtimeVirusDetectedActivity extends BaseActivity {
    /**
     * These extra keys form the contract with AntivirusSyncReceiver, which fills them.
     */
    public static final String EXTRA_PACKAGE_NAME = "package_name";
    public static final String EXTRA_APP_NAME = "app_name";
    public static final String EXTRA_THREAT_NAME = "threat_name";
    public static final String EXTRA_LEVEL = "level";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.antivirus_realtime_detected);
        Intent intent = getIntent();
        final String packageName = intent.getStringExtra(EXTRA_PACKAGE_NAME);
        // If the level extra is missing, the level falls back to LEVEL_MALWARE, so the threat
        // shows in the malware colour.
        final AppThreatItem item = new AppThreatItem(packageName, intent.getStringExtra(EXTRA_APP_NAME),
                intent.getStringExtra(EXTRA_THREAT_NAME), intent.getIntExtra(EXTRA_LEVEL, ThreatItem.LEVEL_MALWARE));

        Glide.with(this).load(new AppInfo(packageName)).into((ImageView) findViewById(R.id.antivirus_realtime_icon));
        ((TextView) findViewById(R.id.antivirus_realtime_app)).setText(item.title);
        TextView threatView = findViewById(R.id.antivirus_realtime_threat);
        threatView.setText(item.description);
        // Malware uses color z and any other level uses a3, the same rule the list adapters use.
        threatView.setTextColor(ContextCompat.getColor(this, item.level == ThreatItem.LEVEL_MALWARE ? R.color.z : R.color.a3));

        findViewById(R.id.antivirus_realtime_uninstall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DELETE with a "package:" URI opens the system uninstall prompt. The
                // screen closes without waiting for the outcome.
                startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName)));
                finish();
            }
        });
        findViewById(R.id.antivirus_realtime_ignore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With whitelist false, only the key "0:" + package is ignored, so a file or
                // process threat from the same package is still reported.
                AntivirusDataHelper.getInstance(RealtimeVirusDetectedActivity.this).addItem(item, false);
                finish();
            }
        });
    }
}
