package com.alsato.boost.common.taskresult.model;

import java.util.List;

/**
 * The promotion card: a title and the recommended apps listed under it.
 */
public class AdResultItem extends ResultItem {
    public String title;
    public List<RecommendedApp> apps;

    public static class RecommendedApp {
        public String iconUrl;
        public String name;
        public String packageName;
    }
}
