package com.alsato.boost.junkclean.service;

/**
 * Registered with Logger2 at start-up; its feature fills it in.
 */
public class CleanPackageToNameDBJobIntentService {
}
