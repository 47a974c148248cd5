package com.alsato.boost.similarphoto.ui.presenter;

/**
 * Registered with Logger2 at start-up; its feature fills it in.
 */
public class PhotoRecycleBinPresenter {
}
