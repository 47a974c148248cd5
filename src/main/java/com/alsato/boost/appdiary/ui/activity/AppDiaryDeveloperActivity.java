/*
 * Debug screen with a single list entry that builds a daily report on demand through
 * AppDiaryFeature and opens it in AppDiaryReportActivity, without waiting for the notification.
 * The entry is a ClickableItem with id 1, and its clicks go to the itemClickListener field.
 */
package com.alsato.boost.appdiary.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.alsato.boost.R;
import com.alsato.boost.appdiary.business.AppDiaryFeature;
import com.alsato.boost.appdiary.model.AppUsageReport;
import com.alsato.boost.common.ui.activity.FinishOnStopActivity;
import com.welvelix.common.ui.thinklist.ClickableItem;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListAdapter;
import com.welvelix.common.ui.thinklist.ThinkListItem;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class AppDiaryDeveloperActivity extends FinishOnStopActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.c_);

		TitleBar titleBar = findViewById(R.id.sa);
		titleBar.getConfigure()
				.setTitle(TitleBar.TitleMode.View, "App Diary")
				.setBackButtonClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				})
				.apply();

		List<ThinkListItem> thinkListItems = new ArrayList<>();
		ClickableItem clickableItem = new ClickableItem(this, 1, "Show Daily Report");
		clickableItem.setThinkItemClickListener(itemClickListener);
		thinkListItems.add(clickableItem);

		ThinkList thinkList = findViewById(R.id.sh);
		ThinkListAdapter appDetectionAdapter = new ThinkListAdapter(thinkListItems);
		thinkList.setAdapter(appDetectionAdapter);
	}

	/**
	 * Field initializers run during construction, so this listener is already set when onCreate
	 * attaches it, even though it is declared further down.
	 */
	private final ThinkListItem.ThinkItemClickListener itemClickListener = new ThinkListItem.ThinkItemClickListener() {
		@Override
		public void onThinkItemClick(int itemPosition, int itemId) {
			// Dispatches on the id given to ClickableItem, not on the item position. Ids without a
			// case are ignored.
			switch (itemId) {
				case 1:
					// The report is created synchronously inside the click and handed to
					// startReport, which also cancels any posted report notification.
					AppUsageReport report = AppDiaryFeature.getInstance(AppDiaryDeveloperActivity.this).createDailyReport();
					AppDiaryReportActivity.startReport(AppDiaryDeveloperActivity.this, report);
					break;
			}
		}
	};
}
