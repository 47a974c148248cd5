package com.alsato.boost.clipboardmanager.model;

/**
 * Posted when the clipboard monitor has recorded a new clip.
 */
public class ClipContentChangedEvent {
}
