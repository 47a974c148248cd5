package com.alsato.boost.antivirus.ui.adapter;

import com.alsato.boost.antivirus.model.ThreatItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of the threat list: a title and icon over its threats.
 */
public abstract class ThreatCategory<T extends ThreatItem> {
    public String title;
    public int iconResId;
    public List<T> items = new ArrayList<>();

    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
