/*
 * Lets the user pick the app language from a fixed list of codes and applies the choice. onCreate
 * builds one single-choice item per entry of languageCodes, using the array index as the item id.
 * It preselects the index that getSavedLanguageIndex finds for the stored code. Picking an item
 * resets the cached ad config and saves the code. It then either kills the process for the
 * system-default entry or applies the new locale and refreshes the app controller, and finally
 * finishes the screen.
 */
package com.alsato.boost.main.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.alsato.boost.R;
import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.common.ui.activity.FinishOnStopActivity;
import com.alsato.boost.common.utils.LanguageUtils;
import com.welvelix.common.Logger2;
import com.welvelix.common.ad.think.AdConfigCache;
import com.welvelix.common.app.AppController;
import com.welvelix.common.ui.thinklist.SingleChoiceListAdapter;
import com.welvelix.common.ui.thinklist.SingleChoiceListItem;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListItem;
import com.welvelix.common.ui.view.TitleBar;
import com.welvelix.common.util.LocaleUtils;

import java.util.ArrayList;
import java.util.List;

public class ChooseLanguageActivity extends FinishOnStopActivity {
    private static final Logger2 log = Logger2.createLogger(ChooseLanguageActivity.class);

    /**
     * The click listener receives an entry's position as the item index and looks the code back up
     * by that index. The saved preference holds the code, not the position.
     */
    private String[] languageCodes = new String[]{
            null, // For following system setting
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ay);

        TitleBar titleBar = findViewById(R.id.sa);
        titleBar.getConfigure().setTitle(TitleBar.TitleMode.View, R.string.cs)
                .setBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).apply();

        List<ThinkListItem> itemList = new ArrayList<>();
        for (int i = 0; i < languageCodes.length; i++) {
            String languageDisplayName = LanguageUtils.getLanguageDisplayName(this, languageCodes[i]);
            // In this mode each non-null entry shows its code after the display name, for example
            // a suffix of " {de}".
            if (AppPrefs.isAlwaysAddShortcutEnabled(this) && languageCodes[i] != null) {
                languageDisplayName += " {" + languageCodes[i] + "}";
            }

            final SingleChoiceListItem item = new SingleChoiceListItem(this, i, languageDisplayName);
            item.setThinkItemClickListener(languageClickListener);
            itemList.add(item);
        }

        ThinkList thinkList = this.findViewById(R.id.sv);
        SingleChoiceListAdapter adapter = new SingleChoiceListAdapter(itemList, getSavedLanguageIndex());
        thinkList.setAdapter(adapter);
    }

    private int getSavedLanguageIndex() {
        String languageCode = AppPrefs.getLanguage(this);
        // When no code is stored, the system-default item at index 0 is selected.
        if (languageCode == null) {
            return 0;
        }

        // The search starts at 1 because entry 0 is null and would throw on equals. A stored code
        // that is not in the list also falls back to index 0.
        for (int i = 1; i < languageCodes.length; i++) {
            if (languageCodes[i].equals(languageCode)) {
                return i;
            }
        }

        return 0;
    }

    private final ThinkListItem.ThinkItemClickListener languageClickListener = new ThinkListItem.ThinkItemClickListener() {
        @Override
        public void onThinkItemClick(int index, int pos) {
            // 更换语言后，立即更新广告配置
            AdConfigCache adConfigCache = AdConfigCache.getInstance(ChooseLanguageActivity.this);
            adConfigCache.configProxy.putLong(adConfigCache.context, "RefreshedTimeStamp", 0L);
            adConfigCache.configProxy.putString(adConfigCache.context, "VersionTag", AdConfigCache.VERSION_TAG);

            AppPrefs.setLanguage(ChooseLanguageActivity.this, languageCodes[index]);
            log.info("Change language to " + languageCodes[index]);

            // For the system-default entry the process is killed instead of a locale being applied
            // in place. The null code has already been saved above.
            if (index == 0) {
                android.os.Process.killProcess(android.os.Process.myPid());
            } else {
                // The chosen locale is assigned to LocaleUtils.locale before applyLocale runs on
                // the application context, and the app controller is refreshed after that.
                LocaleUtils.locale = LanguageUtils.toLocale(languageCodes[index]);
                LocaleUtils.applyLocale(getApplicationContext());
                AppController.getInstance().refresh();
            }

            finish();
        }
    };
}
