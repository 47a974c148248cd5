package com.garleno.sdk.nativeads;

public class OptOutUrlBuilder {

  public static final String[] EMPTY_STRINGS = {};

  public static String buildOptOutUrl(String advertisingId) {
    // Replaces every {userid} placeholder. String.replace throws NullPointerException when
    // advertisingId is null.
    return "https://optout.adprovider.example?userid={userid}".replace("{userid}", advertisingId);
  }
}
