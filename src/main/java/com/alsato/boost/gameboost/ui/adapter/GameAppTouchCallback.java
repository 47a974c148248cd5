/*
 * An item-touch callback for game lists, built on ItemTouchCallback with a null constructor
 * argument, that allows dragging in four directions and no swiping.
 */
package com.alsato.boost.gameboost.ui.adapter;

import com.alsato.boost.notificationclean.ui.adapter.ItemTouchCallback;
import com.welvelix.common.Logger2;

public class GameAppTouchCallback extends ItemTouchCallback {

    private static final Logger2 logger = Logger2.createLogger(ItemTouchCallback.class);

    @Override
    public final int getMovementFlags() {
        logger.debug("=> getMovementFlags");
        // 允许上下左右拖动，不允许滑动
        return makeMovementFlags(15, 0);
    }

    /**
     * Protected, so only subclasses or classes in this package can create one.
     */
    protected GameAppTouchCallback() {
        super(null);
    }
}
