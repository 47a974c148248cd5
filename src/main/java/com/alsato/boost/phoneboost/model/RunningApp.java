package com.alsato.boost.phoneboost.model;

import com.alsato.boost.common.glide.AppItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A running user app with the memory its processes use.
 */
public class RunningApp implements AppItem {
    public String packageName;
    public String appName;
    /**
     * Bytes in use by all its processes.
     */
    public long memory;
    public List<Integer> pids = new ArrayList<>();

    public RunningApp(String packageName, String appName) {
        this.packageName = packageName;
        this.appName = appName;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }
}
