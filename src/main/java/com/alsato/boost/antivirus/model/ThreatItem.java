package com.alsato.boost.antivirus.model;

/**
 * A threat the scan found. Its type picks the action: 0 app (uninstall), 1 file (delete), 2
 * process (stop), 3 system setting (open its settings page).
 */
public abstract class ThreatItem {
    public static final int LEVEL_RISK = 1;
    public static final int LEVEL_MALWARE = 2;

    public final int type;
    /**
     * The package name, file path or setting name that holds the threat.
     */
    public final String target;
    /**
     * The package the threat belongs to; null for a file without one and for a system setting.
     */
    public final String packageName;
    public final String title;
    /**
     * The name of the threat.
     */
    public final String description;
    /**
     * LEVEL_MALWARE counts first, LEVEL_RISK second.
     */
    public final int level;

    protected ThreatItem(int type, String target, String packageName, String title, String description, int level) {
        this.type = type;
        this.target = target;
        this.packageName = packageName;
        this.title = title;
        this.description = description;
        this.level = level;
    }

    /**
     * What the ignore list keeps for this item.
     */
    public String getKey() {
        return type + ":" + target;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ThreatItem && getKey().equals(((ThreatItem) o).getKey());
    }

    @Override
    public int hashCode() {
        return getKey().hashCode();
    }
}
