/*
 * Builds the settings screen as two lists: a main list of feature entries, where the charge
 * monitor and auto boost rows appear only when BoostSettings reports them available, and a second
 * list with temperature unit, language and about rows. Every clickable row shares one click
 * listener that switches on the item id, so ids must stay distinct across both lists; the auto
 * boost row is a toggle with its own listener. onCreate builds both adapters, and onStart
 * refreshes the toolbar and language values each time the screen becomes visible. The temperature
 * unit dialog saves the choice to AppPrefs and has the activity rebuild the second list.
 */
package com.alsato.boost.main.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.alsato.boost.R;
import com.alsato.boost.antivirus.ui.activity.AntivirusSettingsActivity;
import com.alsato.boost.autoboost.business.AutoBoostController;
import com.alsato.boost.autoboost.core.AutoBoostManager;
import com.alsato.boost.chargemonitor.ui.activity.ChargeMonitorSettingActivity;
import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.common.BoostSettings;
import com.alsato.boost.common.utils.LanguageUtils;
import com.alsato.boost.common.ui.activity.FinishOnStopActivity;
import com.alsato.boost.main.ui.contract.SettingsPresenterContract;
import com.alsato.boost.main.ui.contract.SettingsViewContract;
import com.alsato.boost.main.ui.presenter.SettingsPresenter;
import com.alsato.boost.shortcutboost.shortcut.ShortcutCreator;
import com.alsato.boost.toolbar.ToolbarSettings;
import com.alsato.boost.toolbar.ui.activity.ToolbarSettingActivity;
import com.welvelix.common.track.AnalyticsTracker;
import com.welvelix.common.ui.mvp.annotation.PresenterBinding;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.ui.thinklist.ClickableItem;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListAdapter;
import com.welvelix.common.ui.thinklist.ThinkListItem;
import com.welvelix.common.ui.thinklist.ToggleItem;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

@PresenterBinding(value = SettingsPresenter.class)
public class SettingsActivity extends FinishOnStopActivity<SettingsPresenterContract> implements SettingsViewContract {
    /**
     * Codes that the stored language is matched against. Index 0 is null, and getLanguageName
     * loops from index 1, so the null entry never reaches equals().
     */
    private static String[] languageCodes = new String[]{
        null,
        "en",
        "ar",
        "de",
        "es",
        "fr",
        "hi",
        "in",
        "it",
        "ja",
        "ko",
        "pt",
        "ru",
        "th",
        "tr",
        "vi",
        "zh",
        "zh_TW",
        "zh_HK"
    };

    /**
     * Ids 1 to 6 belong to the main list and 101 to 103 to the second list. Both lists send clicks
     * through itemClickListener, so a duplicate id would send two rows to the same case.
     */
    private static final int ITEM_ID_CHARGE_MONITOR = 1;
    private static final int ITEM_ID_AUTO_BOOST = 2;
    private static final int ITEM_ID_TOOL_BAR = 3;
    private static final int ITEM_ID_CLEAN_NOTIFICATION = 4;
    private static final int ITEM_ID_SECURITY = 5;
    private static final int ITEM_ID_ADDSHORTCUT = 6;
    private static final int ITEM_ID_TEMPERATURE_UNIT = 101;
    private static final int ITEM_ID_LANGUAGE = 102;
    private static final int ITEM_ID_ABOUT = 103;
    
    /**
     * Kept so onStart can look up rows by id and set their values. unitListAdapter is replaced on
     * every initUnitItems call.
     */
    private ThinkListAdapter mainListAdapter;
    private ThinkListAdapter unitListAdapter;
    
