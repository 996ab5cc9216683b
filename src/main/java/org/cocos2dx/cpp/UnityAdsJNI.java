/*
 * Connects the Unity Ads SDK to the native game layer. Create stores the singleton and initialises
 * the SDK with this object as its listener. Each listener callback is reposted to the GL thread
 * and forwarded to the matching native method. Static methods called from native code check
 * whether an ad is available or show one, switching to the UI thread to show it. Create must run
 * before any static method or callback, since all of them go through s_instance.
 */
package org.cocos2dx.cpp;

import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

public class UnityAdsJNI implements IUnityAdsListener
{
	private static final String UNITY_ADS_GAME_ID = "YOUR_UNITY_ADS_GAME_ID";
	
	private static UnityAdsJNI s_instance;
	private AppActivity m_activity;
    
    /**
     * Sets s_instance before init so that listener callbacks triggered by init can already reach
     * m_activity.
     */
    public void Create(final AppActivity activity)
    {
    	s_instance = this;
    	m_activity = activity;
    	
    	UnityAds.init(m_activity, UNITY_ADS_GAME_ID, this);
    }

    /**
     * Only the SDK's activity changes here; m_activity keeps the activity given to Create for
     * thread posting.
     */
    public void OnActivityChanged(final AppActivity activity)
    {
    	UnityAds.changeActivity(activity);
    }
    
	@Override
	public void onFetchCompleted() 
	{
		s_instance.m_activity.runOnGLThread(new Runnable() 
		{
			@Override
			public void run() 
			{ 
				OnFetchCompletedJNI();
			}
		});
	}

	@Override
	public void onFetchFailed() 
	{
		s_instance.m_activity.runOnGLThread(new Runnable() 
		{
			@Override
			public void run() 
			{ 
				OnFetchFailedJNI();
			}
		});
	}

	@Override
	public void onHide() 
	{
		s_instance.m_activity.runOnGLThread(new Runnable() 
		{
			@Override
			public void run() 
			{ 
				OnHideJNI();
			}
		});
	}

	@Override
	public void onShow() 
	{
		s_instance.m_activity.runOnGLThread(new Runnable() 
		{
			@Override
			public void run() 
			{ 
				OnShowJNI();
			}
		});
	}

	@Override
	public void onVideoStarted() 
	{
		s_instance.m_activity.runOnGLThread(new Runnable() 
		{
			@Override
			public void run() 
			{ 
				OnVideoStartedJNI();
			}
		});
	}
	
	/**
	 * The ad id and skipped flag are final so the Runnable can carry them to the GL thread.
	 */
	@Override
	public void onVideoCompleted(final String videoAdId, final boolean skipped) 
	{
		s_instance.m_activity.runOnGLThread(new Runnable() 
		{
			@Override
			public void run() 
			{ 
				OnVideoCompletedJNI(videoAdId, skipped);
			}
		});
	}
	
	private native void OnFetchCompletedJNI();
	private native void OnFetchFailedJNI();
	private native void OnHideJNI();
	private native void OnShowJNI();
	private native void OnVideoStartedJNI();
	private native void OnVideoCompletedJNI(final String videoAdId, final boolean skipped);
	
	/**
	 * Answers directly on the calling thread; no native callback is involved.
	 */
	public static boolean CanShow()
	{
		return UnityAds.canShow();
	}
	
	/**
	 * Shows on the UI thread, using the "video" zone.
	 */
	public static void ShowInterstitial()
	{
    	s_instance.m_activity.runOnUiThread(new Runnable() 
    	{
            public void run() 
            {
            	UnityAds.setZone("video");
            	UnityAds.show();
            }
    	});
	}
	
	/**
	 * Same as ShowInterstitial but selects the "rewardedVideo" zone; completion and skipping are
	 * reported through onVideoCompleted.
	 */
	public static void ShowRewarded()
	{
    	s_instance.m_activity.runOnUiThread(new Runnable() 
    	{
            public void run() 
            {
            	UnityAds.setZone("rewardedVideo");
            	UnityAds.show();
            }
    	});	
	}
}
