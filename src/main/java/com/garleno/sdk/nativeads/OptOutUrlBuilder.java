package com.garleno.sdk.nativeads;

public class OptOutUrlBuilder {

  public static final String[] EMPTY_STRINGS = {};

  public static String buildOptOutUrl(String advertisingId) {
    // The setting garleno.optout_url, when set, replaces the built-in address.
    // Replaces every {userid} placeholder. String.replace throws NullPointerException when
    // advertisingId is null.
    return System.getProperty("garleno.optout_url", "https://optout.adprovider.example?userid={userid}").replace("{userid}", advertisingId);
  }
}
