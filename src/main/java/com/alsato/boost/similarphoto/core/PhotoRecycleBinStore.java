package com.alsato.boost.similarphoto.core;

/**
 * Registered with Logger2 at start-up; its feature fills it in.
 */
public class PhotoRecycleBinStore {
}
