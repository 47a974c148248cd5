package com.alsato.boost.phoneboost.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A running user app with the memory its processes use.
 */
public class RunningApp {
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

    public String getPackageName() {
        return packageName;
    }
}
