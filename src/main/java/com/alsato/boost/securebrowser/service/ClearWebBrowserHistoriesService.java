package com.alsato.boost.securebrowser.service;

/**
 * Registered with Logger2 at start-up; its feature fills it in.
 */
public class ClearWebBrowserHistoriesService {
}
