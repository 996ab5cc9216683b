package org.cocos2dx.cpp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

/** The start run: Robolectric starts the app and the native game plays one session. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest
{
	/** Runs what the main looper holds, then waits until the GL thread has run what it was given. */
	static void Idle(AppActivity activity) throws InterruptedException
	{
		shadowOf(Looper.getMainLooper()).idle();
		CountDownLatch done = new CountDownLatch(1);
		activity.runOnGLThread(done::countDown);
		done.await();
	}

	/** Connect, then the sign-in screen: the user signs in as playerId (RESULT_OK), or cancels when it is null. */
	static void SignIn(AppActivity activity, String playerId) throws InterruptedException
	{
		GoogleAPI.Connect();
		Idle(activity);
		ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(GoogleAPI.RC_SIGN_IN, screen.requestCode);
		GoogleApiClient.device(activity).playerId = playerId;
		shadowOf(activity).receiveResult(screen.intent, playerId != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
		Idle(activity);
	}

	@Test
	public void PlaysOneSession() throws InterruptedException
	{
		NativeGame.s_calls.clear();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		SignIn(activity, "player1");
		assertTrue(GoogleAPI.IsConnected());
		assertEquals("player1", GoogleAPI.GetPlayerID());

		GoogleAPI.SaveGame(new byte[] { 1, 2, 3 });
		GoogleAPI.LoadGame();
		assertTrue(UnityAdsJNI.CanShow());
		UnityAdsJNI.ShowRewarded();
		Idle(activity);
		assertEquals(Arrays.asList("GLThread: OnFetchCompletedJNI()", "GLThread: OnConnectedJNI()",
			Thread.currentThread().getName() + ": MergeSavesJNI([], [1, 2, 3])",
			"GLThread: OnSaveLoadedJNI([1, 2, 3])", "GLThread: OnShowJNI()", "GLThread: OnVideoStartedJNI()",
			"GLThread: OnVideoCompletedJNI(rewardedVideo, false)", "GLThread: OnHideJNI()"), NativeGame.s_calls);
	}
}
