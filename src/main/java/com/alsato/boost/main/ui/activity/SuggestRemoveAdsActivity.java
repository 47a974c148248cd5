/*
 * Shows a remove-ads offer screen built on the license upgrade activity and run in REMOVE_ADS
 * presenter mode. When the presenter reports options, the first one is kept in product. The
 * flashing button then buys it, or, if no option has arrived yet, opens FCLicenseUpgradeActivity
 * and closes this screen. The screen also closes when the presenter reports an existing pro
 * license or a finished upgrade.
 */
package com.alsato.boost.main.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsato.boost.R;
import com.alsato.boost.common.AppPrefs;
import com.welvelix.common.Logger2;
import com.welvelix.common.ui.view.FlashButton;
import com.welvelix.license.core.model.UpgradeOption;
import com.welvelix.license.ui.presenter.LicenseUpgradePresenter;
import com.welvelix.license.ui.upgrade.LicenseUpgradeActivity;

import java.util.List;

public class SuggestRemoveAdsActivity extends LicenseUpgradeActivity {
	private static final Logger2 log = Logger2.createLogger(SuggestRemoveAdsActivity.class);
	/**
	 * Null until showUpgradeOptions receives a non-empty list. The button checks it to choose
	 * between buying and opening the full upgrade screen.
	 */
	private UpgradeOption product = null;
	
	@Override
	public final void initViews() {
		TextView textView = (TextView)findViewById(R.id.uq);
		String key = getString(R.string.hl);
		// The string resource is parsed as HTML so that its markup is rendered.
		textView.setText(Html.fromHtml(key));
		FlashButton flashButton = (FlashButton)findViewById(R.id.bz);
		ImageView imageView = (ImageView)findViewById(R.id.hb);
		imageView.setOnClickListener(new View.OnClickListener(){
					@Override
					public final void onClick(View view){
						SuggestRemoveAdsActivity.this.finish();
					}
				});
		flashButton.setFlashEnabled(true);
		flashButton.setOnClickListener(new View.OnClickListener(){
					@Override
					public final void onClick(View view){
						if (product == null){
							Intent intent =  new Intent(SuggestRemoveAdsActivity.this, FCLicenseUpgradeActivity.class);
							startActivity(intent);
							finish();
						} else {
							SuggestRemoveAdsActivity.this.presenterDelegate.getPresenter().purchase(product);
						}
					}
				});
	}
	
	@Override
	public final int getLayoutResId() {
		return R.layout.cc;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppPrefs.setShouldShowSuggestRemoveAds(this);
	}
	
	@Override
	public final void initTitleBar() {}
	
	@Override
	public final int getPresenterMode() {
		return LicenseUpgradePresenter.UpgradeMode.REMOVE_ADS;
	}
	
	@Override
	public final void showUpgradeOptions(List<UpgradeOption> upgradeOptionList, int upgradeMode) {
		// A null or empty list leaves any earlier product in place. Otherwise only the first
		// option is kept, and later ones are ignored.
		if (upgradeOptionList == null || upgradeOptionList.isEmpty()){
			return;
		}
		
		product = upgradeOptionList.get(0);
	}
	
	@Override
	public final void hideLoadingPrice() {}
	
	@Override
	public final void showLoadingPrice() {
		log.debug("==> showLoadingIabPrice");
	}
	
	@Override
	public final void showAlreadyProStatus() {
		log.debug("==> showAsProLicenseUpgradedModel");
		finish();
	}
	
	@Override
	public final void showLicenseUpgraded() {
		log.debug("==> showLicenseUpgraded");
		finish();
	}
}
