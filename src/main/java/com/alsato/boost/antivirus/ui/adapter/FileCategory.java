package com.alsato.boost.antivirus.ui.adapter;

import com.alsato.boost.antivirus.model.FileThreatItem;

/**
 * The file threats and unsafe system settings of a scan.
 */
public class FileCategory extends ThreatCategory<FileThreatItem> {
}
