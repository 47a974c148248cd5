package com.alsato.boost.common.glide;

/**
 * An installed app shown with its icon. Glide loads the icon of any AppItem handed to it
 * (AlsaToGlideModule registers AppIconModelLoader for this type).
 */
public interface AppItem {
    String getPackageName();
}
