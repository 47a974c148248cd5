/*
 * Stand-in for the outside antivirus engine SDK, which is not served here: one threat found.
 */
package com.alsato.boost.common.avengine.core.data;

/**
 * A threat the engine found in an app, a file, a running process or a system setting.
 */
public class AvScanResult {
    public static final int KIND_APP = 0;
    public static final int KIND_FILE = 1;
    public static final int KIND_PROCESS = 2;
    public static final int KIND_SYSTEM = 3;

    public static final int LEVEL_RISK = 1;
    public static final int LEVEL_MALWARE = 2;

    /**
     * One of the KIND_ values.
     */
    public int kind;
    /**
     * The package name, file path or setting name that was checked.
     */
    public String target;
    /**
     * The package the threat belongs to; null for a system setting.
     */
    public String packageName;
    /**
     * LEVEL_RISK or LEVEL_MALWARE.
     */
    public int level;
    /**
     * The label of the matching threat-list entry.
     */
    public String threatName;

    public AvScanResult(int kind, String target, String packageName, int level, String threatName) {
        this.kind = kind;
        this.target = target;
        this.packageName = packageName;
        this.level = level;
        this.threatName = threatName;
    }
}
