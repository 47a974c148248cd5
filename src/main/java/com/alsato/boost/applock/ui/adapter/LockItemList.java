package com.alsato.boost.applock.ui.adapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The system items in the order the list shows them.
 */
public class LockItemList {
    public final List<LockItem> items = new ArrayList<>();
}
