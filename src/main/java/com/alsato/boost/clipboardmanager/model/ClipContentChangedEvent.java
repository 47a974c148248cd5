package com.alsato.boost.clipboardmanager.model;

/**
 * Posted when the system clipboard gets new content while the clipboard monitor runs.
 */
public class ClipContentChangedEvent {
}
