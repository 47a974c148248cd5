package com.alsato.boost.clipboardmanager.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The recorded clips as loaded for the clipboard screen, newest first.
 */
public class ClipContentBatch {
    public final List<ClipContent> clips = new ArrayList<>();
}
