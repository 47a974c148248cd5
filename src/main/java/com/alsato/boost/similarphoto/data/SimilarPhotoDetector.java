package com.alsato.boost.similarphoto.data;

/**
 * Registered with Logger2 at start-up; its feature fills it in.
 */
public class SimilarPhotoDetector {
}
