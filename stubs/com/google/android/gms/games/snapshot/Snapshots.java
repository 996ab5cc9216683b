package com.google.android.gms.games.snapshot;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.Map;

/**
 * Stand-in for the Play Games saved-games server, kept on the client's in-memory Device. A save is
 * stored by name with a version; a copy committed from an older version becomes a conflict.
 */
public class Snapshots
{
	public static class PendingResult<R>
	{
		private final R m_result;

		PendingResult(R result) { m_result = result; }

		/**
		 * Returns at once because the work was done at call time, while Play services' await
		 * blocks until a result arrives.
		 */
		public R await() { return m_result; }
	}

	/** An open's result, which is its own status. */
	public static class OpenSnapshotResult
	{
		private final int m_statusCode;
		private final Snapshot m_snapshot;
		private final Snapshot m_conflictingSnapshot;

		OpenSnapshotResult(int statusCode, Snapshot snapshot, Snapshot conflictingSnapshot)
		{
			m_statusCode = statusCode;
			m_snapshot = snapshot;
			m_conflictingSnapshot = conflictingSnapshot;
		}

		/**
		 * Here the result is its own status; in Play services getStatus gives a separate Status
		 * object.
		 */
		public OpenSnapshotResult getStatus() { return this; }

		public int getStatusCode() { return m_statusCode; }

		public Snapshot getSnapshot() { return m_snapshot; }

		public Snapshot getConflictingSnapshot() { return m_conflictingSnapshot; }

		public String getConflictId() { return m_snapshot.m_name; }
	}

	public PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String name, boolean createIfMissing)
	{
		Map<String, Snapshot> saves = client.m_device.saves;
		if(!client.isConnected()) return Result(GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED, null, null);
		if(!saves.containsKey(name) && !createIfMissing) return Result(GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND, null, null);

		saves.putIfAbsent(name, new Snapshot(name, 0, new byte[0]));
		Snapshot stored = saves.get(name);
		Snapshot conflicting = client.m_device.conflicts.get(name);
		client.m_device.open++;
		return Result(conflicting == null ? GamesStatusCodes.STATUS_OK : GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT,
			new Snapshot(name, stored.m_version, stored.readFully()), conflicting);
	}

	/** Stores the snapshot's bytes unless another copy was committed since it was opened: then it is held as a conflict. */
	public PendingResult<Void> commitAndClose(GoogleApiClient client, Snapshot snapshot, SnapshotMetadataChange change)
	{
		client.m_device.open--;
		if(snapshot.m_version == client.m_device.saves.get(snapshot.m_name).m_version)
		{
			Store(client, snapshot);
		}
		else
		{
			client.m_device.conflicts.put(snapshot.m_name, snapshot);
		}
		return new PendingResult<>(null);
	}

	public PendingResult<OpenSnapshotResult> resolveConflict(GoogleApiClient client, String conflictId, Snapshot snapshot)
	{
		client.m_device.open--;
		Store(client, snapshot);
		client.m_device.conflicts.remove(conflictId);
		return open(client, conflictId, false);
	}

	public void discardAndClose(GoogleApiClient client, Snapshot snapshot)
	{
		client.m_device.open--;
	}

	private static void Store(GoogleApiClient client, Snapshot snapshot)
	{
		int version = client.m_device.saves.get(snapshot.m_name).m_version + 1;
		client.m_device.saves.put(snapshot.m_name, new Snapshot(snapshot.m_name, version, snapshot.readFully()));
	}

	private static PendingResult<OpenSnapshotResult> Result(int statusCode, Snapshot snapshot, Snapshot conflicting)
	{
		return new PendingResult<>(new OpenSnapshotResult(statusCode, snapshot, conflicting));
	}
}
