/*
 * Creates AppActivity without starting it, then checks that ads can show only after the fetch and
 * that an interstitial's native callbacks come in order.
 */
package org.cocos2dx.cpp;

import static org.cocos2dx.cpp.AppActivityTest.Idle;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Unity Ads through a started AppActivity, as the native game calls it. */
@RunWith(RobolectricTestRunner.class)
public class UnityAdsJNITest
{
	@Test
	public void FetchesAtStartThenShowsInterstitialInVideoZone() throws InterruptedException
	{
		NativeGame.s_calls.clear();
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).create().get();
		// The fetch is posted to the main looper, so nothing can show before Idle runs it.
		assertFalse(UnityAdsJNI.CanShow());
		Idle(activity);
		assertTrue(UnityAdsJNI.CanShow());
		UnityAdsJNI.ShowInterstitial();
		Idle(activity);
		// The interstitial plays in the video zone, so OnVideoCompletedJNI gets video as its ad
		// id.
		assertEquals("[GLThread: OnFetchCompletedJNI(), GLThread: OnShowJNI(), GLThread: OnVideoStartedJNI(), "
			+ "GLThread: OnVideoCompletedJNI(video, false), GLThread: OnHideJNI()]", NativeGame.s_calls.toString());
	}
}
