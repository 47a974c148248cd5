package com.welvelix.common.ad.config;

/**
 * A banner size in dp.
 */
public class AdSize2 {
    public int width;
    public int height;

    public AdSize2(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
