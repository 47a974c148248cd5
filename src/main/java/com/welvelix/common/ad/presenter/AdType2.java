/*
 * Ad kinds that presenters report alongside their dispatcher events.
 */
package com.welvelix.common.ad.presenter;

public enum AdType2 {
	NativeAndBanner,
	Interstitial,
	RewardedVideo,
	Splash,
	AppWall,
}
