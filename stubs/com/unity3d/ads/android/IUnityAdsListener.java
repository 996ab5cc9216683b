package com.unity3d.ads.android;

/** Stand-in for the Unity Ads 1.x SDK's listener. */
public interface IUnityAdsListener
{
	void onFetchCompleted();
	void onFetchFailed();
	void onHide();
	void onShow();
	void onVideoStarted();
	void onVideoCompleted(String videoAdId, boolean skipped);
}
