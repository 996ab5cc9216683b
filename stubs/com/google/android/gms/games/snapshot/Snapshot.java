package com.google.android.gms.games.snapshot;

/**
 * Stand-in for a Play Games saved game: a copy of a save's bytes and of the version it was opened
 * from. It is its own contents and metadata.
 */
public class Snapshot
{
	final String m_name;
	final int m_version;
	private byte[] m_bytes;

	Snapshot(String name, int version, byte[] bytes)
	{
		m_name = name;
		m_version = version;
		m_bytes = bytes;
	}

	public Snapshot getSnapshotContents() { return this; }

	public Snapshot getMetadata() { return this; }

	public byte[] readFully() { return m_bytes.clone(); }

	public void writeBytes(byte[] bytes) { m_bytes = bytes.clone(); }
}
