/*
 * Start and stop reach only the Play Games bridge, and resume only the ads bridge. An activity
 * result reaches Play Games only when its request code is GoogleAPI.RC_SIGN_IN, and any other
 * result is left to the base class.
 */
package org.cocos2dx.cpp;

import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The app's start: creates the Play Games and Unity Ads bridges and hands them the activity's
 * lifecycle.
 */
public class AppActivity extends Cocos2dxActivity
{
	private GoogleAPI m_googleAPI;
	private UnityAdsJNI m_unityAds;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		m_googleAPI = new GoogleAPI();
		m_googleAPI.Create(this);
		m_unityAds = new UnityAdsJNI();
		m_unityAds.Create(this);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		m_googleAPI.OnStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		m_googleAPI.OnStop();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Each resume, including the first one after onCreate, passes this activity to the ads
		// bridge again.
		m_unityAds.OnActivityChanged(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == GoogleAPI.RC_SIGN_IN)
		{
			m_googleAPI.OnSignInResult(resultCode);
		}
	}
}
