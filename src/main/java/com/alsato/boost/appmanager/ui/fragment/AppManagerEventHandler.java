package com.alsato.boost.appmanager.ui.fragment;

/**
 * Named in AppEventBusIndex; its feature fills it in.
 */
public class AppManagerEventHandler {
}
