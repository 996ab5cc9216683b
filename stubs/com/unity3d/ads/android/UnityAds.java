package com.unity3d.ads.android;

import android.app.Activity;
import android.os.Handler;

/**
 * Stand-in for the Unity Ads 1.x SDK: no ad network is reached. init fetches at once, on the
 * current activity's UI thread, and show plays an ad there as its run of listener events.
 */
public class UnityAds
{
	private static Activity s_activity;
	private static IUnityAdsListener s_listener;
	private static boolean s_fetched;
	private static boolean s_showing;
	private static String s_zone;

	public static void init(Activity activity, String gameId, IUnityAdsListener listener)
	{
		s_activity = activity;
		s_listener = listener;
		s_fetched = false;
		new Handler(activity.getMainLooper()).post(() ->
		{
			s_fetched = true;
			s_listener.onFetchCompleted();
		});
	}

	public static void changeActivity(Activity activity)
	{
		s_activity = activity;
	}

	public static boolean canShow()
	{
		return s_fetched && !s_showing;
	}

	public static void setZone(String zone)
	{
		s_zone = zone;
	}

	public static boolean show()
	{
		if(!canShow()) return false;

		s_showing = true;
		s_activity.runOnUiThread(() ->
		{
			s_listener.onShow();
			s_listener.onVideoStarted();
			s_listener.onVideoCompleted(s_zone, false);
			s_showing = false;
			s_listener.onHide();
		});
		return true;
	}
}
