package org.cocos2dx.cpp;

import static org.cocos2dx.cpp.AppActivityTest.Idle;
import static org.cocos2dx.cpp.AppActivityTest.SignIn;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.snapshot.Snapshot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/** Sign-in and cloud saves, as the native game calls them through a started AppActivity. */
@RunWith(RobolectricTestRunner.class)
public class GoogleAPITest
{
	/** Save and load tasks wait here until RunTasks. */
	private final List<Runnable> m_tasks = new ArrayList<>();
	private ActivityController<AppActivity> m_controller;
	private AppActivity m_activity;

	@Before
	public void SetUp() throws InterruptedException
	{
		// AsyncTask work is queued here instead of running, so a test can count what was queued
		// before RunTasks runs it.
		ShadowPausedAsyncTask.overrideExecutor(m_tasks::add);
		m_controller = Robolectric.buildActivity(AppActivity.class).setup();
		m_activity = m_controller.get();
		// Idle lets start-up callbacks such as OnFetchCompletedJNI finish before s_calls is
		// cleared, so each test sees only its own calls.
		Idle(m_activity);
		NativeGame.s_calls.clear();
	}

	private void RunTasks() throws InterruptedException
	{
		while(!m_tasks.isEmpty()) m_tasks.remove(0).run();
		// The tasks' results reach the native side on the GL thread, so RunTasks waits for that
		// thread after running them.
		Idle(m_activity);
	}

	/** Stops and starts the app, then gives the native calls and whether a sign-in screen opened. */
	private String Restart() throws InterruptedException
	{
		NativeGame.s_calls.clear();
		// Stopping and starting calls GoogleAPI's OnStop and OnStart through AppActivity, and a
		// connect's outcome arrives only on the Idle below.
		m_controller.stop().start();
		Idle(m_activity);
		// Reading the next started activity also consumes it, so the flag is true only for a
		// screen opened since the last read.
		return NativeGame.s_calls + " " + (shadowOf(m_activity).getNextStartedActivityForResult() != null);
	}

	private String Loaded() throws InterruptedException
	{
		GoogleAPI.LoadGame();
		RunTasks();
		// Every snapshot the load opened must be closed again.
		assertEquals(0, GoogleApiClient.device(m_activity).open);
		return NativeGame.s_calls.get(NativeGame.s_calls.size() - 1);
	}

	@Test
	public void CancelledSignInStopsPrompting() throws InterruptedException
	{
		SignIn(m_activity, null);
		// After a cancelled sign-in, a restart neither connects nor opens the sign-in screen.
		assertEquals("[] false", Restart());
	}

	@Test
	public void SignsInSilentlyAtStartUntilSignedOut() throws InterruptedException
	{
		// Start-up alone opens no sign-in screen; only an explicit Connect, as in SignIn, does.
		assertNull(shadowOf(m_activity).getNextStartedActivityForResult());
		SignIn(m_activity, "player1");
		// Once signed in, a restart connects silently.
		assertEquals("[GLThread: OnConnectedJNI()] false", Restart());

		GoogleAPI.Disconnect();
		assertFalse(GoogleAPI.IsConnected());
		assertEquals("", GoogleAPI.GetPlayerID());
		assertEquals("[] false", Restart());
	}

	@Test
	public void FailureWithoutResolutionGoesToNative() throws InterruptedException
	{
		// With NETWORK_ERROR there is no resolution, so no screen opens and code 7 goes to the
		// native side.
		GoogleApiClient.device(m_activity).error = ConnectionResult.NETWORK_ERROR;
		GoogleAPI.Connect();
		// Connecting stays true until the main looper runs the posted outcome.
		assertTrue(GoogleAPI.IsConnecting());
		Idle(m_activity);
		assertFalse(GoogleAPI.IsConnecting());
		assertEquals("[GLThread: OnFailedToConnectJNI(7)]", NativeGame.s_calls.toString());
	}

	@Test
	public void SaveMergesWithStoredCopyOfCallersBytes() throws InterruptedException
	{
		SignIn(m_activity, "player1");
		byte[] bytes = { 1, 5 };
		GoogleAPI.SaveGame(bytes);
		// This change must not reach the save, which holds [1, 5].
		bytes[0] = 9;
		RunTasks();
		GoogleAPI.SaveGame(new byte[] { 3, 2, 0 });
		RunTasks();
		// The native merge keeps the larger byte: [max(3,1), max(2,5), 0] = [3, 5, 0].
		assertEquals("GLThread: OnSaveLoadedJNI([3, 5, 0])", Loaded());
	}

	@Test
	public void DropsCallsWhileBusyOrSignedOut() throws InterruptedException
	{
		GoogleAPI.SaveGame(new byte[] { 1 });
		GoogleAPI.LoadGame();
		// While signed out, neither call queues a task.
		assertEquals(0, m_tasks.size());

		SignIn(m_activity, "player1");
		NativeGame.s_calls.clear();
		GoogleAPI.LoadGame();
		RunTasks();
		// Loading when nothing is stored yet sends nothing to the native side.
		assertEquals("[]", NativeGame.s_calls.toString());
		GoogleAPI.SaveGame(new byte[] { 1 });
		GoogleAPI.SaveGame(new byte[] { 2 });
		GoogleAPI.LoadGame();
		// While the first save waits, the second save and the load are dropped, so one task
		// remains.
		assertEquals(1, m_tasks.size());
		RunTasks();
	}

	@Test
	public void ConflictIsMergedAndResolved() throws InterruptedException
	{
		SignIn(m_activity, "player1");
		GoogleAPI.SaveGame(new byte[] { 1, 0 });
		RunTasks();
		// A second device opens the save, then commits after this one has saved again.
		GoogleApiClient other = new GoogleApiClient.Builder(m_activity).build();
		other.connect();
		shadowOf(Looper.getMainLooper()).idle();
		// The other client copies [1, 0] at version 1.
		Snapshot copy = Games.Snapshots.open(other, "saveFile_2_3", false).await().getSnapshot();
		GoogleAPI.SaveGame(new byte[] { 2, 0 });
		// This save raises the stored version to 2.
		RunTasks();
		copy.getSnapshotContents().writeBytes(new byte[] { 0, 7 });
		// Committed from version 1, the copy is held as a conflict instead of stored.
		Games.Snapshots.commitAndClose(other, copy, null).await();
		// Loading merges [2, 0] with the conflict's [0, 7] to [2, 7] and resolves it.
		assertEquals("GLThread: OnSaveLoadedJNI([2, 7])", Loaded());
	}
}
