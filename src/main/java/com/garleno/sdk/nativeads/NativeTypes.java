/*
 * Groups the enums shared by loaders, renderers and listeners: event names, ad and creative types,
 * volume mode, carry-on keys and error codes.
 */
package com.garleno.sdk.nativeads;

import androidx.annotation.Keep;

public class NativeTypes {
  public enum NativeAdEventType {
    Impression("impression"),
    Click("click"),
    Start("start"),
    FirstQuartile("firstQuartile"),
    Midpoint("midpoint"),
    ThirdQuartile("thirdQuartile"),
    Complete("complete"),
    Mute("mute"),
    Unmute("unmute"),
    Rewind("rewind"),
    PlayerExpand("playerExpand"),
    PlayerCollapse("playerCollapse"),
    Error("error");

    private final String eventType;

    NativeAdEventType(String eventType) {
      this.eventType = eventType;
    }

    @Override
    public final String toString() {
      return eventType;
    }
  }

  public enum NativeAdType {
    /**
     * The loader switches on these values, so any new value hits its unsupported-type branch.
     */
    StaticNativeAd,
    VideoNativeAd,
  }

  public enum VolumeMode {
    Default,
    Mute
  }

  public enum CreativeType {
    All,
    Static,
    Video
  }

  @Keep
  public enum CarryOn {
    /**
     * The loader uses name() as a map key, so renaming a constant changes that key.
     */
    RestrictedUser,
    VolumeMode
  }

  public enum ErrorCode {
    NO_FILL,
    GENERAL_ERROR,
    PARSE_ERROR,
    SERVER_ERROR,
    LOAD_ERROR,
    PRELOAD_ERROR,
    EXO_ERROR
  }
}
