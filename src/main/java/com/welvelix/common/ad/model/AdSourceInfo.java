package com.welvelix.common.ad.model;

/**
 * The network that served a native ad.
 */
public class AdSourceInfo {
    public String name;
}