    private final ThinkListItem.ThinkItemClickListener itemClickListener = new ThinkListItem.ThinkItemClickListener() {
        
        @Override
        public final void onThinkItemClick(int position, int id) {
            Intent intent;
            // Ids with no matching case are ignored.
            switch (id) {
            case ITEM_ID_ABOUT:
                intent = new Intent(SettingsActivity.this, AboutActivity.class);
                startActivity(intent);
                return;
            case ITEM_ID_LANGUAGE:
                intent = new Intent(SettingsActivity.this, ChooseLanguageActivity.class);
                startActivity(intent);
                return;
            case ITEM_ID_TEMPERATURE_UNIT:
                // The dialog saves the unit itself and then calls initUnitItems on this activity,
                // so nothing is refreshed here.
                TemperatureUnitDialog.newInstance().showSafely(SettingsActivity.this, "TemperatureUnitDialogFragment");
                return;
            case ITEM_ID_ADDSHORTCUT:
                ShortcutCreator shortcutCreator = new ShortcutCreator(SettingsActivity.this);
                // API level 26 (Android 8.0) and later take the compat shortcut path. Older
                // releases use the legacy one.
                if (Build.VERSION.SDK_INT >= 26) {
                    ShortcutCreator.addCompatShortcut(shortcutCreator.context);
                } else {
                    ShortcutCreator.addLegacyShortcut(shortcutCreator.context);
                }
                return;
            case ITEM_ID_SECURITY:
                intent = new Intent(SettingsActivity.this, AntivirusSettingsActivity.class);
                startActivity(intent);
                return;
            case ITEM_ID_CLEAN_NOTIFICATION:
                intent = new Intent(SettingsActivity.this, NotificationSettingActivity.class);
                startActivity(intent);
                return;
            case ITEM_ID_TOOL_BAR:
                intent = new Intent(SettingsActivity.this, ToolbarSettingActivity.class);
                startActivity(intent);
                return;
            case ITEM_ID_CHARGE_MONITOR:
                intent = new Intent(SettingsActivity.this, ChargeMonitorSettingActivity.class);
                startActivity(intent);
                return;
            default:
                break;
            }
        }
    };
    
    private final ToggleItem.ToggleButtonClickListener toggleListener = new ToggleItem.ToggleButtonClickListener() {
        
        @Override
        public final boolean onToggleButtonClicked(int id, boolean isChecked) {
            return true;
        }

        @Override
        public final void onToggleButtonSwitched(int id, boolean isChecked) {
            // Only the auto boost toggle is handled. Enabling goes through AutoBoostManager.
            // Disabling writes the flag through AutoBoostController with the manager's context and
            // records an analytics event tagged where=OpenSetting.
            if (id == ITEM_ID_AUTO_BOOST) {
                if (isChecked) {
                    AutoBoostManager.getInstance(SettingsActivity.this).enableAutoBoost();
                } else {
                    AutoBoostController.setAutoBoostEnabled(AutoBoostManager.getInstance(SettingsActivity.this).context, false);
                    AnalyticsTracker.getInstance().sendEvent("disable_auto_boost", new AnalyticsTracker.EventParams().add("where", "OpenSetting").params);
                }
            }
        }
    };
    
    /**
     * Maps the stored language to a display name. A stored code found in languageCodes yields that
     * code's name, and anything else, including no stored value, falls back to the display name
     * for null. For example, a stored "de" matches index 3 and is passed on, while a stored "xx"
     * finds no match and ends at the final return.
     */
    private String getLanguageName() {
        String language = AppPrefs.getLanguage(this);
        for (int i = 1; i < languageCodes.length; i++) {
            if (languageCodes[i].equals(language)) {
                language = languageCodes[i];
                return LanguageUtils.getLanguageDisplayName(this, language);
            }
        }
        return LanguageUtils.getLanguageDisplayName(this, null);
    }
    
