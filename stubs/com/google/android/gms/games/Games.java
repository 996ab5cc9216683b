package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.snapshot.Snapshots;

/** Stand-in for Play Games' entry points, working on the client's in-memory Device. */
public class Games
{
	public static final String API = "Games.API";
	public static final String SCOPE_GAMES = "https://www.googleapis.com/auth/games";
	public static final Snapshots Snapshots = new Snapshots();

	/**
	 * Here sign-out only clears the device's player id and returns nothing, while Play Games'
	 * signOut returns a pending result.
	 */
	public static void signOut(GoogleApiClient client) { client.m_device.playerId = null; }

	public static class Players
	{
		public static String getCurrentPlayerId(GoogleApiClient client) { return client.m_device.playerId; }
	}
}
