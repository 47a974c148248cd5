package com.alsato.boost.antivirus.ui.adapter;

import com.alsato.boost.antivirus.model.AppThreatItem;

/**
 * The app threats of a scan.
 */
public class AppCategory extends ThreatCategory<AppThreatItem> {
}
