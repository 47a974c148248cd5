package com.alsato.boost.common.taskresult.view;

import android.view.View;

import com.alsato.boost.common.taskresult.model.CardResultItem;

/**
 * The action button of a card: hands the card view to the card's action listener.
 */
final class ButtonClickListener implements View.OnClickListener {
    final InfoView infoView;
    final CardResultItem data;

    ButtonClickListener(InfoView infoView, CardResultItem data) {
        this.infoView = infoView;
        this.data = data;
    }

    @Override
    public final void onClick(View view) {
        data.actionClickListener.onItemClick(infoView);
    }
}
