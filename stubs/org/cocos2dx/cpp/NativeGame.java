package org.cocos2dx.cpp;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the game's native library: Robolectric shadows of the native methods of GoogleAPI
 * and UnityAdsJNI. Each call is printed as one line, after the thread it came on, and kept in
 * s_calls.
 */
public class NativeGame
{
	public static final List<String> s_calls = new CopyOnWriteArrayList<>();

	private static void Call(String name, Object... args)
	{
		String arguments = Arrays.deepToString(args);
		String line = Thread.currentThread().getName() + ": " + name + "(" + arguments.substring(1, arguments.length() - 1) + ")";
		System.out.println(line);
		s_calls.add(line);
	}

	@Implements(GoogleAPI.class)
	public static class GoogleAPIShadow
	{
		@Implementation
		protected void OnFailedToConnectJNI(int statusCode) { Call("OnFailedToConnectJNI", statusCode); }

		@Implementation
		protected void OnConnectedJNI() { Call("OnConnectedJNI"); }

		@Implementation
		protected void OnSaveLoadedJNI(byte[] data) { Call("OnSaveLoadedJNI", data); }

		/** Byte by byte the larger (unsigned) value, as long as the longer save. */
		@Implementation
		protected byte[] MergeSavesJNI(byte[] data1, byte[] data2)
		{
			byte[] merged = new byte[Math.max(data1.length, data2.length)];
			for(int i = 0; i < merged.length; i++)
			{
				merged[i] = (byte)Math.max(i < data1.length ? data1[i] & 0xff : 0, i < data2.length ? data2[i] & 0xff : 0);
			}
			Call("MergeSavesJNI", data1, data2);
			return merged;
		}
	}

	@Implements(UnityAdsJNI.class)
	public static class UnityAdsJNIShadow
	{
		@Implementation
		protected void OnFetchCompletedJNI() { Call("OnFetchCompletedJNI"); }

		@Implementation
		protected void OnFetchFailedJNI() { Call("OnFetchFailedJNI"); }

		@Implementation
		protected void OnHideJNI() { Call("OnHideJNI"); }

		@Implementation
		protected void OnShowJNI() { Call("OnShowJNI"); }

		@Implementation
		protected void OnVideoStartedJNI() { Call("OnVideoStartedJNI"); }

		@Implementation
		protected void OnVideoCompletedJNI(String videoAdId, boolean skipped) { Call("OnVideoCompletedJNI", videoAdId, skipped); }
	}
}
