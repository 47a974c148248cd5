package com.alsato.boost.antivirus.ui.adapter;

import com.alsato.boost.antivirus.model.ProcessThreatItem;

/**
 * The process threats of a scan.
 */
public class ProcessCategory extends ThreatCategory<ProcessThreatItem> {
}