    /**
     * Rebuilds the second list from scratch with a new adapter, so it shows the current
     * temperature unit and language. It is called from onCreate and again after the temperature
     * dialog saves a choice.
     */
    private void initUnitItems() {
        List<ThinkListItem> items = new ArrayList<>();
        ClickableItem item = new ClickableItem(this, ITEM_ID_TEMPERATURE_UNIT, getString(R.string.oc));
        String value;
        // Unit 1 is Celsius, anything else is Fahrenheit
        if (AppPrefs.getTemperatureUnit(this) == 1) {
            value = "℃";
        } else {
            value = "℉";
        }
        item.setValue(value);
        item.setThinkItemClickListener(itemClickListener);
        items.add(item);
        item = new ClickableItem(this, ITEM_ID_LANGUAGE, getString(R.string.cs));
        value = getLanguageName();
        item.setValue(value);
        item.setThinkItemClickListener(itemClickListener);
        items.add(item);
        item = new ClickableItem(this, ITEM_ID_ABOUT, getString(R.string.ac));
        item.setThinkItemClickListener(itemClickListener);
        items.add(item);
        // Setting a fresh adapter replaces the previous rows instead of updating them in place.
        this.unitListAdapter = new ThinkListAdapter(items);
        ((ThinkList) findViewById(R.id.sf)).setAdapter(this.unitListAdapter);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c5);
        ((TitleBar) findViewById(R.id.sa)).getConfigure().setTitle(TitleBar.TitleMode.View, R.string.ug).setBackButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingsActivity.this.finish();
            }
        }).apply();
        // Rows are added in display order. The charge monitor and auto boost rows are conditional,
        // so the main list holds four to six rows.
        List<ThinkListItem> items = new ArrayList<>();
        ClickableItem item;
        if (BoostSettings.isChargeMonitorAvailable(this)) {
            item = new ClickableItem(this, ITEM_ID_CHARGE_MONITOR, getString(R.string.cy));
            item.setThinkItemClickListener(itemClickListener);
            items.add(item);
        }
        if (BoostSettings.isAutoBoostAvailable(this)) {
            // The toggle starts in the state AutoBoostController currently reports, read through
            // the manager's context.
            ToggleItem toggleItem = new ToggleItem(this, ITEM_ID_AUTO_BOOST, getString(R.string.z8), AutoBoostController.isAutoBoostEnabled(AutoBoostManager.getInstance(this).context));
            toggleItem.setComment(getString(R.string.ky));
            toggleItem.setToggleButtonClickListener(toggleListener);
            items.add(toggleItem);
        }
        item = new ClickableItem(this, ITEM_ID_TOOL_BAR, getString(R.string.a0q));
        item.setThinkItemClickListener(itemClickListener);
        items.add(item);
        item = new ClickableItem(this, ITEM_ID_CLEAN_NOTIFICATION, getString(R.string.a08));
        item.setThinkItemClickListener(itemClickListener);
        items.add(item);
        item = new ClickableItem(this, ITEM_ID_SECURITY, getString(R.string.z4));
        item.setThinkItemClickListener(itemClickListener);
        items.add(item);
        item = new ClickableItem(this, ITEM_ID_ADDSHORTCUT, getString(R.string.a0j));
        item.setComment(getString(R.string.e9));
        item.setThinkItemClickListener(itemClickListener);
        items.add(item);
        mainListAdapter = new ThinkListAdapter(items);
        ((ThinkList) findViewById(R.id.sc)).setAdapter(mainListAdapter);
        // Must run after setContentView, because it looks up R.id.sf in the inflated layout.
        initUnitItems();
    }
    
    @Override
    public void onStart() {
        // The toolbar and language rows are always added, so the findItemById casts below find
        // them. Their values are re-read on every start, so changes made on other screens show
        // when the user comes back.
        super.onStart();
        ((ClickableItem) mainListAdapter.findItemById(ITEM_ID_TOOL_BAR)).setValue(ToolbarSettings.isEnabled(this) ? this.getString(R.string.ym) : this.getString(R.string.yl));
        ((ClickableItem) unitListAdapter.findItemById(ITEM_ID_LANGUAGE)).setValue(this.getLanguageName());
    }
    
    /**
     * Lets the user pick the temperature unit from two rows. Its row ids are 0 for ℃ and 1 for ℉,
     * which differ from the unit values saved in AppPrefs.
     */
    public static final class TemperatureUnitDialog extends BaseDialogFragment<SettingsActivity> {
        public static TemperatureUnitDialog newInstance() {
            return new TemperatureUnitDialog();
        }
        
        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            List<BaseDialogFragment.DialogListItem> dialogList = new ArrayList<>();
            dialogList.add(new BaseDialogFragment.DialogListItem(0, "℃"));
            dialogList.add(new BaseDialogFragment.DialogListItem(1, "℉"));
            BaseDialogFragment.Builder thinkDialogBuilder = new BaseDialogFragment.Builder(getActivity()).setTitle(R.string.oc);
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    // getActivity returns null once the fragment is detached, and in that case the
                    // choice is dropped without saving.
                    SettingsActivity activity = (SettingsActivity) TemperatureUnitDialog.this.getActivity();
                    if (activity == null) {
                        return;
                    }
                    // Stored unit: 1 for Celsius, 2 for Fahrenheit
                    switch (which) {
                    default:
                        break;
                    // Case 1 stores 2 and case 0 stores 1, which maps the dialog choice onto the
                    // stored unit. initUnitItems then redraws the ℃ or ℉ value.
                    case 1:
                        AppPrefs.setTemperatureUnit(activity, 2);
                        activity.initUnitItems();
                        break;
                    case 0:
                        AppPrefs.setTemperatureUnit(activity, 1);
                        activity.initUnitItems();
                        break;
                    }
                }
            };
            return thinkDialogBuilder.setItems(dialogList, listener).create();
        }
    }
}
