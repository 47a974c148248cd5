package com.alsato.boost.common.taskresult.model;

import com.alsato.boost.applock.model.AppInfo;

import java.util.List;

/**
 * A feature card: icon, title, description, an optional usage bar or app icons, and an action
 * button. Cards with priority 1 are listed before those with priority 2.
 */
public class CardResultItem extends ResultItem {
    public int iconResId;
    public String title;
    public CharSequence description;
    public String actionText;
    public OnItemClickListener actionClickListener;
    public List<AppInfo> appList;
    public boolean hasMore;
    public boolean showProgress;
    public int progress;
    public int progressColor;
    public int progressBackgroundColor;
    public int backgroundColor;
    public int priority;
}
