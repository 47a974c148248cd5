/*
 * A developer screen that reads the current license info from the shared LicenseController and
 * shows it as a read-only list. It shows the license status and the pro flag, plus the start and
 * end times when the license is a subscription. It also offers an item that wipes the cached
 * license. The list is built once in onCreate, so after the cache is cleared the shown rows keep
 * their old values until the activity is created again.
 */
package com.alsato.boost.main.ui.activity.developer;

import android.os.Bundle;
import android.view.View;

import com.alsato.boost.R;
import com.alsato.boost.common.ui.activity.FinishOnStopActivity;
import com.welvelix.common.ui.thinklist.ClickableItem;
import com.welvelix.common.ui.thinklist.ThinkListItem;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListAdapter;
import com.welvelix.common.ui.thinklist.ToggleItem;
import com.welvelix.common.ui.thinklist.ValueItem;
import com.welvelix.common.ui.view.TitleBar;
import com.welvelix.license.core.LicenseController;
import com.welvelix.license.core.model.LicenseState;
import com.welvelix.license.core.model.LicenseStatus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LicenseDeveloperActivity extends FinishOnStopActivity {

    /**
     * Set in onCreate before the license info is read, so it is non-null for the rest of the
     * activity's life.
     */
    private LicenseController licenseManager;

    /**
     * Action id 1 matches the id given to the "Clear cached license" item. The handler writes null
     * under the "LicenseInfo" key through the controller's configProxy, and it does not rebuild
     * the visible rows.
     */
    private ThinkListItem.ThinkItemClickListener clearCacheListener = new ThinkListItem.ThinkItemClickListener() {
        @Override
        public final void onThinkItemClick(int position, int actionId) {
            if (actionId == 1) {
                final LicenseController licenseController = LicenseController.getInstance(LicenseDeveloperActivity.this);
                // Drop the cached license info
                licenseController.configProxy.putString(licenseController.context, "LicenseInfo", null);
            }
        }
    };

    private ToggleItem.ToggleButtonClickListener itemSwitchListener = new ToggleItem.ToggleButtonClickListener() {
        @Override
        public final boolean onToggleButtonClicked(int itemId, boolean oldState) {
            return true;
        }

        @Override
        public final void onToggleButtonSwitched(int itemId, boolean oldSwitchState) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        licenseManager = LicenseController.getInstance(this);
        setContentView(R.layout.a6);
        TitleBar titleBar = (TitleBar) findViewById(R.id.sa);
        titleBar.getConfigure().setTitle(TitleBar.TitleMode.View, "Ads")
                .setBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        finish();
                    }
                })
                .apply();

        // Can be null; in that case only the clear-cache item is added to the list.
        LicenseState.LicenseInfo licenseInfo = licenseManager.getLicenseInfo();

        List<ThinkListItem> thinkItemList = new ArrayList<>();
        if (licenseInfo != null) {
            // Every status other than OK is shown as "Pending", not under its own name.
            thinkItemList.add(new ValueItem(LicenseDeveloperActivity.this, "License Status", licenseInfo.licenseStatus == LicenseStatus.OK ? "OK" : "Pending"));

            thinkItemList.add(new ValueItem(LicenseDeveloperActivity.this, "is Pro License", licenseInfo.isProLicense() ? "YES" : "NO"));

            // Only the subscription subtype carries start and expire times, so other license kinds
            // get no time row.
            if (licenseInfo instanceof LicenseState.SubscriptionLicenseInfo) {
                LicenseState.SubscriptionLicenseInfo subscriptionLicenseInfo = (LicenseState.SubscriptionLicenseInfo) licenseInfo;
                long stamptime = System.currentTimeMillis();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年-MM月dd日-HH时mm分ss秒", Locale.getDefault());
                Date date = new Date(stamptime);
                System.out.println(simpleDateFormat.format(date));
                // Both times use the same pattern and default locale, joined with a dash on its
                // own line between them.
                thinkItemList.add(new ValueItem(LicenseDeveloperActivity.this, "Sub start & end time", simpleDateFormat.format(subscriptionLicenseInfo.startTime) + "\n-\n" + simpleDateFormat.format(subscriptionLicenseInfo.expireTime)));
            }
        }

        // Id 1 here is what clearCacheListener checks before acting.
        ClickableItem clearCacheItem = new ClickableItem(this, 1, "Clear cached license");
        clearCacheItem.setThinkItemClickListener(clearCacheListener);
        thinkItemList.add(clearCacheItem);


        ThinkList thinkList = (ThinkList) findViewById(R.id.ss);
        thinkList.setAdapter(new ThinkListAdapter(thinkItemList));

    }


}
