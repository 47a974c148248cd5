package com.alsato.boost.phoneboost.ui.activity;

import com.alsato.boost.R;
import com.alsato.boost.phoneboost.ui.presenter.PhoneBoostAddWhiteListPresenter;
import com.welvelix.common.ui.mvp.annotation.PresenterBinding;

/**
 * Lists the installed apps that are not whitelisted; a tap adds the app to the whitelist.
 */
@PresenterBinding(PhoneBoostAddWhiteListPresenter.class)
public class PhoneBoostAddWhiteListActivity extends PhoneBoostWhiteListMainActivity {

    @Override
    int getTitleRes() {
        return R.string.phoneboost_add_white_list;
    }
}
