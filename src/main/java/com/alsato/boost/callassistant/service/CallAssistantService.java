package com.alsato.boost.callassistant.service;

/**
 * Registered with Logger2 at start-up; its feature fills it in.
 */
public class CallAssistantService {
}
