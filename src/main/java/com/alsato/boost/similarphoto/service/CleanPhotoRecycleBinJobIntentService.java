package com.alsato.boost.similarphoto.service;

/**
 * Registered with Logger2 at start-up; its feature fills it in.
 */
public class CleanPhotoRecycleBinJobIntentService {
}
